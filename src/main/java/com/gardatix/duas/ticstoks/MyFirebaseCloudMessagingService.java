/*
 * Receives Firebase Cloud Messaging events, printing the body of messages that carry a
 * notification payload and logging when a new registration token is issued without storing it.
 */
package com.gardatix.duas.ticstoks;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseCloudMessagingService extends FirebaseMessagingService {
	

	
	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Data-only messages have no notification part and are ignored here.
		if (message.getNotification() != null) {
			System.out.println("onMessageReceived = "+ message.getNotification().getBody());
		}
	}
	
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		System.out.println("onNewToken");
		
	}
}
