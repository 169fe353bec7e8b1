/*
 * Robolectric tests that open each editor from a fresh Studio on the shared 121x81 picture, work
 * it with clicks, synthetic touches and drags, press save, and check pixels of the working copy
 * "myImage" it writes back and that the editor finishes. Picture points go through fit and stroke
 * into view coordinates, and drag turns them into a DOWN, eight MOVEs and an UP. frames steps the
 * main looper and redraws the window so real view animations advance before the flip and turn
 * checks read the shown bitmap.
 */
package com.galtato.studio;

import static com.galtato.studio.StudioTest.BLUE;
import static com.galtato.studio.StudioTest.GREEN;
import static com.galtato.studio.StudioTest.H;
import static com.galtato.studio.StudioTest.RED;
import static com.galtato.studio.StudioTest.W;
import static com.galtato.studio.StudioTest.editor;
import static com.galtato.studio.StudioTest.idle;
import static com.galtato.studio.StudioTest.shown;
import static com.galtato.studio.StudioTest.working;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtato.ImageStudio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudioEditorsTest {

	@Before
	public void setUp() {
		// Reuses StudioTest's setup so AsyncTask work runs inline on the calling thread; the new
		// StudioTest instance exists only to run that method.
		new StudioTest().setUp();
		// 动画按真实的逐帧绘制推进
		ShadowView.setUseRealViewAnimations(true);
	}

	/** Lets the screen draw frames for ms milliseconds, as a display would. */
	static void frames(Activity a, int ms) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// One frame per 20 ms of simulated time: 100 ms gives frames at t = 0, 20, 40, 60 and 80,
		// five in all.
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// the frame time a display's draw pass gives the views
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
					SystemClock.uptimeMillis());
			// With real view animations on, an animation takes its next step while its view draws,
			// so skipping this draw would leave it frozen.
			root.draw(new Canvas(screen));
		}
	}

	static boolean touch(View v, int action, float x, float y) {
		// Down time and event time are both now, with a single pointer and no meta state; the
		// result says whether the view consumed the event.
		long t = SystemClock.uptimeMillis();
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Eight evenly spaced moves whose last lands exactly on the end point: from x 0 to 80 they
		// pass 10, 20, ..., 80.
		for (int i = 1; i <= 8; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** A drag between two points of the W x H picture that v shows fitted and centred. */
	static void stroke(View v, float x0, float y0, float x1, float y1) {
		float[] f = fit(v, W, H);
		drag(v, f[1] + x0 * f[0], f[2] + y0 * f[0], f[1] + x1 * f[0], f[2] + y1 * f[0]);
	}

	/** Scale and left/top of a picture shown fitted and centred in v. */
	static float[] fit(View v, int w, int h) {
		// The smaller ratio keeps the whole picture inside v, and the offsets split the leftover
		// space evenly. For a 242x200 view and the 121x81 picture, s = min(2, 2.47) = 2, left = 0
		// and top = (200 - 162) / 2 = 19.
		float s = Math.min((float) v.getWidth() / w, (float) v.getHeight() / h);
		return new float[] { s, (v.getWidth() - w * s) / 2, (v.getHeight() - h * s) / 2 };
	}

	@Test
	public void mosaicPaintsTheChosenEffectErasesAndClears() throws Exception {
		Studio_masaike m = editor(R.id.masaike, Studio_masaike.class);
		View content = m.findViewById(R.id.iv_content);
		// a blur stroke down the middle, then clear (its icon spins) takes it away
		m.findViewById(R.id.effect_blur).performClick();
		stroke(content, 60, 2, 60, 78);
		m.findViewById(R.id.bt_clear).performClick();
		assertNotNull(m.findViewById(R.id.bt_clear).getAnimation());
		m.findViewById(R.id.effect_grid).performClick();
		// grid stroke along row 40 (width 10 by default)
		stroke(content, 2, 40, 118, 40);
		// the grey colour: wide along row 20, narrow along row 60
		m.findViewById(R.id.effect_color).performClick();
		m.findViewById(R.id.big).performClick();
		stroke(content, 2, 20.5f, 118, 20.5f);
		m.findViewById(R.id.small).performClick();
		stroke(content, 2, 60.5f, 118, 60.5f);
		// erase the left part of row 40
		m.findViewById(R.id.bt_erase).performClick();
		stroke(content, 2, 40, 30, 40);
		m.findViewById(R.id.savePic).performClick();
		idle();
		Bitmap out = working(m);
		int grid = out.getPixel(56, 40);
		assertTrue(Color.red(grid) > 0 && Color.blue(grid) > 0);
		// The pixel at 56 was red in the picture, so the blue in it comes from the grid stroke,
		// and the pixel at 50 shares its colour as part of one uniform block.
		assertEquals(grid, out.getPixel(50, 40));
		assertEquals(RED, out.getPixel(20, 40));
		// The wide grey stroke along row 20 still covers row 23, while the narrow one along row 60
		// covers row 60 but leaves row 62 blue.
		assertEquals(0xFF4D4D4D, out.getPixel(90, 23));
		assertEquals(0xFF4D4D4D, out.getPixel(90, 60));
		assertEquals(BLUE, out.getPixel(90, 62));
		// The cleared blur ran down column 60, the red/blue boundary, so red at 59 and blue at 60
		// mean the original edge came back untouched.
		assertEquals(RED, out.getPixel(59, 70));
		assertEquals(BLUE, out.getPixel(60, 70));
		assertTrue(m.isFinishing());
	}

	@Test
	public void framesLieOverTheWholePictureAndReplaceEachOther() throws Exception {
		Studio_biankuang b = editor(R.id.biankuang, Studio_biankuang.class);
		ImageView view = (ImageView) b.findViewById(R.id.biankuang_image_view);
		Bitmap frame1 = BitmapFactory.decodeResource(b.getResources(), R.drawable.border01);
		Bitmap frame20 = BitmapFactory.decodeResource(b.getResources(), R.drawable.border1171);
		assertNotNull(frame1.getNinePatchChunk());
		b.findViewById(R.id.l1).performClick();
		Bitmap shown = shown(view);
		// The frame's own top-left pixel appears at both opposite corners of the shown bitmap, so
		// it spans the whole picture, and the green square at 8, 8 shows its inside stays clear.
		assertEquals(frame1.getPixel(0, 0), shown.getPixel(0, 0));
		assertEquals(frame1.getPixel(0, 0), shown.getPixel(W - 1, H - 1));
		assertEquals(GREEN, shown.getPixel(8, 8));
		b.findViewById(R.id.l20).performClick();
		b.findViewById(R.id.savePic).performClick();
		idle();
		Bitmap out = working(b);
		// The two frames differ at their corner, so the next checks can only pass if the second
		// frame is the one in the saved picture.
		assertNotEquals(frame1.getPixel(0, 0), frame20.getPixel(0, 0));
		assertEquals(frame20.getPixel(0, 0), out.getPixel(W - 1, 0));
		assertEquals(frame20.getPixel(0, 0), out.getPixel(3, H / 2));
		assertEquals(RED, out.getPixel(20, H / 2));
		assertEquals(BLUE, out.getPixel(W - 20, H / 2));
		assertTrue(b.isFinishing());
	}

	@Test
	public void stickersAreAddedMovedDeletedAndDrawnIn() throws Exception {
		Studio_tiezhi t = editor(R.id.tiezhi, Studio_tiezhi.class);
		ViewGroup bar = (ViewGroup) t.findViewById(R.id.tiezhi_layout);
		ViewGroup frame = (ViewGroup) t.findViewById(R.id.tiezhi_img_layout);
		assertEquals(t.getAssets().list("tzRes").length, bar.getChildCount());
		bar.getChildAt(0).performClick();
		bar.getChildAt(0).performClick();
		idle();
		assertEquals(2, frame.getChildCount());
		Bitmap img = shown((ImageView) t.findViewById(R.id.tiezhi_img));
		Bitmap src = BitmapFactory.decodeStream(t.getAssets().open("tzRes/" + t.getAssets().list("tzRes")[0] + "/src.png"));
		// A new sticker starts centred on the shown image, so its top-left corner is half the size
		// difference in: a 121-wide image and a 60-wide sticker give left = 30.5.
		float left = (img.getWidth() - src.getWidth()) / 2f, top = (img.getHeight() - src.getHeight()) / 2f;
		// the delete handle sits on the top-left corner
		touch(frame, MotionEvent.ACTION_DOWN, left, top);
		touch(frame, MotionEvent.ACTION_UP, left, top);
		assertEquals(1, frame.getChildCount());
		bar.getChildAt(0).performClick();
		idle();
		assertEquals(2, frame.getChildCount());
		// The drag starts on sticker point (48, 8) and moves it by (-40, -20), so that point
		// should end at (left + 8, top - 12).
		drag(frame, left + 48, top + 8, left + 8, top - 12);
		t.findViewById(R.id.savePic).performClick();
		idle();
		Bitmap out = working(t);
		assertEquals(img.getWidth(), out.getWidth());
		assertEquals(src.getPixel(48, 8), out.getPixel(Math.round(left + 8), Math.round(top - 12)));
		// the handles are not drawn in
		assertEquals(img.getPixel(Math.round(left - 48), Math.round(top - 28)),
				out.getPixel(Math.round(left - 48), Math.round(top - 28)));
		assertEquals(img.getPixel(5, 5), out.getPixel(5, 5));
		assertTrue(t.isFinishing());
	}

	@Test
	public void moveFlipsAndTurnsAfterItsAnimation() throws Exception {
		Studio_move move = editor(R.id.move, Studio_move.class);
		ImageView zoom = (ImageView) move.findViewById(R.id.zoom_image_view);
		move.findViewById(R.id.l1).performClick();
		// 100 ms lands inside the first animation, so the next press arrives while it still runs.
		frames(move, 100);
		// a press during the animation is ignored
		move.findViewById(R.id.l2).performClick();
		// 600 ms more lets the first animation end, so only its flip is in the bitmap.
		frames(move, 600);
		Bitmap b = shown(zoom);
		// After l1 the picture is mirrored left to right: green near the top-right, blue on the
		// left.
		assertEquals(GREEN, b.getPixel(W - 5, 5));
		assertEquals(BLUE, b.getPixel(0, H - 1));
		move.findViewById(R.id.l2).performClick();
		frames(move, 700);
		assertEquals(GREEN, shown(zoom).getPixel(W - 5, H - 5));
		// counter-clockwise: (x, y) goes to (y, W-1-x)
		move.findViewById(R.id.l3).performClick();
		frames(move, 700);
		b = shown(zoom);
		assertEquals(H, b.getWidth());
		assertEquals(W, b.getHeight());
		assertEquals(RED, b.getPixel(0, 0));
		assertEquals(GREEN, b.getPixel(H - 5, 4));
		assertEquals(BLUE, b.getPixel(0, W - 1));
		assertEquals(BLUE, b.getPixel(H - 1, W - 1));
		// clockwise turns it back
		move.findViewById(R.id.l4).performClick();
		frames(move, 700);
		b = shown(zoom);
		assertEquals(W, b.getWidth());
		// These are the corners seen after the two mirrors, so l3 followed by l4 left the picture
		// as it was.
		assertEquals(BLUE, b.getPixel(0, 0));
		assertEquals(RED, b.getPixel(W - 1, 0));
		assertEquals(BLUE, b.getPixel(0, H - 1));
		assertEquals(GREEN, b.getPixel(W - 1, H - 1));
		move.findViewById(R.id.savePic).performClick();
		idle();
		assertEquals(GREEN, working(move).getPixel(W - 5, H - 5));
		assertTrue(move.isFinishing());
	}

	@Test
	public void cropKeepsExactlyTheWindow() throws Exception {
		Studio_caijian c = editor(R.id.caijian, Studio_caijian.class);
		View crop = c.findViewById(R.id.caijian_view);
		// the window starts 10% in: x 12.1..108.9, y 8.1..72.9; moving it stops at the top
		stroke(crop, 60.5f, 40.5f, 50.5f, 30.5f);
		// now x 2.1..98.9, y 0..64.8; the left edge stops at the side, the corner goes out 5, 4
		stroke(crop, 2.1f, 32.4f, -48, 32.4f);
		stroke(crop, 98.9f, 64.8f, 103.9f, 68.8f);
		c.findViewById(R.id.savePic).performClick();
		idle();
		Bitmap out = working(c);
		// window: x 0..103.9, y 0..68.8
		assertEquals(104, out.getWidth());
		assertEquals(69, out.getHeight());
		// The window's left and top are 0, so the green square and the red/blue edge at x 60 keep
		// their picture positions.
		assertEquals(GREEN, out.getPixel(0, 0));
		assertEquals(RED, out.getPixel(59, 30));
		assertEquals(BLUE, out.getPixel(60, 30));
		assertTrue(c.isFinishing());
	}
}
