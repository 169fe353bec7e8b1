/*
 * Robolectric tests of FullScreenExitDialog as MainActivity shows it on a back press. The first
 * test lets the SDK load its data from the fixture's server, then checks the slot texts and
 * pictures and each button. A store link opens the market, an app without one is downloaded and
 * handed to the installer, cancel and more hide the dialog, and yes finishes the activity. The
 * second test feeds the push list directly with no network and checks the rotation counters kept
 * in RuiyouPre. The third stops the server so that back closes the screen at once.
 */
package com.dalnobex.ad.edndialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnobex.ad.AdServerFixture;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Exit dialog: slots, buttons, downloads, rotation, and back without data. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenExitDialogTest extends AdServerFixture {
	/**
	 * The dialog is a private field declared on EndialogNoDrawerActivity, so MainActivity must
	 * extend that class for this lookup to work.
	 */
	private static FullScreenExitDialog dialogOf(MainActivity a) throws Exception {
		Field f = EndialogNoDrawerActivity.class.getDeclaredField("fullScreenExitDialog");
		f.setAccessible(true);
		return (FullScreenExitDialog) f.get(a);
	}

	private static View v(FullScreenExitDialog d, int id) {
		return d.getContentView().findViewById(id);
	}

	private static String text(FullScreenExitDialog d, int id) {
		return ((TextView) v(d, id)).getText().toString();
	}

	@Test
	public void backShowsPushedAppsAndTheButtonsWork() throws Exception {
		final ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the SDK's started DownloadService, which opens finished downloads
		Robolectric.buildService(DownloadService.class).create();
		// The banner becoming visible is used as the sign that the SDK's data has arrived, before
		// back is pressed.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getbannerView().getVisibility() == View.VISIBLE;
			}
		}));
		final FullScreenExitDialog d = dialogOf(a);
		// With data loaded, back shows the dialog instead of finishing the activity.
		a.onBackPressed();
		assertTrue(d.isShowing());
		assertFalse(a.isFinishing());
		// top apps hold the first slots, the others fill the bottom row
		assertEquals("Puzzle Quest", text(d, R.id.top_l_tv));
		assertEquals("Pixel Painter", text(d, R.id.top_r_tv));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 72 is the icon width and 320 the banner width, so both pictures have finished
				// loading from the server.
				return width(v(d, R.id.bottom_r_img).getBackground()) == 72
						&& width(v(d, R.id.middle_img).getBackground()) == 320;
			}
		}));

		v(d, R.id.top_l_img).performClick();
		// The top-left app has a store link, so its tap opens a market URI with its package.
		assertEquals("market://details?id=com.example.puzzlequest", sa.getNextStartedActivity().getDataString());
		// no store link: the server file is downloaded and opened for install
		v(d, R.id.top_r_img).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sa.peekNextStartedActivity() != null;
			}
		}));
		// The installer intent carries the APK MIME type and points at the package-named file in
		// ManagetUtil's folder, which must not be empty.
		Intent install = sa.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(ManagetUtil.getFilePath(), "com.example.pixelpainter.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);

		// Cancel hides the dialog without finishing. A second back shows it again, more opens
		// AdListActivity and hides it, and yes hides it and finishes.
		v(d, R.id.cancel).performClick();
		assertFalse(d.isShowing());
		a.onBackPressed();
		assertTrue(d.isShowing());
		v(d, R.id.more).performClick();
		assertFalse(d.isShowing());
		assertEquals(AdListActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		a.onBackPressed();
		v(d, R.id.yes).performClick();
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachShowingMovesOnThroughTheList() throws Exception {
		// no network: the screen's own SDK start stays out of it
		noNetwork();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		RuiyouPre.getInstance(a).savePushMsg(pushJson());
		// The dialog is built here over the activity's parent view, so the test controls when
		// loadAd and each showing run.
		FullScreenExitDialog d = new FullScreenExitDialog(a, a.getParentView());
		d.loadAd();
		// eleven apps are not top; loadAd takes the first three, each showing the next three
		String[] expect = { "Chess Mate", "Recipe Box", "Money Book", "Color Notes" };
		for (String name : expect) {
			assertTrue(d.showFullExitAd());
			assertEquals(name, text(d, R.id.bottom_l_tv));
			// The top slot keeps the same app through every showing. Only the non-top apps rotate.
			assertEquals("Puzzle Quest", text(d, R.id.top_l_tv));
			d.dismiss();
		}
		// Four showings leave the exit position at 4.
		assertEquals(4, RuiyouPre.getInstance(a).getExitFullPosition());
		// three banners: loadAd, then four showings
		assertEquals(2, RuiyouPre.getInstance(a).getBannerPosition());
	}

	@Test
	public void withoutDataBackCloses() throws Exception {
		// With the server stopped before setup, no data ever arrives, so back finishes the
		// activity without showing the dialog.
		server.stop(0);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onBackPressed();
		assertFalse(dialogOf(a).isShowing());
		assertTrue(a.isFinishing());
	}
}
