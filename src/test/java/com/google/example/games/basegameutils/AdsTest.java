/*
 * Robolectric tests that drive the app's ad flow and check the results through logcat lines
 * (ShadowLog) and the RuiyouPre preference store. Before each test, setUp resets the SDK,
 * registers the media provider, builds MainActivity and clears the log, so assertions see only
 * that test's lines. Load answers are posted to the main looper, so each test calls
 * GameBasesTest.idle() after triggering loads and before asserting on their failures or fallbacks.
 */
package com.google.example.games.basegameutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.providers.media.MediaProvider;
import com.dalnobex.ad.edndialog.GameBasesTest;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;
import com.galtato.main.DownloadPage;
import com.galtato.main.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** AdMob and LoopMe behind AdManager, the native ad cell, and ppe; every network answers "no fill". */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * A fully set-up activity whose layout holds galtatoAdLayout, where banners are added.
	 */
	private MainActivity home;
	private RuiyouPre pre;

	@Before
	public void setUp() {
		GameBasesTest.resetSdk();
		// Registered before the activity is built so that any media query made during setup finds
		// a provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		pre = RuiyouPre.getInstance(home);
		// Clears the log so that lines written during setup are not counted by logged or
		// interstitialsAsked.
		ShadowLog.clear();
	}

	/** Which network each interstitial request went to, in order. */
	private static List<String> interstitialsAsked() {
		// Lines matching neither prefix are skipped, so a run gives a list such as [LoopMe, AdMob,
		// LoopMe] and nothing else.
		List<String> asked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("hel: AdmobShowInterstitial")) {
				asked.add("AdMob");
			} else if (item.msg.startsWith("hel: LoopMeShowInterstitial")) {
				asked.add("LoopMe");
			}
		}
		return asked;
	}

	private static boolean logged(String msg) {
		return GameBasesTest.logged(msg);
	}

	private static void saves(int n) {
		// Each pass is one editor save followed by idle, so a no-fill answer and any fallback
		// request it starts finish before the next save is counted.
		for (int i = 0; i < n; i++) {
			AdManager.getInstance().galtatoIntertitialShows();
			GameBasesTest.idle();
		}
	}

	/** The newest banner in the home screen's galtatoAdLayout. */
	private AdView banner() {
		RelativeLayout adLayout = (RelativeLayout) home.findViewById(R.id.galtatoAdLayout);
		// Takes the last child because each galtatoBannerShow may add a new AdView.
		return (AdView) adLayout.getChildAt(adLayout.getChildCount() - 1);
	}

	@Test
	public void homeScreenAdsFallBackToLoopMe() {
		// as the SDK's callback does once it has started
		home.galtatoSDKInit();
		GameBasesTest.idle();
		// The interstitial uses unit _2, while the banner checked below gets unit _1.
		assertTrue(logged("No fill for ad unit YOUR_AD_UNIT_ID_2"));
		assertTrue(logged("No ads found for interstitial YOUR_APP_KEY"));
		// The default of -1 tells an unwritten key apart from the 0 stored after a failed load.
		assertEquals(0, pre.getInt("admobIntertitialSuccess", -1));
		assertEquals(0, pre.getInt("onLoopMeInterstitialLoadSuccess", -1));

		AdManager ads = AdManager.getInstance();
		ads.galtatoBannerShow();
		AdView banner = banner();
		assertEquals("YOUR_AD_UNIT_ID_1", banner.getAdUnitId());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		ads.galtatoBannerHide();
		assertEquals(View.GONE, banner.getVisibility());
		GameBasesTest.idle();
		// AdMob had no banner: LoopMe is asked with the key given to init
		assertTrue(logged("No ads found for banner YOUR_APP_KEY"));

		// four editor saves: the 2nd asks LoopMe, the 4th AdMob, which has nothing and hands on to LoopMe
		ShadowLog.clear();
		// The log was cleared just above, so only these four saves appear in interstitialsAsked.
		saves(4);
		assertEquals(4, pre.getInt("splashcount", 0));
		assertEquals("[LoopMe, AdMob, LoopMe]", interstitialsAsked().toString());
	}

	@Test
	public void nativeAdCellAsksAdMobAndStaysEmptyWithoutFill() {
		StringBuilder push = new StringBuilder("{\"wallpaperModelList\":[");
		// Twelve entries give the grid enough cells for position 9, which the test expects to be
		// the ad cell.
		for (int i = 0; i < 12; i++) {
			push.append(i > 0 ? "," : "").append("{\"wallpaperName\":\"App " + i
					+ "\",\"wallpaperPackageName\":\"com.example.app" + i + "\"}");
		}
		pre.savePushMsg(push.append("]}").toString());
		DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// A null convertView makes the adapter build a fresh cell.
		View cell = grid.getAdapter().getView(9, null, grid);
		View slot = cell.findViewById(R.id.fl_adplaceholder);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.layout).getVisibility());
		GameBasesTest.idle();
		assertTrue(logged("No fill for ad unit YOUR_ADMOB_NATIVE_AD_UNIT_ID"));
		assertTrue(logged("hel: native ad failed to load: 3"));
		// Without a loaded ad, nothing is added to the placeholder.
		assertEquals(0, ((android.view.ViewGroup) slot).getChildCount());
	}

	@Test
	public void interstitialNumberFromTheParamsSetsWhichSavesShow() {
		// The count is given as a JSON string, "3".
		pre.saveString("GetAdParams", "{\"adsId\":{\"interstitialNumber\":\"3\"}}");
		home.galtatoSDKInit();
		saves(2);
		assertEquals("[]", interstitialsAsked().toString());
		saves(4);
		// The log is not cleared after the first two saves, so these three requests come from
		// saves 3 to 6. They are two shows: one sent straight to LoopMe, and one sent to AdMob
		// that fell back to LoopMe. This matches splashcount1 being 2.
		assertEquals("[LoopMe, AdMob, LoopMe]", interstitialsAsked().toString());
		assertEquals(2, pre.getInt("splashcount1", 0));

		// params without the count keep the default 2: the 7th save shows nothing
		pre.saveString("GetAdParams", "{\"adsId\":{\"loopmekey\":\"stored-key\"}}");
		ShadowLog.clear();
		saves(1);
		assertEquals("[]", interstitialsAsked().toString());
	}

	@Test
	public void storedIdsWinOverInitsAndCanHideAdMob() {
		pre.saveString("GetAdParams",
				"{\"adsId\":{\"admob_banner_id\":\"stored-banner\",\"loopmekey\":\"stored-key\"}}");
		home.galtatoSDKInit();
		GameBasesTest.idle();
		// Only the banner id is stored, so the interstitial still asks unit _2, while LoopMe uses
		// stored-key for both formats.
		assertTrue(logged("No fill for ad unit YOUR_AD_UNIT_ID_2"));
		assertTrue(logged("No ads found for interstitial stored-key"));
		AdManager.getInstance().galtatoBannerShow();
		assertEquals("stored-banner", banner().getAdUnitId());
		GameBasesTest.idle();
		assertTrue(logged("No ads found for banner stored-key"));

		// a banner flag other than "yes" goes straight to LoopMe
		pre.saveString("GetAdParams", "{\"adsId\":{\"admob_banner_visible\":\"no\"}}");
		RelativeLayout adLayout = (RelativeLayout) home.findViewById(R.id.galtatoAdLayout);
		int banners = adLayout.getChildCount();
		ShadowLog.clear();
		AdManager.getInstance().galtatoBannerShow();
		GameBasesTest.idle();
		// An unchanged child count shows that no AdView was added.
		assertEquals(banners, adLayout.getChildCount());
		assertTrue(logged("No ads found for banner YOUR_APP_KEY"));
	}

	@Test
	public void ppeReportsOnlyWhenAskedAndAtMostFiveTimes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PPEManage.init(app, "tj-app", "tj-key", "tj-ppe");
		GameBasesTest.idle();
		// No online config has been set yet, so even a high score reports nothing.
		PPEManage.ppe(5000, 0, app);
		assertEquals(0, pre.getInt("ppeNum", 0));

		File config = File.createTempFile("online_config", ".properties");
		FileWriter out = new FileWriter(config);
		out.write("ppe=true\nmodel=score\nscore=1000\n");
		out.close();
		// The settings are ppe=true, the score model and a threshold of 1000.
		System.setProperty("umeng.config", config.getPath());
		try {
			PPEManage.ppe(999, 0, app);
			assertEquals(0, pre.getInt("ppeNum", 0));
			// Scores 1000 to 1006 all reach the threshold, yet only five are reported, since
			// ppeNum stops at 5.
			for (int i = 0; i < 7; i++) {
				PPEManage.ppe(1000 + i, 0, app);
			}
		} finally {
			// Cleared in finally so that no later test reads this config.
			System.clearProperty("umeng.config");
		}
		assertEquals(5, pre.getInt("ppeNum", 0));
		int reports = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// tj-ppe is the third argument passed to init; one line is counted per report.
			reports += item.msg.equals("actionComplete tj-ppe") ? 1 : 0;
		}
		assertEquals(5, reports);
	}
}
