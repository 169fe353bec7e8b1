package com.galtato.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.providers.media.MediaProvider;
import com.galtato.ImageStudio.R;
import com.galtato.bean.Select_More_Info;
import com.galtato.main.MainActivity;
import com.galtato.main.SelectFolder_Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Studio_pinTest {
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;
	static final int PINK = 0xffe06699, SKY = 0xff3d85c6;

	@Before
	public void setUp() {
		new StudioTest().setUp();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Writes a one-colour PNG on external storage and gives its path. */
	static String picture(String name, int w, int h, int color) throws Exception {
		File d = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		d.mkdirs();
		File f = new File(d, name);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Home's pin opens the folder screen (select_type 2); its next opens Studio_pin with the picks. */
	static Studio_pin openPin(String... paths) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.pin).performClick();
		SelectFolder_Views folders = Robolectric.buildActivity(SelectFolder_Views.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		for (String p : paths) {
			Select_More_Info.AddOrDelItem(p);
		}
		folders.findViewById(R.id.folder_next).performClick();
		Studio_pin pin = Robolectric.buildActivity(Studio_pin.class,
				shadowOf(folders).getNextStartedActivity()).setup().get();
		idle();
		return pin;
	}

	static View template(Activity a) {
		return ((FrameLayout) a.findViewById(R.id.frame)).getChildAt(1);
	}

	static PinImageView slot(Activity a, int id) {
		return (PinImageView) template(a).findViewById(id);
	}

	static int bgColour(View layer) {
		return ((BitmapDrawable) layer.getBackground()).getBitmap().getPixel(0, 0);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger held still on the slot until the long press fires. */
	static void longPress(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	static void drop(View on, View dragged) {
		on.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 5, 5, 0, 0, 0, dragged, null, null, null, null,
				false));
	}

	/** Clicks save and gives the newest pin*.png written under ImageStudio. */
	static File save(Activity a) {
		a.findViewById(R.id.savePic).performClick();
		idle();
		File newest = null;
		File[] files = new File(Environment.getExternalStorageDirectory(), "ImageStudio").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().matches("pin\\d+\\.png") && (newest == null || f.lastModified() >= newest.lastModified())) {
					newest = f;
				}
			}
		}
		return newest;
	}

	static int px(Activity a, int dip) {
		return Math.round(dip * a.getResources().getDisplayMetrics().density);
	}

	/** Starts the free puzzle that the last screen opened and gives it focus, which lays out its stickers. */
	static Studio_pin_free openFree(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(Studio_pin_free.class.getName(), i.getComponent().getClassName());
		ActivityController<Studio_pin_free> c = Robolectric.buildActivity(Studio_pin_free.class, i).setup();
		idle();
		c.windowFocusChanged(true);
		idle();
		return c.get();
	}

	/** Draws the window once, as the screen does before the user can press save. */
	static void shown(Activity a) {
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A second finger coming down on the slot. */
	static MotionEvent secondFinger() {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pp[1].id = 1;
		pc[0].x = pc[0].y = 5;
		pc[1].x = pc[1].y = 20;
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The view sits at (x, y) of its template. */
	static void at(View v, int x, int y) {
		assertEquals(x, v.getLeft());
		assertEquals(y, v.getTop());
	}

	@Test
	public void templatePuzzleOfTwoPictures() throws Exception {
		Studio_pin pin = openPin(picture("a.png", 120, 90, RED), picture("b.png", 90, 120, GREEN));
		FrameLayout frame = (FrameLayout) pin.findViewById(R.id.frame);
		assertEquals(2, frame.getChildCount());
		assertEquals(0, frame.getChildAt(0).getId());
		assertEquals(WHITE, bgColour(frame.getChildAt(0)));
		assertEquals(Studio_pin.Mode_Id.MODE2_1, template(pin).getId());
		assertEquals(RED, slot(pin, R.id.img_pin_top).getImageBitmap().getPixel(0, 0));
		assertEquals(GREEN, slot(pin, R.id.img_pin_bottom).getImageBitmap().getPixel(0, 0));

		// Templates: the built-in icon and one per folder of assets/pin_mode_2; icon 1 is the second layout
		ViewGroup bar = (ViewGroup) pin.findViewById(R.id.selection);
		assertEquals(2, bar.getChildCount());
		bar.getChildAt(1).performClick();
		idle();
		assertEquals(Studio_pin.Mode_Id.MODE2_2, template(pin).getId());
		assertEquals(RED, slot(pin, R.id.img_pin_top).getImageBitmap().getPixel(0, 0));

		pin.findViewById(R.id.pin_bg).performClick();
		assertEquals(5, bar.getChildCount());
		bar.getChildAt(3).performClick();
		assertEquals(PINK, bgColour(frame.getChildAt(0)));

		// Long press on the top picture, drop on the bottom one: they swap
		PinImageView top = slot(pin, R.id.img_pin_top), bottom = slot(pin, R.id.img_pin_bottom);
		longPress(top);
		drop(bottom, top);
		assertEquals(GREEN, top.getImageBitmap().getPixel(0, 0));
		assertEquals(RED, bottom.getImageBitmap().getPixel(0, 0));

		File out = save(pin);
		assertNotNull(out);
		assertEquals(pin.getString(R.string.toast_save_as) + out.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(pin.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
		assertEquals(frame.getWidth(), saved.getWidth());
		assertEquals(frame.getHeight(), saved.getHeight());
		// The green 90x120 picture now on top at 10dp, the red one 8dp under it
		int m = px(pin, 10);
		assertEquals(GREEN, saved.getPixel(m + 2, m + 2));
		assertEquals(GREEN, saved.getPixel(m + 88, m + 118));
		assertEquals(PINK, saved.getPixel(m + 92, m + 2));
		assertEquals(RED, saved.getPixel(m + 2, 120 + px(pin, 18) + 2));
		assertEquals(PINK, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
	}

	@Test
	public void freePuzzleOfThreePictures() throws Exception {
		Studio_pin pin = openPin(picture("a.png", 120, 90, RED), picture("b.png", 90, 120, GREEN),
				picture("c.png", 100, 100, BLUE));
		pin.findViewById(R.id.pin_free).performClick();
		assertTrue(pin.isFinishing());
		Studio_pin_free free = openFree(pin);
		FrameLayout frame = (FrameLayout) free.findViewById(R.id.pin_free);
		assertEquals(4, frame.getChildCount());

		ViewGroup bar = (ViewGroup) free.findViewById(R.id.pin_free_bg_layout);
		assertEquals(5, bar.getChildCount());
		bar.getChildAt(1).performClick();
		assertEquals(SKY, bgColour(frame.getChildAt(0)));

		// The code places each sticker by the display width: red 40dp left of the middle, green 40dp
		// right, blue 40dp lower
		int w = free.getResources().getDisplayMetrics().widthPixels, d = px(free, 40);
		int redX = (w - 120) / 2 - d, redY = (w - 90) / 2;
		int blueX = (w - 100) / 2, blueY = (w - 100) / 2 + d;
		// Blue is on top: its delete handle sits on its top-left corner
		touch(frame, MotionEvent.ACTION_DOWN, blueX, blueY);
		assertEquals(3, frame.getChildCount());
		// Drag the red one down by 20 from its middle
		touch(frame, MotionEvent.ACTION_DOWN, redX + 60, redY + 45);
		touch(frame, MotionEvent.ACTION_MOVE, redX + 60, redY + 65);
		touch(frame, MotionEvent.ACTION_UP, redX + 60, redY + 65);
		idle();
		shown(free);

		File out = save(free);
		assertNotNull(out);
		assertEquals(free.getString(R.string.toast_save_as) + out.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(free.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
		assertEquals(SKY, saved.getPixel(2, 2));
		// No handles in the file, the red sticker where it was dragged, the deleted one gone
		assertEquals(RED, saved.getPixel(redX + 1, redY + 21));
		assertEquals(SKY, saved.getPixel(redX + 1, redY + 17));
		assertEquals(GREEN, saved.getPixel((w - 90) / 2 + d + 45, (w - 120) / 2 + 2));
		assertEquals(SKY, saved.getPixel(blueX + 20, blueY + 95));
	}

	@Test
	public void cancelAndBackLeaveTheFreePuzzleForTheTemplateOne() throws Exception {
		Studio_pin pin = openPin(picture("a.png", 60, 40, RED), picture("b.png", 60, 40, GREEN));
		pin.findViewById(R.id.pin_free).performClick();
		Studio_pin_free free = openFree(pin);
		free.findViewById(R.id.caceleditPic).performClick();
		assertTrue(free.isFinishing());
		Intent back = shadowOf(free).getNextStartedActivity();
		assertEquals(Studio_pin.class.getName(), back.getComponent().getClassName());
		// The template screen opens again on the same picks
		Studio_pin again = Robolectric.buildActivity(Studio_pin.class, back).setup().get();
		assertEquals(Studio_pin.Mode_Id.MODE2_1, template(again).getId());
		assertEquals(RED, slot(again, R.id.img_pin_top).getImageBitmap().getPixel(0, 0));

		again.findViewById(R.id.pin_free).performClick();
		free = openFree(again);
		free.onBackPressed();
		assertTrue(free.isFinishing());
		assertEquals(Studio_pin.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLongPressStartsASwapOnlyFromAStillFinger() throws Exception {
		Studio_pin pin = openPin(picture("a.png", 60, 40, RED), picture("b.png", 60, 40, GREEN));
		PinImageView top = slot(pin, R.id.img_pin_top), bottom = slot(pin, R.id.img_pin_bottom);
		// A finger that wandered (2) or a second finger (3): the long press starts nothing
		touch(top, MotionEvent.ACTION_DOWN, 5, 5);
		touch(top, MotionEvent.ACTION_MOVE, 40, 30);
		assertEquals(2, top.getStatus());
		assertFalse(top.performLongClick());
		assertEquals(2, top.getStatus());
		touch(top, MotionEvent.ACTION_DOWN, 5, 5);
		top.dispatchTouchEvent(secondFinger());
		assertEquals(3, top.getStatus());
		assertFalse(top.performLongClick());
		assertEquals(3, top.getStatus());

		// A still finger: the long press starts the drag
		longPress(top);
		assertEquals(1, top.getStatus());
		// Dropped on itself nothing changes; on the other slot picture and tag swap
		drop(top, top);
		assertEquals(RED, top.getImageBitmap().getPixel(0, 0));
		drop(bottom, top);
		assertEquals(GREEN, top.getImageBitmap().getPixel(0, 0));
		assertEquals(RED, bottom.getImageBitmap().getPixel(0, 0));
		assertSame(top.getImageBitmap(), top.getTag());
		assertSame(bottom.getImageBitmap(), bottom.getTag());
		// A later swap starts from the picture each slot now shows
		longPress(bottom);
		drop(top, bottom);
		assertEquals(RED, top.getImageBitmap().getPixel(0, 0));
	}

	@Test
	public void threePicturesKeepToTheTemplatesAndTheSaveRules() throws Exception {
		Studio_pin pin = openPin(picture("a.png", 120, 90, RED), picture("b.png", 90, 120, GREEN),
				picture("c.png", 100, 100, BLUE));
		int m = px(pin, 10), g = px(pin, 18);
		assertEquals(Studio_pin.Mode_Id.MODE3_1, template(pin).getId());
		Bitmap one = slot(pin, R.id.img_pin_left_top).getImageBitmap();
		Bitmap two = slot(pin, R.id.img_pin_left_bottom).getImageBitmap();
		Bitmap three = slot(pin, R.id.img_pin_right).getImageBitmap();
		assertEquals(BLUE, three.getPixel(0, 0));
		// On screen the slots sit where savePic draws them
		at(slot(pin, R.id.img_pin_left_top), m, m);
		at(slot(pin, R.id.img_pin_left_bottom), m, 90 + g);
		at(slot(pin, R.id.img_pin_right), 120 + g, m);

		// Switching templates keeps the same pictures
		ViewGroup bar = (ViewGroup) pin.findViewById(R.id.selection);
		bar.getChildAt(1).performClick();
		idle();
		assertEquals(Studio_pin.Mode_Id.MODE3_2, template(pin).getId());
		assertEquals(2, ((FrameLayout) pin.findViewById(R.id.frame)).getChildCount());
		assertSame(one, slot(pin, R.id.img_pin_top).getImageBitmap());
		assertSame(two, slot(pin, R.id.img_pin_left_bottom).getImageBitmap());
		assertSame(three, slot(pin, R.id.img_pin_right_bottom).getImageBitmap());
		at(slot(pin, R.id.img_pin_left_bottom), m, 90 + g);
		at(slot(pin, R.id.img_pin_right_bottom), 90 + g, 90 + g);
		bar.getChildAt(0).performClick();
		idle();
		assertEquals(Studio_pin.Mode_Id.MODE3_1, template(pin).getId());
		assertSame(three, slot(pin, R.id.img_pin_right).getImageBitmap());

		// A file where the ImageStudio folder should be: the save fails, says so, and the screen stays
		File block = new File(Environment.getExternalStorageDirectory(), "ImageStudio");
		assertTrue(block.createNewFile());
		assertNull(save(pin));
		assertEquals(pin.getString(R.string.toast_save_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(pin.isFinishing());
		block.delete();

		Bitmap saved = BitmapFactory.decodeFile(save(pin).getAbsolutePath());
		assertTrue(pin.isFinishing());
		assertEquals(RED, saved.getPixel(m + 1, m + 1));
		assertEquals(RED, saved.getPixel(m + 119, m + 89));
		assertEquals(GREEN, saved.getPixel(m + 1, 90 + g + 1));
		assertEquals(BLUE, saved.getPixel(120 + g + 1, m + 1));
		assertEquals(WHITE, saved.getPixel(120 + g + 1, m + 101));
	}
}
