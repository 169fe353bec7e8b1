/*
 * Tests for the filter editor, opened from Studio's filter button on a 40x30 colour gradient with
 * the network reported off. tile clicks a filter tile and checks it turns grey and its progress
 * dialog is closed; shown reads the pixels a ZoomImageView displays, while saved and head read the
 * working copy "myImage" and its first two bytes. The tests cover filtering from the original, the
 * save format per filter, cancel, and a missing working copy.
 */
package com.galtato.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.galtato.ImageStudio.R;
import com.google.example.games.basegameutils.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Studio_lvjingTest {
	/**
	 * At this size x * 6 tops out at 234 and y * 8 at 232, both inside Color.rgb's 0..255.
	 */
	static final int W = 40, H = 30;
	/**
	 * Fifteen tiles, l1 to l14 and l16; l15, grey from the start, shows the original again and is
	 * checked apart.
	 */
	static final int[] TILES = {R.id.l1, R.id.l2, R.id.l3, R.id.l4, R.id.l5, R.id.l6, R.id.l7, R.id.l8,
			R.id.l9, R.id.l10, R.id.l11, R.id.l12, R.id.l13, R.id.l14, R.id.l16};

	/**
	 * Kept so a test can pause and resume the same Studio after the editor saves.
	 */
	ActivityController<Studio> studio;

	@Before
	public void setUp() {
		new StudioTest().setUp();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo now returns null, so the device looks offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A colourful picture on external storage: red grows to the right, green downwards. */
	static String picture() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < W; x++)
			for (int y = 0; y < H; y++)
				bmp.setPixel(x, y, Color.rgb(x * 6, y * 8, 140));
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p.png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	static void idle() {
		// Runs everything due now without moving the clock, unlike StudioTest's 250 ms idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens Studio on the picture and presses its filter button, as the app does. */
	Studio_lvjing open() throws Exception {
		studio = Robolectric.buildActivity(Studio.class, new Intent().putExtra("img_path", picture())).setup();
		// as MainActivity does once the ad params arrive (network off: no ads load)
		AdManager.getInstance().galtatoSdkInit(studio.get(), "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2",
				"YOUR_APP_KEY", "bottom", null, null, null);
		studio.get().findViewById(R.id.lvjing).performClick();
		idle();
		Intent next = shadowOf(studio.get()).getNextStartedActivity();
		assertEquals(Studio_lvjing.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Studio_lvjing.class, next).setup().get();
	}

	static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		// Row-major with stride equal to the width, so pixel (x, y) lands at index y * W + x; (1,
		// 2) is index 81.
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	/**
	 * The view is found by id under any root, so the same helper reads Studio's window as well as
	 * the editor's.
	 */
	static int[] shown(View root) {
		ZoomImageView v = (ZoomImageView) root.findViewById(R.id.zoom_image_view);
		return pixels(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	static int[] shown(Studio_lvjing a) {
		return shown(a.getWindow().getDecorView());
	}

	/** Clicks a tile; the work runs behind the progress ring, which is gone afterwards. */
	static void tile(Studio_lvjing a, int id) {
		a.findViewById(id).performClick();
		idle();
		// A grey background marks the chosen tile.
		assertEquals(Color.GRAY, ((ColorDrawable) a.findViewById(id).getBackground()).getColor());
		if (id != R.id.l15)
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static int[] saved(Context c) throws Exception {
		return pixels(BitmapFactory.decodeStream(c.openFileInput("myImage")));
	}

	static byte[] head(Context c) throws Exception {
		InputStream in = c.openFileInput("myImage");
		byte[] b = new byte[2];
		// A PNG file starts with 0x89 and a JPEG with 0xFF 0xD8, so two bytes tell the format.
		in.read(b);
		in.close();
		return b;
	}

	@Test
	public void invertTileIsShownSavedAndBackInStudio() throws Exception {
		Studio_lvjing a = open();
		int[] orig = shown(a);
		assertEquals(Color.rgb(6, 16, 140), orig[2 * W + 1]);
		assertEquals(Color.GRAY, ((ColorDrawable) a.findViewById(R.id.l15).getBackground()).getColor());

		tile(a, R.id.l11);
		int[] inv = shown(a);
		// Inversion flips the colour bits and keeps alpha: rgb(6, 16, 140) becomes rgb(249, 239,
		// 115).
		for (int i = 0; i < orig.length; i++)
			assertEquals(orig[i] ^ 0x00ffffff, inv[i]);
		tile(a, R.id.l11);// again: from the original, not on top
		assertArrayEquals(inv, shown(a));

		a.findViewById(R.id.savePic).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertArrayEquals(inv, saved(a));
		assertEquals((byte) 0x89, head(a)[0]);// PNG

		studio.pause().resume();
		// Studio, paused and resumed, now displays exactly the saved pixels.
		assertArrayEquals(inv, shown(studio.get().getWindow().getDecorView()));
	}

	@Test
	public void everyTileFiltersTheOriginal() throws Exception {
		Studio_lvjing a = open();
		int[] orig = shown(a);
		int[][] first = new int[TILES.length][];
		for (int i = 0; i < TILES.length; i++) {
			tile(a, TILES[i]);
			first[i] = shown(a);
			// Each tile must change the picture and differ from every tile before it.
			assertFalse("tile " + i, Arrays.equals(orig, first[i]));
			for (int j = 0; j < i; j++)
				assertFalse("tiles " + j + " and " + i, Arrays.equals(first[j], first[i]));
		}
		// In reverse order each tile follows a different one than before, so an equal result shows
		// it works from the original, not from the last filter.
		for (int i = TILES.length - 1; i >= 0; i--) {
			tile(a, TILES[i]);
			assertArrayEquals("tile " + i, first[i], shown(a));
		}
		tile(a, R.id.l15);
		assertArrayEquals(orig, shown(a));
	}

	@Test
	public void saveFormatFollowsTheFilterAndCancelWritesNothing() throws Exception {
		Studio_lvjing a = open();
		int[] orig = saved(a);

		a.findViewById(R.id.savePic).performClick();// no tile yet: closes only
		idle();
		assertTrue(a.isFinishing());
		assertArrayEquals(orig, saved(a));

		// A fresh editor from the same intent reads the working copy again.
		a = Robolectric.buildActivity(Studio_lvjing.class, a.getIntent()).setup().get();
		tile(a, R.id.l13);
		a.findViewById(R.id.caceleditPic).performClick();
		// Cancel closes the editor and leaves the working copy as it was.
		assertTrue(a.isFinishing());
		assertArrayEquals(orig, saved(a));

		a = Robolectric.buildActivity(Studio_lvjing.class, a.getIntent()).setup().get();
		tile(a, R.id.l13);
		a.findViewById(R.id.savePic).performClick();
		idle();
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, head(a));// JPEG

		a = Robolectric.buildActivity(Studio_lvjing.class, a.getIntent()).setup().get();
		tile(a, R.id.l7);
		int[] shown = shown(a);
		a.findViewById(R.id.savePic).performClick();
		idle();
		assertEquals((byte) 0x89, head(a)[0]);
		int[] grey = saved(a);
		// The saved grey picture equals the shown one pixel for pixel, which a lossless PNG keeps.
		assertArrayEquals(shown, grey);
		for (int c : grey)
			assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
	}

	@Test
	public void aWorkingCopyThatIsGoneIsToldNotFound() throws Exception {
		Studio_lvjing a = open();
		a.deleteFile("myImage");
		// The rebuilt editor finds no working copy and says so with a toast.
		a = Robolectric.buildActivity(Studio_lvjing.class, a.getIntent()).setup().get();
		assertEquals(a.getString(R.string.toast_pic_notfind), ShadowToast.getTextOfLatestToast());
		// a tile has no picture to filter
		a.findViewById(R.id.l11).performClick();
		idle();
		assertFalse(a.isFinishing());
	}
}
