/*
 * Walks the picture-choosing flow under Robolectric: a home button opens SelectFolder_Views, a
 * folder row opens SelectPic_Views, and each screen is built from the intent the one before
 * started. folderTapped keeps the folder screen's controller and activity in fields, so tests can
 * resume it later or check that it finishes. The enter_studio button picks one picture for Studio.
 * The pin button collects two or three pictures in the static Select_More_Info list, shows them as
 * a strip on the folder screen and opens Studio_pin. The tests also cover a folder deleted before
 * its grid opens and a file that cannot be decoded.
 */
package com.galtato.main;

import static com.galtato.main.MainActivityTest.home;
import static com.galtato.main.MainActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.galtato.ImageStudio.R;
import com.galtato.bean.Select_More_Info;
import com.galtato.studio.Studio;
import com.galtato.studio.Studio_pin;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	/**
	 * Set by folderTapped, so a test can pause and resume the folder screen after the grid closes.
	 */
	private ActivityController<SelectFolder_Views> folderScreen;
	private SelectFolder_Views folders;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Home button -> folder list -> the folder named -> its picture grid. */
	private SelectPic_Views openFolder(int button, String name) throws Exception {
		// Builds the grid from the intent the folder row started.
		SelectPic_Views pics = Robolectric.buildActivity(SelectPic_Views.class, folderTapped(button, name)).setup().get();
		// 等图片加载器的回调
		for (int i = 0; i < 20; i++) {
			// Pumps the looper for a fixed 400 ms instead of waiting on a condition, so late
			// loader callbacks can be missed.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pics;
	}

	/** Home button -> folder list -> a tap on the folder named; gives the intent that opens its grid. */
	private Intent folderTapped(int button, String name) throws Exception {
		// home() waits for the scan, so the folder list has data before the button is pressed.
		MainActivity home = home();
		home.findViewById(button).performClick();
		folderScreen = Robolectric.buildActivity(SelectFolder_Views.class,
				shadowOf(home).getNextStartedActivity()).setup();
		folders = folderScreen.get();
		ListView list = (ListView) folders.findViewById(R.id.folders);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter. Every row whose name equals the one given is
			// clicked; if none matches, nothing is started and null comes back.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.folder_name)).getText().equals(name)) {
				row.performClick();
			}
		}
		return shadowOf(folders).getNextStartedActivity();
	}

	private View cell(SelectPic_Views pics, String name) {
		GridView grid = (GridView) pics.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A cell's tag is its picture path; matching on "/" plus the name keeps "a.png" from
			// matching a path ending in "ba.png".
			if (((String) grid.getChildAt(i).getTag()).endsWith("/" + name)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in the grid");
	}

	@Test
	public void openOnePictureInStudio() throws Exception {
		String a = picture("DCIM/Camera", "a.png", Color.RED);
		picture("Trips", "t.png", Color.GREEN);
		SelectPic_Views pics = openFolder(R.id.enter_studio, "Camera");
		assertEquals(1, ((GridView) pics.findViewById(R.id.gridview)).getChildCount());
		// In single-pick mode the next button is hidden.
		assertEquals(View.GONE, pics.findViewById(R.id.next).getVisibility());
		// 每格高 110dp，与图片的形状无关
		assertEquals(110 * pics.getResources().getDisplayMetrics().density, cell(pics, "a.png").getHeight(), 0.5);

		// A tap in single-pick mode opens Studio with that path and closes both the grid and the
		// folder list.
		cell(pics, "a.png").performClick();
		Intent studio = shadowOf(pics).getNextStartedActivity();
		assertEquals(Studio.class.getName(), studio.getComponent().getClassName());
		assertEquals(a, studio.getStringExtra("img_path"));
		assertTrue(pics.isFinishing());
		assertTrue(folders.isFinishing());
	}

	@Test
	public void pickTwoOrThreePicturesForAPuzzle() throws Exception {
		for (String n : new String[] { "1.png", "2.png", "3.png", "4.png" }) {
			picture("DCIM/Camera", n, Color.BLUE);
		}
		// The pin button opens the same flow in multi-pick mode, where next is shown.
		SelectPic_Views pics = openFolder(R.id.pin, "Camera");
		View next = pics.findViewById(R.id.next);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(110 * pics.getResources().getDisplayMetrics().density, cell(pics, "1.png").getHeight(), 0.5);

		cell(pics, "1.png").performClick();
		// One selected picture is too few, so next only shows an error toast.
		next.performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_pic_num_err),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pics).getNextStartedActivity());

		cell(pics, "2.png").performClick();
		cell(pics, "3.png").performClick();
		// With three already chosen, the fourth tap is refused with a toast and the list stays at
		// 3.
		cell(pics, "4.png").performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_pic_num_enough),
				ShadowToast.getTextOfLatestToast());
		assertEquals(3, Select_More_Info.getData().size());
		// 再点已选的一张是取消
		cell(pics, "2.png").performClick();
		// After 2.png is dropped the list is [1, 3], and adding 4.png makes index 2 hold it.
		cell(pics, "4.png").performClick();
		assertTrue(Select_More_Info.getData().get(2).endsWith("/4.png"));

		// 回到目录界面：底部显示已选的三张，点一张即删除
		pics.finish();
		// Resuming the folder screen rebuilds the strip from the selection.
		folderScreen.pause().resume();
		LinearLayout strip = (LinearLayout) folders.findViewById(R.id.selected_layout);
		assertEquals(3, strip.getChildCount());
		// Tapping the middle thumbnail removes 3.png, leaving [1, 4].
		strip.getChildAt(1).performClick();
		assertEquals(2, strip.getChildCount());
		assertEquals(Arrays.asList(true, true), Arrays.asList(
				Select_More_Info.getData().get(0).endsWith("/1.png"),
				Select_More_Info.getData().get(1).endsWith("/4.png")));

		// The folder screen's next button opens Studio_pin and closes the folder screen.
		folders.findViewById(R.id.folder_next).performClick();
		assertEquals(Studio_pin.class.getName(),
				shadowOf(folders).getNextStartedActivity().getComponent().getClassName());
		assertTrue(folders.isFinishing());
	}

	@Test
	public void aFolderDeletedBeforeItOpensGivesAnEmptyGrid() throws Exception {
		picture("DCIM/Camera", "a.png", Color.RED);
		// Keeps the intent without starting the grid, so the folder can be deleted between the tap
		// and the grid's creation.
		Intent open = folderTapped(R.id.enter_studio, "Camera");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		new File(dir, "a.png").delete();
		dir.delete();
		SelectPic_Views pics = Robolectric.buildActivity(SelectPic_Views.class, open).setup().get();
		// The grid for a folder that no longer exists gets an empty adapter.
		assertEquals(0, ((GridView) pics.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void aDamagedPictureSaysSoWhenTapped() throws Exception {
		File bad = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/bad.png");
		// Writing ok.png first creates DCIM/Camera, which the stream for bad.png needs.
		picture("DCIM/Camera", "ok.png", Color.RED);
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a picture".getBytes());
		out.close();
		SelectPic_Views pics = openFolder(R.id.pin, "Camera");
		// Tapping the undecodable file shows the damage toast and selects nothing.
		cell(pics, "bad.png").performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_pic_damage),
				ShadowToast.getTextOfLatestToast());
		assertTrue(Select_More_Info.getData().isEmpty());
	}
}
