/*
 * Runs the image filters on small bitmaps of one flat colour or two halves, reading pixels from
 * each result's destImage with alpha masked off. Point filters, blinds, colour moves and
 * reflection are pinned to exact values or tight margins. Edge, glow, flare and vignette results
 * are checked through the weighted luminance of lum. Image's clamping helpers and its source,
 * destination and clone state are checked on their own.
 */
package com.galtato.ImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

	/** A w*h picture of one colour, with the right half of the other colour. */
	static Image image(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, x < w / 2 ? left : right);
		return new Image(b);
	}

	static Image image(int w, int h, int color) {
		return image(w, h, color, color);
	}

	/** The result as shown and saved, read from destImage. */
	static int px(Image img, int x, int y) {
		// Masking drops alpha, so expected values are plain 0xRRGGBB.
		return img.getdestImage().getPixel(x, y) & 0xffffff;
	}

	static int lum(int c) {
		// The weights sum to 1000, so a grey of level g gives g, and white gives 255.
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}

	@Test
	public void pointFiltersGiveTheirEffects() {
		Image bw = new BlackWhiteFilter().process(image(4, 2, 0xff00ff00, 0xff0000ff));
		assertEquals(0x969696, px(bw, 0, 0));// green is bright
		assertEquals(0x1c1c1c, px(bw, 3, 1));// blue is dark
		assertEquals(0xffffff, px(new BlackWhiteFilter().process(image(2, 2, Color.WHITE)), 1, 1));

		Image bc = new BrightContrastFilter().process(image(2, 1, Color.rgb(100, 0, 230)));
		assertEquals(Color.rgb(163, 63, 255) & 0xffffff, px(bc, 0, 0));

		Image q = new ColorQuantizeFilter().process(image(2, 1, Color.rgb(200, 50, 255)));
		assertEquals(Color.rgb(153, 0, 255) & 0xffffff, px(q, 1, 0));
	}

	@Test
	public void blindStripesCoverThePictureInItsColour() {
		// Stripes repeat every 10 rows, clear at the top of each and full red at its last row, so
		// row 5 is part way.
		Image img = new BlindFilter(true, 10, 100, 0xffff0000).process(image(3, 20, Color.WHITE));
		assertEquals(0xffffff, px(img, 2, 0));// stripe starts clear
		assertEquals(0xff0000, px(img, 2, 9));// and ends in the full colour
		assertEquals(0xff0000, px(img, 2, 19));// the last row and column too
		assertEquals(Color.rgb(255, 113, 113) & 0xffffff, px(img, 0, 5));

		// The same colour with a zero alpha byte leaves the picture white.
		assertEquals(0xffffff, px(new BlindFilter(true, 10, 100, 0x0000ff).process(image(3, 20, Color.WHITE)), 1, 10));

		// With false, the stripes run across columns 2 wide at 50: column 0 stays black and column
		// 3 gets half of full blue, 128.
		img = new BlindFilter(false, 2, 50, 0xff0000ff).process(image(4, 3, Color.BLACK));
		assertEquals(0x000000, px(img, 0, 2));
		assertEquals(Color.rgb(0, 0, 128) & 0xffffff, px(img, 3, 2));
	}

	@Test
	public void blockPrintOutlinesEdgesAndAutoAdjustSpreadsLevels() {
		int sky = Color.rgb(40, 80, 160);
		Image img = new BlockPrintFilter().process(image(20, 10, sky, Color.WHITE));
		assertEquals(sky & 0xffffff, px(img, 2, 5));// flat areas keep their colour
		assertEquals(0xffffff, px(img, 17, 5));
		// Column 9 is the last sky column, right at the border with the white half.
		assertTrue(lum(px(img, 9, 5)) < lum(sky) / 2);// the border is drawn dark

		Image dull = image(20, 10, Color.rgb(100, 110, 120), Color.rgb(140, 150, 160));
		// Levels of 100 to 160 are stretched, so the two halves end far apart.
		Image adj = new AutoAdjustFilter().process(dull);
		int dark = px(adj, 0, 0), light = px(adj, 19, 0);
		assertTrue(lum(light) - lum(dark) > 80);
		assertTrue(lum(dark) < 100 && lum(light) > 150);
	}

	@Test
	public void clampingAndTheImageState() {
		assertEquals(0, IImageFilter.Function.FClamp(-5, 0, 9));
		assertEquals(9, IImageFilter.Function.FClamp(12, 0, 9));
		assertEquals(4, IImageFilter.Function.FClamp(4, 0, 9));
		assertEquals(0, IImageFilter.Function.FClamp0255(-3.2));
		assertEquals(255, IImageFilter.Function.FClamp0255(300));
		// FClamp0255 rounds to the nearest value: 127.6 gives 128.
		assertEquals(128, IImageFilter.Function.FClamp0255(127.6));

		Image img = image(3, 3, Color.RED);
		// The clone keeps red after the original is changed.
		Image copy = img.clone();
		img.setPixelColor(1, 1, 0, 0, 255);
		assertEquals(0x0000ff, px(img, 1, 1));
		assertEquals(255, img.getBComponent(1, 1));
		assertEquals(0xff0000, px(copy, 1, 1));
		// px still reads red after this write to the bitmap that getdestImage returned.
		img.getdestImage().setPixel(0, 0, Color.GREEN);
		assertEquals(0xff0000, px(img, 0, 0));
		assertEquals(Color.RED, img.getImage().getPixel(1, 1));
		// resetImage brings the destination back to the source, undoing setPixelColor.
		img.resetImage();
		assertEquals(0xff0000, px(img, 1, 1));
		assertEquals(255, img.getRComponent(1, 1));
	}

	@Test
	public void edgesShowAndFlatAreasDoNot() {
		ParamEdgeDetectFilter f = new ParamEdgeDetectFilter();
		// Column 5 is the first blue column, where the colour step lies; both flat halves come out
		// white.
		Image img = f.process(image(10, 6, Color.rgb(230, 200, 40), Color.rgb(40, 40, 200)));
		assertEquals(0xffffff, px(img, 1, 3));
		assertEquals(0xffffff, px(img, 8, 3));
		int edge = px(img, 5, 3);
		assertTrue(Color.red(edge) < 200);
		// The edge is drawn in grey, equal in all channels.
		assertTrue(Color.red(edge) == Color.green(edge) && Color.green(edge) == Color.blue(edge));
		f.Threshold = 0.9f;// the same step stays below a higher threshold
		assertEquals(0xffffff, px(f.process(image(10, 6, Color.rgb(230, 200, 40), Color.rgb(40, 40, 200))), 5, 3));
	}

	@Test
	public void blendModesAndLomoVignettes() {
		ImageBlender b = new ImageBlender();
		int c = Color.rgb(30, 128, 200);
		for (ImageBlender.BlendMode m : ImageBlender.BlendMode.values()) {
			b.Mode = m;
			// A layer that should change nothing: white for every mode but Overlay, which needs
			// mid-grey; red and blue must stay within 1 of the base.
			int neutral = m == ImageBlender.BlendMode.Overlay ? Color.rgb(128, 128, 128) : Color.WHITE;
			int out = px(b.Blend(image(2, 2, c), image(2, 2, neutral)), 0, 0);
			assertTrue(m + " " + Integer.toHexString(out), Math.abs(Color.red(out) - 30) <= 1 && Math.abs(Color.blue(out) - 200) <= 1);
		}
		b.Mode = ImageBlender.BlendMode.Multiply;
		// Multiply with grey 128 roughly halves each channel: 30, 128, 200 give 15, 64, 100.
		assertEquals(Color.rgb(15, 64, 100) & 0xffffff, px(b.Blend(image(2, 2, c), image(2, 2, Color.rgb(128, 128, 128))), 1, 1));

		int[] centre = new int[3], corner = new int[3];
		// Each mode from 1 to 3 must darken the corner to under half the centre's luminance, and
		// the three corners must differ.
		for (int mode = 1; mode <= 3; mode++) {
			Image lomo = new LomoFilter(mode).process(image(41, 31, Color.rgb(150, 120, 100)));
			centre[mode - 1] = px(lomo, 20, 15);
			corner[mode - 1] = px(lomo, 0, 0);
			assertTrue("mode " + mode, lum(corner[mode - 1]) < lum(centre[mode - 1]) / 2);
		}
		assertNotEquals(corner[0], corner[1]);
		assertNotEquals(corner[1], corner[2]);
		assertNotEquals(corner[0], corner[2]);
	}

	@Test
	public void colourFiltersMoveColoursAsNamed() {
		// A hue shift of 120 turns pure red into pure green; grey has no hue and stays 0x888888.
		assertEquals(0x00ff00, px(new HslModifyFilter(120).process(image(2, 2, Color.RED)), 0, 0));
		assertEquals(Color.rgb(255, 149, 0) & 0xffffff, px(new HslModifyFilter(35).process(image(2, 2, Color.RED)), 0, 0));
		assertEquals(0x888888, px(new HslModifyFilter(35).process(image(2, 2, Color.GRAY)), 0, 0));

		int grey = px(new YCBCrLinearFilter(new YCBCrLinearFilter.Range(-0.4f, 0.6f)).process(image(2, 2, Color.GRAY)), 0, 0);
		// The range -0.4 to 0.6 pushes grey toward red and away from green while blue stays; -0.5
		// to 0.5 leaves colours almost as they are.
		assertTrue(Color.red(grey) > 0x88 + 30 && Color.green(grey) < 0x88 - 15 && Math.abs(Color.blue(grey) - 0x88) <= 1);
		int c = Color.rgb(30, 128, 200);
		int same = px(new YCBCrLinearFilter(new YCBCrLinearFilter.Range(-0.5f, 0.5f)).process(image(2, 2, c)), 0, 0);
		assertTrue(Math.abs(Color.red(same) - 30) <= 1 && Math.abs(Color.green(same) - 128) <= 1);

		// Columns cycle red, green, blue: column 5 is 5 mod 3 = 2, so blue, with the other
		// channels at 0x66.
		Image tv = new VideoFilter(3).process(image(6, 2, Color.WHITE));
		assertEquals(0xff6666, px(tv, 0, 0));
		assertEquals(0x66ff66, px(tv, 1, 1));
		assertEquals(0x6666ff, px(tv, 5, 0));
	}

	@Test
	public void reflectionGlowAndFlareWorkWhereNamed() {
		Bitmap b = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 4; x++)
				b.setPixel(x, y, Color.rgb(x * 40, y * 40, 200));
		Image water = new ReflectionFilter(false).process(new Image(b));
		assertEquals(Color.rgb(60, 0, 150) & 0xffffff, px(water, 2, 5));// row 0, darker
		assertEquals(Color.rgb(80, 40, 200) & 0xffffff, px(water, 2, 1));
		Image mirror = new ReflectionFilter(true).process(new Image(b));
		assertEquals(Color.rgb(0, 90, 150) & 0xffffff, px(mirror, 3, 3));

		// With w = 21 the black half is columns 0 to 9, and column 9 must pick up light from the
		// white side.
		Image glow = new SoftGlowFilter(2, 0f, 0f).process(image(21, 5, Color.BLACK, Color.WHITE));
		assertEquals(0x000000, px(glow, 0, 2));
		assertEquals(0xffffff, px(glow, 15, 2));
		assertTrue(lum(px(glow, 9, 2)) > 20);// light spills over the border

		Image flare = new LensFlareFilter().process(image(40, 40, Color.rgb(40, 40, 60)));
		// Bright near (10, 10) and dark at the top-right corner.
		assertTrue(lum(px(flare, 10, 10)) > 230);
		assertTrue(lum(px(flare, 39, 0)) < 80);
		// Every third pixel is sampled, and none may fall below 42, the base colour's own
		// luminance.
		for (int x = 0; x < 40; x += 3)
			for (int y = 0; y < 40; y += 3)
				assertFalse(lum(px(flare, x, y)) < 42);// never darker
	}
}
