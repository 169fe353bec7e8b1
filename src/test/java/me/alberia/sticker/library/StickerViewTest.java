package me.alberia.sticker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;

	static boolean touch(StickerView v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static boolean tap(StickerView v, float x, float y) {
		boolean taken = touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		return taken;
	}

	@Test
	public void handlesScaleTurnFlipAndDelete() {
		StickerView v = new StickerView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 300, 300);
		// 60x40: left half red with a green top-left quarter, right half blue; centre (130, 120)
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLUE);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(RED);
		c.drawRect(0, 0, 30, 40, p);
		p.setColor(GREEN);
		c.drawRect(0, 0, 30, 20, p);
		v.setWaterMark(b, 100, 100);
		final boolean[] deleted = { false };
		v.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
			@Override
			public void onDelete() {
				deleted[0] = true;
			}
		});
		// the control handle (bottom-right) dragged from (160, 140) to (90, 180): twice the size, a quarter turn clockwise
		touch(v, MotionEvent.ACTION_DOWN, 160, 140);
		touch(v, MotionEvent.ACTION_MOVE, 120, 170);
		touch(v, MotionEvent.ACTION_MOVE, 90, 180);
		touch(v, MotionEvent.ACTION_UP, 90, 180);
		v.setIsLastOpera(false);
		Bitmap layer = v.getBitmap();
		assertEquals(300, layer.getWidth());
		assertEquals(GREEN, layer.getPixel(150, 90));
		assertEquals(RED, layer.getPixel(110, 90));
		assertEquals(BLUE, layer.getPixel(130, 150));
		assertEquals(0, layer.getPixel(175, 120));
		// handles hidden: a tap on the sticker shows them again
		assertEquals(0, layer.getPixel(180, 52));
		assertTrue(tap(v, 130, 120));
		assertTrue(v.getBitmap().getPixel(180, 52) != 0);
		// top-right handle (now at 170, 180) flips left-right, bottom-left (90, 60) top-bottom
		tap(v, 170, 180);
		assertEquals(GREEN, v.getBitmap().getPixel(150, 150));
		tap(v, 90, 60);
		assertEquals(GREEN, v.getBitmap().getPixel(110, 150));
		// a touch beside the sticker is left to the layers below and hides the handles
		assertFalse(tap(v, 10, 10));
		assertEquals(0, v.getBitmap().getPixel(180, 52));
		// the delete handle (top-left, now at 170, 60) empties the layer
		tap(v, 130, 120);
		tap(v, 170, 60);
		assertTrue(deleted[0]);
		assertEquals(0, v.getBitmap().getPixel(130, 120));
	}
}
