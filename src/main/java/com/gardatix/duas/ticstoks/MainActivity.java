/*
 * Shows a two-column grid of images listed from the "category1/" folder in Firebase Storage, opens
 * a detail screen when one is tapped, and runs banner and interstitial ads. onCreate starts the
 * storage listing, then schedules a banner load and an interstitial load, each after a 3-second
 * countdown. The listing callback prepends items to the shared list, wires up the adapter and
 * touch listener on the first success, and keeps the page token. A tap stores the chosen reference
 * in the static ref field, which ShowImageActivity reads, and bumps the static counter that paces
 * interstitials. Pause, stop and destroy cancel the pending countdowns.
 */
package com.gardatix.duas.ticstoks;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	
	/**
	 * Held by reference inside PhotoAdapter, so items added here show up once the adapter is
	 * notified, and a tapped position indexes straight into it.
	 */
	final List<StorageReference> items = new ArrayList<>();
	/**
	 * Starts non-null, so the first listing takes the page-token overload of list rather than the
	 * plain one.
	 */
	private String _pageToken = "";
	/**
	 * Handoff to ShowImageActivity, which reads its path in onCreate; stays null until the first
	 * tap.
	 */
	public static StorageReference ref;
	/**
	 * Shared across activities: the share button in ShowImageActivity also increments it, so
	 * shares count toward the next interstitial.
	 */
	public static int counter = 0;
	private PhotoAdapter photoAdapter;
	private RecyclerView recyclerView;

	private AdView mAdView;

	private InterstitialAd mInterstitialAd;
	private CountDownTimer _bannerTimer;
	private CountDownTimer _interstitialTimer;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_main);
		FirebaseApp.initializeApp(this);
		
		recyclerView = findViewById(R.id.recyclerView);
		listAllPaginated(_pageToken);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) { }
		});

		mAdView = findViewById(R.id.adView1);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}
		});
		show_banner();
		show_interstitial();
	}

	/**
	 * Cancelling any earlier countdown keeps at most one banner load pending; the 50 ms ticks are
	 * ignored and only the finish after 3000 ms loads the banner, whose listener then makes the
	 * view visible.
	 */
	public void show_banner(){
		if (_bannerTimer != null) {
			_bannerTimer.cancel();
		}
		_bannerTimer = new CountDownTimer(3000, 50) {
			@Override
			public void onTick(long _millisUntilFinished) { }
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdView.loadAd(new AdRequest.Builder().build());
					}
				});
			}
		};
		_bannerTimer.start();
	}

	/**
	 * Same 3-second delay as the banner, but the finish calls loadAd, which shows the interstitial
	 * as soon as it arrives.
	 */
	public void show_interstitial(){
		if (_interstitialTimer != null) {
			_interstitialTimer.cancel();
		}
		_interstitialTimer = new CountDownTimer(3000, 50) {
			@Override
			public void onTick(long _millisUntilFinished) {}
			@Override
			public void onFinish() {
				loadAd();
			}
		};
		_interstitialTimer.start();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the banner view; the countdowns are cancelled so a pending onFinish does not
		// load ads for a destroyed screen.
		mAdView.destroy();
		if (_bannerTimer != null) {_bannerTimer.cancel();}
		if (_interstitialTimer != null) {_interstitialTimer.cancel();}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not restart these countdowns, so an ad not yet loaded when the screen
		// pauses is not loaded later by this instance.
		if (_bannerTimer != null) {_bannerTimer.cancel();}
		if (_interstitialTimer != null) {_interstitialTimer.cancel();}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (_bannerTimer != null) {_bannerTimer.cancel();}
		if (_interstitialTimer != null) {_interstitialTimer.cancel();}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Lists at most 1000 entries under category1/ in one call; the token picks which page, and
	 * null falls back to the first page.
	 */
	private void listAllPaginated(String _token) {
		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef = storage.getReference();
		StorageReference paginatedRef = storageRef.child("category1/");
		Task<ListResult> listPageTask =
				_token != null ? paginatedRef.list(1000, _token) : paginatedRef.list(1000);
		listPageTask
				.addOnSuccessListener(
						listResult -> {
							for (StorageReference item : listResult.getItems()) {
								// Inserting each item at index 0 reverses the page order on
								// screen: items A, B, C become C, B, A.
								items.add(0, item);
							}
							// The adapter, layout and touch listener are created only once; any
							// later success just tells the existing adapter the shared list
							// changed.
							if(null == photoAdapter){
								photoAdapter = new PhotoAdapter(MainActivity.this, items);
								GridLayoutManager layoutManager = new GridLayoutManager(this,2);
								recyclerView.setLayoutManager(layoutManager);
								recyclerView.setItemAnimator(new DefaultItemAnimator());
								recyclerView.setAdapter(photoAdapter);
								recyclerView.setNestedScrollingEnabled(false);

								recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
									@Override
									public void onClick(View view, final int position) {
										// Every sixth tap loads an interstitial ad.
										if(MainActivity.counter >= 5){
											MainActivity.counter = 0;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													loadAd();
												}
											});
										}else{
											MainActivity.counter++;
										}
										// Must be set before startActivity, because
										// ShowImageActivity reads it in onCreate.
										ref = items.get(position);
										Intent i = new Intent(MainActivity.this,ShowImageActivity.class);
										startActivity(i);
									}
									@Override
									public void onLongClick(View view, int position) { }
								}));
							}else{
								photoAdapter.notifyDataSetChanged();
							}
							// The token is kept only when the result reports more pages, so the
							// last real token survives a final page.
							if (listResult.getPageToken() != null) {
								_pageToken = listResult.getPageToken();
							}
						})
				.addOnFailureListener(e -> System.out.println("addOnFailureListener = "+e.getMessage()));
	}
	
	
	/**
	 * Loads an interstitial for the given ad unit and shows it immediately on load, on top of this
	 * activity; the full-screen callback clears the field once the ad has been shown.
	 */
	public void loadAd(){
		InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback(){
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd){
						super.onAdLoaded(interstitialAd);
						mInterstitialAd= interstitialAd;
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								Log.d("TAG", "The ad was dismissed.");
							}
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								Log.d("TAG", "The ad failed to show.");
							}
							@Override
							public void onAdShowedFullScreenContent() {
								mInterstitialAd = null;
								Log.d("TAG", "The ad was shown.");
							}
						});
						System.out.println("onAdLoaded");
						if (mInterstitialAd != null) {
							mInterstitialAd.show(MainActivity.this);
						} else {
							Log.d("TAG", "The interstitial ad wasn't ready yet.");
						}
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						// Clearing the field on failure leaves no stale ad from an earlier load.
						mInterstitialAd = null;
						System.out.println("onAdFailedToLoad");
					}
				});
	}
}
