/*
 * Tests the home screen's MediaStore scan, its picture pager and its camera flow under
 * Robolectric. Pictures are real PNG files written under the emulated external storage before the
 * activity starts. home() and scanned() pump the main looper until the pager's adapter object
 * changes, which is how a test knows that a scan has finished. GatedMediaProvider holds each query
 * on a latch queued by the test. This lets a test change the disk between the query and the scan's
 * use of its rows, or overlap two scans. The queue is static, so setUp empties it before every
 * test.
 */
package com.galtato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.providers.media.MediaProvider;
import com.galtato.ImageStudio.R;
import com.galtato.studio.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Writes a small PNG picture and gives its path. */
	static String picture(String dir, String name, int color) throws Exception {
		// Creates the folder chain if needed; a picture with an existing name overwrites the older
		// file.
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		File f = new File(d, name);
		// A 40×30 bitmap filled with one colour gives each picture a known content.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Starts the home screen as the launcher does and waits for its MediaStore scan. */
	static MainActivity home() throws Exception {
		return home(Robolectric.buildActivity(MainActivity.class).setup());
	}

	static MainActivity home(ActivityController<MainActivity> started) throws Exception {
		MainActivity home = started.get();
		// Fails the test when the first scan hands the pager no adapter within the wait of
		// scanned.
		assertNotNull("the scan ended", scanned(home, null));
		return home;
	}

	/** Runs the main looper until a scan hands the pager an adapter other than old, for 4 s at most. */
	static PagerAdapter scanned(MainActivity home, PagerAdapter old) throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_grallery);
		// Compares by identity, so a rescan counts even when its adapter has the same count. On
		// timeout the loop ends and the old adapter (or null) comes back.
		for (int i = 0; i < 200 && pager.getAdapter() == old; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pager.getAdapter();
	}

	/** The media stand-in, whose answers wait for the gates that the test queues. */
	public static class GatedMediaProvider extends MediaProvider {
		/**
		 * Shared between the test thread, which adds latches, and the thread that runs the query,
		 * which takes them; LinkedBlockingQueue keeps that exchange thread-safe.
		 */
		static final LinkedBlockingQueue<CountDownLatch> gates = new LinkedBlockingQueue<CountDownLatch>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The query runs before the wait, so the answer reflects the store as it was when
			// asked, even if the test changes the disk while the gate is shut.
			Cursor rows = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// Each query takes at most one gate, oldest first; with none queued it does not block
			// and answers at once.
			CountDownLatch gate = gates.poll();
			try {
				if (gate != null) {
					gate.await();
				}
			} catch (InterruptedException e) {
			}
			return rows;
		}

		/** Waits until no more than left gates are still queued, that is until the scans have asked. */
		static void asked(int left) throws InterruptedException {
			// Each query polls one gate and so shrinks the queue. This waits at most 4 s and
			// returns quietly on timeout, letting the later assertions report the failure.
			for (int i = 0; i < 200 && gates.size() > left; i++) {
				Thread.sleep(20);
			}
		}
	}

	@Before
	public void setUp() {
		// The gates queue is static and would otherwise keep latches left over from an earlier
		// test.
		GatedMediaProvider.gates.clear();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// 无网络：广告 SDK 不启动
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the active network info to null.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void homePagesTheBiggestDcimFolderAndOpensStudio() throws Exception {
		// Camera holds 2 pictures, Small holds 1 and Pictures holds 3. The expected count of 2
		// shows the pager takes Camera, the biggest folder under DCIM, even though Pictures
		// outside DCIM holds more.
		picture("DCIM/Camera", "a.png", Color.RED);
		picture("DCIM/Camera", "b.png", Color.GREEN);
		picture("DCIM/Small", "c.png", Color.BLUE);
		picture("Pictures", "d.png", Color.BLUE);
		picture("Pictures", "e.png", Color.BLUE);
		picture("Pictures", "f.png", Color.BLUE);
		MainActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_grallery);
		assertEquals(2, pager.getAdapter().getCount());

		pager.getChildAt(0).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Studio.class.getName(), next.getComponent().getClassName());
		// Either Camera picture may come first, so the path is matched by pattern.
		assertTrue(next.getStringExtra("img_path").matches(".*/DCIM/Camera/[ab]\\.png"));
	}

	@Test
	public void aFolderDeletedSinceTheMediaStoreListedItIsLeftOut() throws Exception {
		picture("DCIM/Camera", "a.png", Color.RED);
		picture("DCIM/Camera", "b.png", Color.GREEN);
		picture("DCIM/Small", "c.png", Color.BLUE);
		// Replaces the plain provider under the "media" authority; with no gate queued, the first
		// scan still answers at once.
		Robolectric.setupContentProvider(GatedMediaProvider.class, "media");
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = home(started);
		PagerAdapter camera = scanned(home, null);
		assertEquals(2, camera.getCount());

		// the media store still lists the Camera pictures when their folder goes
		CountDownLatch gate = new CountDownLatch(1);
		// Only the next query blocks, the one the pause and resume below start.
		GatedMediaProvider.gates.add(gate);
		started.pause().resume();
		// Returns once that query has taken the gate, so its rows are already read when the folder
		// is deleted.
		GatedMediaProvider.asked(0);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		// The scan now goes on with rows that still list the deleted Camera pictures.
		gate.countDown();
		// The rescan must skip the vanished folder and show the one picture of DCIM/Small.
		assertEquals(1, scanned(home, camera).getCount());
		home.findViewById(R.id.enter_studio).performClick();
		// The folder list behind enter_studio must hold only the surviving folder.
		assertEquals(1, Folders_list.getFolders().size());
	}

	@Test
	public void aScanOverlappingAnEarlierOneHandsOverAllTheFolders() throws Exception {
		picture("DCIM/Camera", "a.png", Color.RED);
		Robolectric.setupContentProvider(GatedMediaProvider.class, "media");
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = home(started);
		PagerAdapter before = scanned(home, null);

		// two resumes: the second scan starts while the first still waits for its answer
		CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
		// The first resume's query takes the first gate and the second resume's query takes the
		// second.
		GatedMediaProvider.gates.add(first);
		GatedMediaProvider.gates.add(second);
		started.pause().resume();
		// Waits until the first scan has asked; only then is the Trips picture written, before the
		// second resume.
		GatedMediaProvider.asked(1);
		picture("Trips", "t.png", Color.BLUE);
		started.pause().resume();
		GatedMediaProvider.asked(0);
		// Opening the first gate first lets the older scan finish and hand over before the newer
		// one.
		first.countDown();
		PagerAdapter afterFirst = scanned(home, before);
		second.countDown();
		scanned(home, afterFirst);
		home.findViewById(R.id.enter_studio).performClick();
		// After both handovers the folder list must hold two folders, Camera and Trips, so the
		// first scan's list must not remain the final one.
		assertEquals(2, Folders_list.getFolders().size());
	}

	@Test
	public void withoutDcimThePagerIsEmpty() throws Exception {
		// With pictures only outside DCIM, the pager gets an adapter with no pages.
		picture("Pictures", "d.png", Color.BLUE);
		ViewPager pager = (ViewPager) home().findViewById(R.id.image_grallery);
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void cameraPhotoOpensStudio() throws Exception {
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = home(started);
		home.findViewById(R.id.camera_getPic).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
		// The camera request must ask the camera app to write to a file named by digits under
		// ImageStudio/Camera.
		assertEquals("android.media.action.IMAGE_CAPTURE", sent.intent.getAction());
		Uri output = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ImageStudio/Camera"), photo.getParentFile());
		assertTrue(photo.getName().matches("\\d+\\.png"));

		// 相机应用：把照片写进给定的文件并返回 RESULT_OK
		picture("ImageStudio/Camera", photo.getName(), Color.YELLOW);
		// Returns RESULT_OK for the captured request, after the photo file exists, as the camera
		// app would.
		shadowOf(home).receiveResult(sent.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Studio.class.getName(), next.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), next.getStringExtra("img_path"));

		home.findViewById(R.id.camera_getPic).performClick();
		sent = shadowOf(home).getNextStartedActivityForResult();
		// Empties the queue so the null check below sees only what a cancelled capture might
		// start.
		shadowOf(home).clearNextStartedActivities();
		// A cancelled capture must start nothing.
		shadowOf(home).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());

		// 拍照时系统回收了主界面：重建的界面仍把照片交给 Studio
		home.findViewById(R.id.camera_getPic).performClick();
		sent = shadowOf(home).getNextStartedActivityForResult();
		photo = new File(((Uri) sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bundle saved = new Bundle();
		// Saves state while the capture is pending, then destroys the activity.
		started.pause().saveInstanceState(saved).stop().destroy();
		// The rebuilt activity gets only the saved bundle, so the photo path must come back from
		// it.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		picture("ImageStudio/Camera", photo.getName(), Color.YELLOW);
		// Calls onActivityResult directly with request code 1; the rebuilt activity must still
		// pass the photo path to Studio.
		again.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(photo.getAbsolutePath(), shadowOf(again).getNextStartedActivity().getStringExtra("img_path"));
	}
}
