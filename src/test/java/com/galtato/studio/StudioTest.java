/*
 * Shared fixtures and tests for the Studio screen. picture writes a 121x81 PNG to external
 * storage, studio starts Studio on its path, and open clicks one of Studio's tool buttons, takes
 * the intent Studio started and builds that editor from it. working decodes the internal file
 * "myImage" that Studio and the editors pass between them. The tests check that hand-off, saving
 * and reset, and the not-found path for a file that will not decode.
 */
package com.galtato.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;
import com.google.example.games.basegameutils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;
	/**
	 * With an odd width the halves split at W / 2 = 60: red covers x 0..59 and blue x 60..120, the
	 * edge other tests probe at 59 and 60.
	 */
	static final int W = 121, H = 81;

	@Before
	public void setUp() {
		// 任务在调用线程里跑完，结果仍经主线程送回
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	/** 120x80 PNG: left half red, right half blue, a green 10x10 square at the top left. */
	static String picture() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		p.setColor(RED);
		c.drawRect(0, 0, W / 2, H, p);
		p.setColor(BLUE);
		c.drawRect(W / 2, 0, W, H, p);
		p.setColor(GREEN);
		// The green square sits over the red, covering x and y 0..9.
		c.drawRect(0, 0, 10, 10, p);
		File d = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		d.mkdirs();
		File f = new File(d, "p.png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so every colour reads back exactly as drawn.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	static void idle() {
		// Five 50 ms steps move the simulated clock 250 ms, running delayed tasks as they fall
		// due.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Studio as the home screen opens it. */
	static ActivityController<Studio> studio() throws Exception {
		// setup() takes Studio through create, start and resume, with the picture path as its
		// img_path extra.
		ActivityController<Studio> c = Robolectric.buildActivity(Studio.class,
				new Intent().putExtra("img_path", picture())).setup();
		// as MainActivity does once the ad params arrive
		AdManager.getInstance().galtatoSdkInit(c.get(), "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2",
				"YOUR_APP_KEY", "bottom", null, null, null);
		return c;
	}

	/** Clicks a Studio tool and starts the editor with the intent Studio sends. */
	static <T extends Activity> ActivityController<T> open(Studio s, int tool, Class<T> cls) {
		s.findViewById(tool).performClick();
		idle();
		// getNextStartedActivity also takes the intent off the queue, so a later call sees only
		// newer starts.
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The editor is built from Studio's own intent and given window focus, as a shown screen
		// would have.
		return Robolectric.buildActivity(cls, i).setup().windowFocusChanged(true);
	}

	/** An editor opened from a fresh Studio. */
	static <T extends Activity> T editor(int tool, Class<T> cls) throws Exception {
		// Each call starts a new Studio, which also rewrites the picture file.
		return open(studio().get(), tool, cls).get();
	}

	static Bitmap working(Context c) throws Exception {
		// openFileInput reads the app's private files, so Studio and every editor see the same
		// copy.
		return BitmapFactory.decodeStream(c.openFileInput("myImage"));
	}

	static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void studioHandsTheWorkingCopyToEachEditorAndSaves() throws Exception {
		ActivityController<Studio> c = studio();
		Studio s = c.get();
		ImageView zoom = (ImageView) s.findViewById(R.id.zoom_image_view);
		assertEquals(W, shown(zoom).getWidth());
		int[] tools = { R.id.lvjing, R.id.masaike, R.id.biankuang, R.id.tiezhi, R.id.move, R.id.caijian };
		Class<?>[] editors = { Studio_lvjing.class, Studio_masaike.class, Studio_biankuang.class,
				Studio_tiezhi.class, Studio_move.class, Studio_caijian.class };
		for (int i = 0; i < tools.length; i++) {
			s.findViewById(tools[i]).performClick();
			idle();
			Intent next = shadowOf(s).getNextStartedActivity();
			assertEquals(editors[i].getName(), next.getComponent().getClassName());
			// Each click hands the editor the working copy's name as the uri of the ImageInfo
			// extra "img_bitmap"; green at 5, 5 shows the copy still holds the unedited picture.
			assertEquals("myImage", ((ImageInfo) next.getSerializableExtra("img_bitmap")).getUri());
			assertEquals(GREEN, working(s).getPixel(5, 5));
		}

		// a frame is laid and saved; back in Studio the framed picture shows
		c.pause().stop();
		Studio_biankuang frames = open(s, R.id.biankuang, Studio_biankuang.class).get();
		frames.findViewById(R.id.l1).performClick();
		frames.findViewById(R.id.savePic).performClick();
		idle();
		assertTrue(frames.isFinishing());
		c.restart().start().resume();
		int edge = shown(zoom).getPixel(W - 1, H / 2);
		// The right edge is no longer plain blue, so the frame saved by the editor reached Studio.
		assertTrue(edge != BLUE);

		// reset spins its icon and brings back the original
		s.findViewById(R.id.resetPic).performClick();
		assertNotNull(s.findViewById(R.id.resetPic).getAnimation());
		assertEquals(BLUE, shown(zoom).getPixel(W - 1, H / 2));
		// and the next editor gets the original again
		assertEquals(BLUE, working(open(s, R.id.move, Studio_move.class).get()).getPixel(W - 1, H / 2));

		s.findViewById(R.id.savePic).performClick();
		idle();
		// Saving writes one digits-only .png under ImageStudio on external storage, asks the media
		// scanner to scan it, toasts its path and finishes Studio.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "ImageStudio").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d+\\.png"));
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(GREEN, out.getPixel(5, 5));
		assertEquals(BLUE, out.getPixel(W - 1, H / 2));
		Intent scan = shadowOf(s.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved[0].getPath(), scan.getData().getPath());
		assertEquals(s.getString(R.string.toast_save_as) + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
	}

	@Test
	public void aPictureThatDoesNotDecodeSaysNotFound() throws Exception {
		File bad = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bad.jpg");
		bad.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(bad);
		// Text bytes under a .jpg name, which no image decoder reads.
		out.write("not a picture".getBytes());
		out.close();
		Studio s = Robolectric.buildActivity(Studio.class, new Intent().putExtra("img_path", bad.getPath())).setup().get();
		assertEquals(s.getString(R.string.toast_pic_notfind), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
	}
}
