/*
 * Checks BigPicCompress on JPEGs written to temp files with a chosen EXIF orientation: the scale
 * it picks, downsampling to 55% of the screen width, turning by orientation, and null for an
 * unreadable file. Colours after JPEG coding are compared with a tolerance of 40 on red and blue.
 */
package com.galtato.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BigPicCompressTest {

	private final BigPicCompress compress = new BigPicCompress(RuntimeEnvironment.getApplication());

	/** A JPEG, left half red and right half blue, with the given EXIF orientation. */
	private String jpeg(int w, int h, String orientation) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// Blue covers from column w / 2 to the right edge, and red covers the rest.
		new Canvas(bmp).drawRect(w / 2, 0, w, h, blue);
		File f = File.createTempFile("pic", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		// Top quality keeps the two halves close to pure red and pure blue.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The orientation tag is written after the JPEG exists, since Bitmap.compress writes none.
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();
		return f.getAbsolutePath();
	}

	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	@Test
	public void scaleComparesTheLongerSide() {
		// The longer side is divided by the matching target and truncated: 4000 / 594 gives 6,
		// 4000 / 1056 gives 3, and 300 / 594 gives 0.
		assertEquals(6, compress.cal_scale(4000, 3000, 594, 1056));
		assertEquals(3, compress.cal_scale(3000, 4000, 594, 1056));
		assertEquals(0, compress.cal_scale(300, 200, 594, 1056));
	}

	@Test
	public void bigPicturesAreDownsampledSmallOnesKept() throws Exception {
		// The expected width: 55% of the screen width, cut to an int.
		int target = (int) (compress.getScreenWidth(RuntimeEnvironment.getApplication()) * 0.55f);
		// A picture four times the target wide is brought down to exactly the target width.
		Bitmap big = compress.single_yasuo(jpeg(target * 4, target, "1"));
		assertEquals(target, big.getWidth());
		Bitmap small = compress.single_yasuo(jpeg(20, 10, "1"));
		assertEquals(20, small.getWidth());
		assertEquals(10, small.getHeight());
	}

	@Test
	public void exifOrientationTurnsThePicture() throws Exception {
		// A 90-degree turn swaps 40x20 to 20x40.
		Bitmap turned = compress.yasuo(jpeg(40, 20, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// 顺时针 90 度：左半（红）到上面
		assertEquals(true, near(turned.getPixel(10, 5), Color.RED));
		assertEquals(true, near(turned.getPixel(10, 35), Color.BLUE));

		Bitmap upside = compress.yasuo(jpeg(40, 20, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180)));
		assertEquals(40, upside.getWidth());
		// Turned 180 degrees, the blue half is now on the left.
		assertEquals(true, near(upside.getPixel(5, 10), Color.BLUE));

		Bitmap flipped = compress.yasuo(jpeg(40, 20, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
		assertEquals(true, near(flipped.getPixel(5, 10), Color.RED));
	}

	@Test
	public void anUnreadablePictureGivesNull() throws Exception {
		// An empty file, which no decoder can read.
		File bad = File.createTempFile("bad", ".jpg");
		assertEquals(null, compress.Mid_yasuo(bad.getAbsolutePath()));
		assertEquals(null, compress.single_yasuo(bad.getAbsolutePath()));
		assertEquals(null, compress.Pin_yasuo(bad.getAbsolutePath()));
	}
}
