/*
 * Starts the SDK through the sample MainActivity against the HTTP server of AdServerFixture, whose
 * server field and waitFor, width and noNetwork helpers these tests use. One test follows a full
 * start: the push list and ad parameters stored in RuiyouPre, the two services started, the
 * notification one of them raises and the icon cache the other fills. The others check the sample
 * screen's float view and that nothing is sent without a network.
 */
package com.dalnobex.ad.edndialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalnobex.ad.AdServerFixture;
import com.dalnobex.ad.model.CompanyAdsId;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.service.OnRunDownloadService;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** SDK start, the sample screen, and no network means no request. */
@RunWith(RobolectricTestRunner.class)
public class RuiyouSDKTest extends AdServerFixture {
	@Test
	public void sdkStartStoresPushListStartsServicesAndLoadsBanner() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An installed package matching one pushed app lets the first run record it: 13 apps come
		// in, but only 12 stay on offer.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.chessmate";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final BannerView banner = a.getbannerView();
		// A banner drawable 320 wide means the banner image arrived from the server and was set.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return width(banner.getDrawable()) == 320;
			}
		}));
		assertEquals(View.VISIBLE, banner.getVisibility());

		RuiyouPre pre = RuiyouPre.getInstance(a);
		assertEquals(13, pre.getPushMessage().getWallpaperModelList().size());
		// the installed pushed app was recorded on the first run and is no longer offered
		assertEquals(12, pre.getPushModelList().size());
		// GetAdParams holds the ad parameters as JSON whose values are strings, hence "2".
		CompanyAdsId ids = new Gson().fromJson(pre.getString("GetAdParams", null), CompanyAdsId.class);
		assertEquals("2", ids.getAdsId().get("interstitialNumber"));

		// Started services come back in start order, so this pairing fails if the SDK starts them
		// the other way round.
		Intent first = shadowOf(app).getNextStartedService();
		Intent second = shadowOf(app).getNextStartedService();
		assertEquals(OnRunDownloadService.class.getName(), first.getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), second.getComponent().getClassName());

		// DownloadService tells of the new push list once
		Robolectric.buildService(DownloadService.class, second).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Puzzle Quest", n.extras.getString(Notification.EXTRA_TITLE));
		// The default is true, so reading false shows the service wrote the flag after notifying.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("MsgUpdate", true));

		// OnRunDownloadService fetches every pushed icon into the loader's cache
		final List<String> icons = new ArrayList<String>();
		// The URLs are taken before the service starts, so the check covers every pushed app still
		// on offer.
		for (PushModel pm : pre.getPushModelList())
			icons.add(pm.getWallpaperIconURL());
		Robolectric.buildService(OnRunDownloadService.class, first).create().startCommand(0, 1);
		// imageCache is private, so it is read by reflection from the loader instance for this
		// context.
		Field f = AsyncImageLoader.class.getDeclaredField("imageCache");
		f.setAccessible(true);
		final Map<?, ?> cache = (Map<?, ?>) f.get(AsyncImageLoader.getImgInstance(a));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Locks the map while reading it, because downloads may still be adding entries.
				synchronized (cache) {
					return cache.keySet().containsAll(icons);
				}
			}
		}));
	}

	@Test
	public void sampleScreenTvClosesTheFloatView() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		FloatView floatView = (FloatView) a.findViewById(R.id.adlayout);
		assertEquals(View.VISIBLE, floatView.image.getVisibility());
		a.findViewById(R.id.tv).performClick();
		assertEquals(View.GONE, floatView.image.getVisibility());
		assertEquals(View.GONE, floatView.findViewById(R.id.closelayout).getVisibility());
		// The == checks identity: getParentView returns the very view with id title.
		assertTrue(a.getParentView() == a.findViewById(R.id.title));
	}

	@Test
	public void sampleScreenFloatViewSlidesInAndOpensThePushedApp() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FloatView floatView = (FloatView) a.findViewById(R.id.adlayout);
		final BannerView banner = a.getbannerView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return width(banner.getDrawable()) == 320;
			}
		}));
		// getAdSuc loaded the float view: it slides in, then shows the first pushed app's icon
		assertEquals(13, floatView.pushModelList.size());
		// Advances the looper clock by 1.1 s so the slide-in's delayed steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return width(floatView.image.getBackground()) == 72;
			}
		}));
		assertEquals(View.GONE, floatView.findViewById(R.id.tv).getVisibility());
		// Tapping the icon opens the first pushed app's market link.
		floatView.image.performClick();
		assertEquals("market://details?id=com.example.puzzlequest",
				shadowOf(a).getNextStartedActivity().getDataString());
		// the close mark fades it out
		floatView.findViewById(R.id.closelayout).performClick();
		// 700 ms is enough for the fade-out to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.GONE, floatView.image.getVisibility());
		assertEquals(View.GONE, floatView.findViewById(R.id.closelayout).getVisibility());
	}

	@Test
	public void noNetworkMeansNoRequest() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Counts every request to the push servlet path and answers 404 with no body, so any send
		// shows up in hits.
		server.createContext("/ruiyousdk/PushServlet", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		noNetwork();

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no network, setup starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Back finishes at once instead of showing an exit dialog.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// and RuiyouSDK's own check stops a direct start from posting
		RuiyouSDK.getRuiyouSDK(a).onStart();
		// Gives a background post half a second to reach the server, if one were made, before hits
		// is read.
		Thread.sleep(500);
		assertEquals(0, hits.get());
		// No push message was stored, so the empty string stays.
		assertEquals("", RuiyouPre.getInstance(a).getPushMsg());
	}
}
