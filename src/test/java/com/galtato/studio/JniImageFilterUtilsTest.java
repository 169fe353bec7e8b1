/*
 * Checks the image filters of JniImageFilterUtils on 9×7 pixel arrays of ARGB ints, indexed y·W +
 * x. pic(false) gives a gradient in which alpha, red and green vary with x and y. pic(true) gives
 * a sharp dark and light step, and flat fills one colour. Some tests check general properties,
 * such as inversion undoing itself, grey output and unchanged alpha. Others check exact colours
 * for chosen inputs.
 */
package com.galtato.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniImageFilterUtilsTest {
	/**
	 * W / 2 = 4, so in the step picture columns 0–3 are dark and columns 4–8 are light.
	 */
	static final int W = 9, H = 7;
	final JniImageFilterUtils jni = new JniImageFilterUtils();

	/** Pixels from a colour function of x and y, row by row. */
	static int[] pic(boolean step) {
		int[] p = new int[W * H];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				p[y * W + x] = step ? (x < W / 2 ? 0xff202020 : 0xffa0a0a0) : Color.argb(200 + x, x * 25, y * 30, 90);
		return p;
	}

	static int[] flat(int c) {
		int[] p = new int[W * H];
		java.util.Arrays.fill(p, c);
		return p;
	}

	@Test
	public void invertTwiceGivesThePictureBackAndAlphaStays() {
		int[] p = pic(false);
		int[] inv = jni.InvertFilter(p, W, H);
		assertEquals(W * H, inv.length);
		// Inversion takes each colour channel from 255 and keeps alpha 203.
		assertEquals(Color.argb(203, 255 - 75, 255 - 60, 255 - 90), inv[2 * W + 3]);
		assertArrayEquals(p, jni.InvertFilter(inv, W, H));
	}

	@Test
	public void blackWhiteAndNostalgiaTone() {
		int[] p = pic(false);
		int[] bw = jni.BlackWhiteFilter(p, W, H);
		for (int i = 0; i < p.length; i++) {
			assertTrue(Color.red(bw[i]) == Color.green(bw[i]) && Color.green(bw[i]) == Color.blue(bw[i]));
			assertEquals(Color.alpha(p[i]), Color.alpha(bw[i]));
		}
		assertEquals(Color.rgb(149, 149, 149), jni.BlackWhiteFilter(flat(0xff00ff00), W, H)[0]);
		int old = jni.Nostalgia(flat(0xff808080), W, H)[5];
		assertTrue(Color.red(old) > Color.green(old) && Color.green(old) > Color.blue(old));
		// For this pair, Nostalgia must give the same colour for pure green as for the grey 0x95
		// that BlackWhiteFilter makes from it.
		assertEquals(jni.Nostalgia(flat(0xff00ff00), W, H)[0], jni.Nostalgia(flat(0xff959595), W, H)[0]);
	}

	@Test
	public void featherFadesOnlyTheEdges() {
		int c = 0xff3060a0;
		int[] f = jni.FeatherFilter(flat(c), W, H);
		// The centre pixel, row 3 column 4, keeps its colour, while both corners turn white.
		assertEquals(c, f[(H / 2) * W + W / 2]);
		assertEquals(Color.WHITE, f[0]);
		assertEquals(Color.WHITE, f[W * H - 1]);
		// Three columns right of the centre is column 7, near the edge, so its red lies between
		// the original and white.
		int near = f[(H / 2) * W + W / 2 + 3];
		assertTrue(Color.red(near) > 0x30 && Color.red(near) < 0xff);// half way between
	}

	@Test
	public void moltenGlowsByBrightness() {
		assertEquals(Color.BLACK, jni.MoltenFilter(flat(Color.BLACK), W, H)[0]);
		assertEquals(Color.WHITE, jni.MoltenFilter(flat(Color.WHITE), W, H)[0]);
		assertEquals(0xffff0000, jni.MoltenFilter(flat(0xff555555), W, H)[0]);// red hot
		assertEquals(0xffff7e00, jni.MoltenFilter(flat(0xff7f7f7f), W, H)[0]);// orange
		// The alpha 0x80 survives Molten unchanged while the colour becomes red.
		assertEquals(0x80ff0000, jni.MoltenFilter(flat(0x80555555), W, H)[0]);
	}

	@Test
	public void comicFlattensColoursAndInksEdges() {
		int[] c = jni.ComicFilter(pic(true), W, H);
		// Row 3, column 1 lies inside the dark area.
		assertEquals(0xff000000, c[3 * W + 1]);// dark flat area: lowest level
		assertEquals(0xffaaaaaa, c[3 * W + 7]);// light flat area: level 170
		// Column 4 is the first light column, right at the step, so it counts as an edge.
		assertEquals(0xff000000, c[3 * W + 4]);// the step is inked black
		int[] soft = jni.ComicFilter(flat(0xff50a0f0), W, H);
		// A flat picture has no edges; here each channel lands on a multiple of 0x55: 0x50 → 0x55,
		// 0xa0 → 0xaa and 0xf0 → 0xff.
		assertEquals(0xff55aaff, soft[3 * W + 4]);
	}
}
