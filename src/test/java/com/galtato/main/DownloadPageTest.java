/*
 * Drives the recommended-apps screen under Robolectric against the HTTP server from
 * AdServerFixture. Each test stores a pushed app list through RuiyouPre, builds DownloadPage and
 * checks its grid adapter. The first test holds icon requests on a latch so it can see the 64-wide
 * loading art before the 72-wide icon arrives. It also checks the ad slot, the shift of later
 * items, the store link and the close button. The other two tests cover the item shift around two
 * ad cells and an empty push with the back key. The tall screen qualifier lets getChildAt reach
 * cell 12.
 */
package com.galtato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnobex.ad.AdServerFixture;
import com.dalnobex.ad.server.AdServer;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Recommended apps, its ad cell and position shift, back and an empty list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DownloadPageTest extends AdServerFixture {
	/**
	 * Reads the app name label of a grid cell; a cell without the tv_name view would make this
	 * throw NullPointerException.
	 */
	private static String name(View cell) {
		return ((TextView) cell.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void gridShowsAppsNotInstalledWithIconsAdCellAndOpensStore() throws Exception {
		RuiyouPre pre = RuiyouPre.getInstance(RuntimeEnvironment.getApplication());
		pre.savePushMsg(pushJson());
		// Marks one pushed package as installed; the count of 13 below expects the grid to leave
		// it out.
		pre.saveIntoInstalledList("com.example.colornotes");
		// icons wait at the server until the loading art was seen
		final CountDownLatch gate = new CountDownLatch(1);
		// Serves icon files from AdServer.DATA_DIR only after the gate opens. The 11 characters of
		// "/ruiyousdk/" are cut off, so "/ruiyousdk/icons/x.png" reads "icons/x.png". An
		// interrupted wait is swallowed and the file is served at once.
		server.createContext("/ruiyousdk/icons/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
				byte[] png = Files.readAllBytes(Paths.get(AdServer.DATA_DIR, ex.getRequestURI().getPath().substring(11)));
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
				ex.close();
			}
		});
		DownloadPage a = Robolectric.buildActivity(DownloadPage.class).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Runs the work posted to the main looper during setup, so the adapter and title are in
		// place before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.apps_tuijian), ((TextView) a.findViewById(R.id.title)).getText().toString());
		// 12 apps not installed and the ad cell
		assertEquals(13, grid.getAdapter().getCount());

		final View icon = grid.getChildAt(0).findViewById(R.id.tv_ivon);
		assertEquals("Puzzle Quest", name(grid.getChildAt(0)));
		// The gate is still shut, so the icon view must still show the loading art, 64 wide.
		assertEquals(64, width(icon.getBackground()));
		// Lets the held icon requests through; waitFor then polls until the downloaded icon, 72
		// wide, replaces the loading art.
		gate.countDown();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return width(icon.getBackground()) == 72;
			}
		}));

		// cell 9 is the ad slot; later cells show the item one before
		assertEquals(View.GONE, grid.getChildAt(9).findViewById(R.id.layout).getVisibility());
		// In the ad slot the app layout is hidden and only the ad placeholder shows.
		assertEquals(View.VISIBLE, grid.getChildAt(9).findViewById(R.id.fl_adplaceholder).getVisibility());
		// Cell 10 shows item 9, because the ad took position 9; cells 11 and 12 follow the same
		// one-place shift.
		assertEquals("Ball Jump", name(grid.getChildAt(10)));
		assertEquals("Money Book", name(grid.getChildAt(11)));
		assertEquals("Music Box", name(grid.getChildAt(12)));

		// Tapping cell 2 must start the store page for that app's package.
		grid.getChildAt(2).findViewById(R.id.layout).performClick();
		assertEquals("market://details?id=com.example.skyweather", shadowOf(a).getNextStartedActivity().getDataString());
		// The close button finishes the activity.
		a.findViewById(R.id.caceleditPic).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLongListShowsEveryAppAroundTheAdCells() throws Exception {
		// Builds a push of 20 apps, "App 0" to "App 19", with a comma before every entry after the
		// first.
		StringBuilder push = new StringBuilder("{\"wallpaperModelList\":[");
		for (int i = 0; i < 20; i++) {
			push.append(i > 0 ? "," : "").append("{\"wallpaperName\":\"App " + i
					+ "\",\"wallpaperPackageName\":\"com.example.app" + i + "\"}");
		}
		RuiyouPre.getInstance(RuntimeEnvironment.getApplication()).savePushMsg(push.append("]}").toString());
		DownloadPage a = Robolectric.buildActivity(DownloadPage.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// 20 apps and the ad cells 9 and 19
		assertEquals(22, grid.getAdapter().getCount());
		// Cells are built straight from the adapter rather than taken from the grid's children.
		// Position 18 follows one ad cell (9), so it shows item 17. Positions 20 and 21 follow two
		// ad cells (9 and 19), so they show items 18 and 19.
		assertEquals("App 17", name(grid.getAdapter().getView(18, null, grid)));
		assertEquals("App 18", name(grid.getAdapter().getView(20, null, grid)));
		assertEquals("App 19", name(grid.getAdapter().getView(21, null, grid)));
	}

	@Test
	public void nothingPushedGivesEmptyGridAndBackCloses() throws Exception {
		// No push is saved here, so the adapter must be empty rather than missing.
		DownloadPage a = Robolectric.buildActivity(DownloadPage.class).setup().get();
		assertEquals(0, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		// Sends the back key straight to onKeyDown; it must finish the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
