/*
 * Shows the image chosen in MainActivity full screen, with close and share buttons and a banner
 * ad. onCreate reads the static MainActivity.ref, resolves its download URL and loads it with
 * Glide. Sharing renders the image view to a bitmap, inserts it into MediaStore and offers it
 * through a chooser. The banner is reloaded by a daemon Timer created in onResume and cancelled in
 * onPause, onStop or onDestroy.
 */
package com.gardatix.duas.ticstoks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ShowImageActivity extends AppCompatActivity {
	

	private ImageView action_image;
	private StorageReference storageRef;
	private final FirebaseStorage storage = FirebaseStorage.getInstance();
	Timer bannerTimer;
	AdView mAdView1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_show_image);
		MaterialButton shareImageMaterialButton = findViewById(R.id.shareImageMaterialButton);
		ImageView closeImageView = findViewById(R.id.closeImageView);
		
		// Close button image view onClick listener implementation.
		closeImageView.setOnClickListener(view -> finish());
		
		action_image = findViewById(R.id.action_image);
		// Requires MainActivity.ref to be set before launch; if it is null, getPath throws and the
		// screen fails to open.
		storageRef = storage.getReference().child(MainActivity.ref.getPath());
		
		storageRef.getDownloadUrl()
				.addOnSuccessListener(
						uri -> {
							// The screen may have been closed before the URL arrived.
							if (!isDestroyed()) {
								Glide.with(this).load(uri)
									.into(action_image);
							}
						})
				.addOnFailureListener(e -> System.out.println("addOnFailureListener = "+e.getMessage()));
		
		shareImageMaterialButton.setOnClickListener(view -> {
			// Counts toward MainActivity's interstitial pacing even if the share is then
			// abandoned.
			MainActivity.counter++;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			// Shares what the view currently draws, not the stored file, so tapping before the
			// image has loaded shares an empty or partial picture.
			Uri imageUri = getImageUri(this, getBitmapFromView(action_image));
			// A failed MediaStore insert ends the tap without opening the chooser.
			if (imageUri == null) {
				return;
			}
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			// Wrapped because the chooser may find no app to handle it; the error is only printed.
			try {
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}catch (ActivityNotFoundException _e){
				_e.printStackTrace();
			}
		});
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) { }
		});

		mAdView1 = findViewById(R.id.adView1);
		mAdView1.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView1.setVisibility(View.VISIBLE);
			}
		});
		
		
	}
	
	/**
	 * Renders a view at its current laid-out size, painting its background, or plain white when it
	 * has none, beneath its content. A view not yet measured has width or height zero, and
	 * createBitmap throws for that.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		
		view.draw(canvas);
		return returnedBitmap;
	}
	
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Writes the bitmap into the shared MediaStore images collection; insertImage returns null
		// if the insert fails, and so does this.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}
	
	/**
	 * Runs on the Timer's background thread, so the banner load is posted to the UI thread, where
	 * views must be touched.
	 */
	private class BannerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					mAdView1.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mAdView1.destroy();
		// Nulling after cancel makes onResume build a fresh Timer, since a cancelled Timer cannot
		// take new tasks.
		if (bannerTimer != null){
			bannerTimer.cancel();
			bannerTimer = null;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (bannerTimer != null){
			bannerTimer.cancel();
			bannerTimer = null;
		}
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
		if (bannerTimer != null){
			bannerTimer.cancel();
			bannerTimer = null;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// A daemon thread does not keep the process alive; the first banner load comes after 50
		// seconds on screen and repeats every 50 seconds until paused.
		bannerTimer = new Timer("MyTimer", true);
		bannerTimer.scheduleAtFixedRate(new BannerTask(), 50000, 50000);
		
	}
	
		
}
