/*
 * Robolectric tests that run MainActivity and ShowImageActivity against a temporary folder, which
 * the FirebaseStorage stub treats as the bucket. They check the grid, taps, sharing, ads and push
 * messages. The static helpers wait for image loads, build touches, count interstitials from the
 * log and capture standard output, and Launcher reuses grid and loaded. Tests that open
 * ShowImageActivity directly first set MainActivity.ref, which selects the image it shows.
 */
package com.gardatix.duas.ticstoks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Rule
	public TemporaryFolder bucket = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh folder holding category1 with three 8x8 PNGs named a, b and c, so
		// a test that deletes files leaves the others intact.
		new File(bucket.getRoot(), "category1").mkdir();
		for (String name : new String[] {"a.png", "b.png", "c.png"}) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(bucket.getRoot(), "category1/" + name));
		}
		// FirebaseStorage.getInstance reads this property on every call, so it must be set before
		// any activity is built.
		System.setProperty("firebase.storage.root", bucket.getRoot().getPath());
		// counter is static, so it is reset here for the tests that assert its exact value.
		MainActivity.counter = 0;
	}

	/** Runs the main looper, as the app's image loads finish on other threads, until done or 60 s. */
	static void settle(BooleanSupplier done) throws InterruptedException {
		// Ends quietly when time runs out, so each caller asserts its condition afterwards to turn
		// a timeout into a failure.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static boolean loaded(View cell) {
		return ((ImageView) cell.findViewById(R.id.action_image)).getDrawable() != null;
	}

	static RecyclerView grid(MainActivity activity) throws InterruptedException {
		RecyclerView grid = activity.findViewById(R.id.recyclerView);
		// Checks only the cells that are attached; items that were never laid out are not waited
		// for.
		settle(() -> grid.getChildCount() > 0 && IntStream.range(0, grid.getChildCount()).allMatch(i -> loaded(grid.getChildAt(i))));
		return grid;
	}

	static void touch(RecyclerView grid, int action, float x, float y) {
		// downTime is 0 and eventTime is now; the coordinates are in the grid's own space, since
		// the event goes straight to its dispatchTouchEvent.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static void tap(RecyclerView grid, int cell) {
		View view = grid.getChildAt(cell);
		// Five pixels inside the cell's corner, so findChildViewUnder resolves to this cell. DOWN
		// and UP follow with no looper run between them, so no long press fires and the detector
		// reports a tap.
		touch(grid, MotionEvent.ACTION_DOWN, view.getX() + 5, view.getY() + 5);
		touch(grid, MotionEvent.ACTION_UP, view.getX() + 5, view.getY() + 5);
	}

	static int interstitialsShown() {
		// Counts every matching line since the test began, so tests that need the count for one
		// step take differences.
		return (int) ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.equals("The ad was shown.")).count();
	}

	static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static ShowImageActivity showImage(String path) {
		MainActivity.ref = FirebaseStorage.getInstance().getReference().child(path);
		return Robolectric.setupActivity(ShowImageActivity.class);
	}

	@Test
	public void gridShowsEveryImageInReverseNameOrder() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView grid = grid(activity);
		assertEquals(3, grid.getChildCount());
		assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		for (int i = 0; i < 3; i++) {
			// Three cells in a 2-span grid: child 0 must be c.png, child 1 b.png and child 2
			// a.png, the reverse of name order.
			assertEquals("/category1/" + "cba".charAt(i) + ".png", activity.items.get(grid.getChildAdapterPosition(grid.getChildAt(i))).getPath());
			assertTrue(loaded(grid.getChildAt(i)));
		}
	}

	@Test
	public void tapOpensTheTappedImage() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView grid = grid(activity);
		// Child 1 is b.png, as the grid holds c, b, a.
		tap(grid, 1);
		assertEquals("/category1/b.png", MainActivity.ref.getPath());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), started.getComponent().getClassName());
		ShowImageActivity shown = Robolectric.buildActivity(ShowImageActivity.class, started).setup().get();
		settle(() -> loaded(shown.getWindow().getDecorView()));
		assertTrue(loaded(shown.getWindow().getDecorView()));
	}

	@Test
	public void longPressAndTouchesOutsideTheCellsOpenNothing() throws Exception {
		// With only a.png left there is one cell, in the first column of the top row, and that
		// row's second column is empty.
		new File(bucket.getRoot(), "category1/b.png").delete();
		new File(bucket.getRoot(), "category1/c.png").delete();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView grid = grid(activity);
		touch(grid, MotionEvent.ACTION_DOWN, 5, 5);
		// Two seconds on the looper clock passes the long-press timeout, so onLongPress fires and
		// the UP that follows does not count as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(grid, MotionEvent.ACTION_UP, 5, 5);
		// grid.getWidth() - 5 falls in the empty second column, so findChildViewUnder finds no
		// cell there.
		touch(grid, MotionEvent.ACTION_DOWN, grid.getWidth() - 5, 5);
		touch(grid, MotionEvent.ACTION_UP, grid.getWidth() - 5, 5);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, MainActivity.counter);
	}

	@Test
	public void closeFinishesTheImageScreen() {
		ShowImageActivity activity = showImage("category1/a.png");
		activity.findViewById(R.id.closeImageView).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsTheShownImageThroughAChooser() throws Exception {
		ShowImageActivity activity = showImage("category1/a.png");
		settle(() -> loaded(activity.getWindow().getDecorView()));
		activity.findViewById(R.id.shareImageMaterialButton).performClick();
		// A share adds one to the same counter that taps on the grid use.
		assertEquals(1, MainActivity.counter);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
		// The media store's next row, 2, gets a stream that cannot be opened, so insertImage returns null.
		shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), () -> {
			throw new SecurityException("no storage permission");
		});
		activity.findViewById(R.id.shareImageMaterialButton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closingBeforeTheDownloadUrlArrivesLoadsNothing() {
		MainActivity.ref = FirebaseStorage.getInstance().getReference().child("category1/a.png");
		// destroy runs before the looper is idled, so the download-URL listener, which the
		// completed Task still posts to the main thread, runs only after the screen is gone.
		ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class).create().destroy().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) activity.findViewById(R.id.action_image)).getDrawable());
	}

	@Test
	public void aMissingImagePrintsTheFailure() {
		String out = printed(() -> {
			// gone.png is absent, so the stub's getDownloadUrl fails with a message that ends in
			// the reference's path, /category1/gone.png.
			showImage("category1/gone.png");
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertTrue(out, out.contains("addOnFailureListener = Object does not exist at location /category1/gone.png"));
	}

	@Test
	public void adsComeThreeSecondsAfterStart() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View banner = activity.findViewById(R.id.adView1);
		// idleFor advances the looper clock, not real time; at 2.9 s the 3 s delay has not yet
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, interstitialsShown());
		// 200 ms more reaches 3.1 s, past the delay, so the banner shows and one interstitial has
		// been shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void leavingWithinThreeSecondsRequestsNoAds() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Paused at 2 s, before the 3 s mark; the further 5 s shows that nothing fires later.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, controller.get().findViewById(R.id.adView1).getVisibility());
		assertEquals(0, interstitialsShown());
	}

	@Test
	public void everySixthTapShowsAnInterstitialAndSharesCountToo() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView grid = grid(activity);
		// Taken once the grid has loaded, so only the interstitials from these taps are counted.
		int before = interstitialsShown();
		for (int tap = 1; tap <= 6; tap++) {
			tap(grid, 0);
			// Taps 1 to 5 show none; tap 6 shows the first.
			assertEquals(tap == 6 ? 1 : 0, interstitialsShown() - before);
		}
		// Starting from a count above 6, one more tap still shows an interstitial and sets counter
		// back to 0.
		MainActivity.counter = 7;
		tap(grid, 0);
		assertEquals(2, interstitialsShown() - before);
		assertEquals(0, MainActivity.counter);
	}

	@Test
	public void imageScreenBannerComesFiftySecondsAfterResumeAndStopsOnPause() throws Exception {
		MainActivity.ref = FirebaseStorage.getInstance().getReference().child("category1/a.png");
		ActivityController<ShowImageActivity> controller = Robolectric.buildActivity(ShowImageActivity.class).setup();
		View banner = controller.get().findViewById(R.id.adView1);
		long start = System.currentTimeMillis();
		settle(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Wall-clock time, because settle sleeps for real. Allowing 49 s rather than 50 s leaves
		// slack for polling, within settle's 60 s cap.
		assertTrue(System.currentTimeMillis() - start >= 49_000);
		controller.pause();
		assertNull(controller.get().bannerTimer);
	}

	@Test
	public void pushMessagesWithANotificationArePrinted() {
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.gardatix.duas.ticstoks");
		// Checks that the manifest registers the service for MESSAGING_EVENT, the action that
		// Firebase Messaging delivers through.
		assertEquals(MyFirebaseCloudMessagingService.class.getName(),
				org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
		MyFirebaseCloudMessagingService service = Robolectric.setupService(MyFirebaseCloudMessagingService.class);
		Bundle notification = new Bundle();
		// gcm.n.e set to 1 marks the bundle as a notification message, so getNotification returns
		// one whose body comes from gcm.n.body.
		notification.putString("gcm.n.e", "1");
		notification.putString("gcm.n.body", "hello");
		assertEquals("onMessageReceived = hello\n", printed(() -> service.onMessageReceived(new RemoteMessage(notification))));
		assertEquals("", printed(() -> service.onMessageReceived(new RemoteMessage(new Bundle()))));
		assertEquals("onNewToken\n", printed(() -> service.onNewToken("token")));
	}
}
