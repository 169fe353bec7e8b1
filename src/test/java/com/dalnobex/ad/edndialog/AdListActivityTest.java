/*
 * Robolectric tests of AdListActivity on a tall w360dp-h1400dp screen, so the first rows exist as
 * child views of the list. Each test starts with external storage mounted, and the fixture's local
 * server serves as the HTTP proxy. The push list is either saved straight into RuiyouPre from the
 * served push.json or left empty. The tests check the row order with top apps first, the
 * asynchronous icon load, the store link opened by a tap, the toast shown when storage is missing,
 * the closing of an empty screen, and the in-place sort.
 */
package com.dalnobex.ad.edndialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.ad.AdServerFixture;
import com.dalnobex.ad.model.ApplicationMsg;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** App list, its error paths, and its top-first sort. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AdListActivityTest extends AdServerFixture {
	@Before
	public void setUp() throws Exception {
		// Storage is mounted again before each test because one test switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String row(View v, String id) {
		return ((TextView) v.findViewById(MResource.getIdByName(v.getContext(), "id", id))).getText().toString();
	}

	@Test
	public void listsPushedAppsTopFirstAndOpensStore() throws Exception {
		// The push list has to be stored before the activity is built, since the list is filled
		// during setup.
		RuiyouPre.getInstance(RuntimeEnvironment.getApplication()).savePushMsg(pushJson());
		AdListActivity a = Robolectric.buildActivity(AdListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.wallpaperlistview);
		// Idling runs the work posted during setup, so the adapter and its rows exist before the
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 13 entries: the two top apps, Puzzle Quest and Pixel Painter, followed by the rest in
		// their served order.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("Puzzle Quest", row(list.getChildAt(0), "tvWallpaperName"));
		assertEquals("Pixel Painter", row(list.getChildAt(1), "tvWallpaperName"));
		assertEquals("Hourly forecast for your town.", row(list.getChildAt(2), "tvWallpaperDesc"));
		final View icon = list.getChildAt(2).findViewById(MResource.getIdByName(a, "id", "tvWallpaperIcon"));
		// The icon is fetched from the local server in the background. A width of 72 marks the
		// real icon, not the 64-wide loading picture.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return width(icon.getBackground()) == 72;
			}
		}));
		shadowOf(list).performItemClick(2);
		assertEquals("market://details?id=com.example.skyweather",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutSdCardToastsAndWithNothingPushedCloses() throws Exception {
		// Nothing has been pushed yet, so the activity finishes itself during setup.
		AdListActivity empty = Robolectric.buildActivity(AdListActivity.class).setup().get();
		assertTrue(empty.isFinishing());

		RuiyouPre.getInstance(empty).savePushMsg(pushJson());
		// With storage removed, tapping a row shows the wallpaperMarket_sdNoExsist toast and
		// starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AdListActivity a = Robolectric.buildActivity(AdListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.wallpaperlistview);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(0);
		assertEquals(a.getString(R.string.wallpaperMarket_sdNoExsist), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sortPutsTopAppsFirst() throws Exception {
		// Gson's lenient parsing accepts the unquoted names. Entries without top parse with top
		// false.
		List<PushModel> l = new Gson().fromJson("{wallpaperModelList:[{wallpaperName:A},{wallpaperName:B},"
				+ "{wallpaperName:T,top:true},{wallpaperName:C},{wallpaperName:U,top:true}]}", ApplicationMsg.class)
				.getWallpaperModelList();
		// sort works on the list it is given and returns it. The two top apps come first, and the
		// others keep their relative order A, B, C.
		List<PushModel> s = new AdListActivity().sort(l);
		assertTrue(s == l);
		assertTrue(s.get(0).isTop() && s.get(1).isTop());
		String rest = s.get(2).getWallpaperName() + s.get(3).getWallpaperName() + s.get(4).getWallpaperName();
		assertEquals("ABC", rest);
	}
}
