/*
 * Drives three Activity subclasses, one on each EndialogNoDrawer base (plain, Cocos2d-x and
 * libgdx), under Robolectric through the SDK start, Tapjoy points, offline gold, the remove-ads
 * dialogs, the exit dialog and sign-in. Before each test, resetSdk clears the SDK's static
 * singletons and network(true) reports a connected Wi-Fi network, so no activity sees state left
 * by an earlier test. Posted work runs only when idle() drains the main looper, so each action is
 * followed by idle() before its result is read. Work on other threads is polled with waitFor. The
 * engine tests first call serve(), which starts AdServer on a free port and routes HTTP through it
 * as a proxy; tearDown undoes both.
 */
package com.dalnobex.ad.edndialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dalnobex.ad.server.AdServer;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.RuiyouPre;
import com.google.example.games.basegameutils.AdManager;
import com.google.example.games.basegameutils.OffersCallBack;
import com.google.example.games.basegameutils.PPEManage;
import com.sun.net.httpserver.HttpServer;
import com.tapjoy.TapjoyConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;


/** The game bases: the app's own, a Cocos2d-x game and a libgdx game, each a small game here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameBasesTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class GameBasesTest {

	/** Robolectric has no GPU: libgdx's OpenGL ES 2.0 check passes, so it sets up its view. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	/** What the tests ask of a game, whichever base it has. */
	interface Game {
		/**
		 * Adds to the balance through the base class; while offline, the amount is held in the
		 * PlaneGold preference instead of being synced.
		 */
		void addGold(int gold);
		/**
		 * The argument is the gold the player holds, compared with the remove-ads price: 100
		 * against the configured 200 leads to the no-gold dialog.
		 */
		void removeads(int gold);
		void onBackPressed();
		boolean isFinishing();
		void loginGoogle();
		/**
		 * The balance last handed to refreshGameGold, or -1 if no sync has reached the game yet.
		 */
		int gold();
	}

	/** A real game wires Tapjoy and the remove-ads price into its SDK start. */
	static void sdkInit(Activity game, String name) {
		// The name suffixes give every game its own ad unit ids, so engineGame can find name +
		// "-inter" in the log and know this game's ids reached the ad setup.
		AdManager.getInstance().galtatoSdkInit(game, name + "-banner", name + "-inter", name + "-loopme", "top",
				null, null, null);
		// The connect this starts reports through the registered OffersCallBack only once the main
		// looper is drained afterwards.
		PPEManage.init(game, name + "-tapjoy", "key", name + "-ppe");
	}

	/** The app's own kind of game. */
	public static class AppGame extends EndialogNoDrawerActivity implements Game {
		/**
		 * gold stays -1 until the first sync, so tests can tell "never synced" from a zero
		 * balance; paid sums every charge passed to removeSubGold, which is 200 after one
		 * remove-ads purchase.
		 */
		int gold = -1, paid;
		FrameLayout root;
		/**
		 * The bare FrameLayout is what getParentView hands back to the base as the container for
		 * its views.
		 */
		public void setView() { root = new FrameLayout(this); setContentView(root); }
		public View getParentView() { return root; }
		/**
		 * AppGame tests call this themselves after setup and then idle() before reading the
		 * connect count or the remove-ads price.
		 */
		public void galtatoSDKInit() { sdkInit(this, "app"); setAdmoRemovead(); }
		public BannerView getbannerView() { return null; }
		/**
		 * The base reports the synced balance here; keeping it is how the tests read the result of
		 * each add, spend and purchase.
		 */
		public void refreshGameGold(int g) { gold = g; }
		public void removeSubGold(int g) { paid += g; }
		public int gold() { return gold; }
		public void splashAdOpens() {}
		public void splashAdCloses() {}
		public void exitFull() { finish(); }
		public void dismissFull() {}
	}

	/**
	 * The same game on the Cocos2d-x base; its charges are not recorded, so only gold() shows the
	 * effect of a purchase.
	 */
	public static class CocosGame extends EndialogNoDrawerCocos2dxActivity implements Game {
		int gold = -1;
		FrameLayout root;
		public void setView() { root = new FrameLayout(this); setContentView(root); }
		public View getParentView() { return root; }
		public void galtatoSDKInit() { sdkInit(this, "cocos"); setAdmoRemovead(); }
		public BannerView getbannerView() { return null; }
		public void refreshGameGold(int g) { gold = g; }
		public void removeSubGold(int g) {}
		public int gold() { return gold; }
		public void splashAdOpens() {}
		public void splashAdCloses() {}
		public void exitFull() { finish(); }
		public void dismissFull() {}
	}

	/** A libgdx game: the engine's view is its screen. */
	public static class GdxGame extends EndialogNoDrawerLibgdxActivity implements Game {
		int gold = -1;
		/**
		 * An empty ApplicationAdapter is enough, because the tests need only the view that
		 * initialize creates, which getParentView returns.
		 */
		public void setView() { initialize(new ApplicationAdapter() {}); }
		public View getParentView() { return graphics.getView(); }
		public void galtatoSDKInit() { sdkInit(this, "gdx"); setAdmoRemovead(); }
		public BannerView getbannerView() { return null; }
		public void refreshGameGold(int g) { gold = g; }
		public void removeSubGold(int g) {}
		public int gold() { return gold; }
		public void splashAdOpens() {}
		public void splashAdCloses() {}
		public void exitFull() { finish(); }
		public void dismissFull() {}
	}

	/**
	 * Set only by serve(); tearDown stops the server and clears the proxy properties only when
	 * this is non-null.
	 */
	private HttpServer server;

	/** The SDK's singletons keep the first context and the Tapjoy points live in memory: new ones for each test. */
	public static void resetSdk() {
		// The field names must match the private statics of these classes; a rename there breaks
		// this reflection at run time, not at compile time.
		ReflectionHelpers.setStaticField(RuiyouPre.class, "instance", null);
		ReflectionHelpers.setStaticField(RuiyouSDK.class, "ruiyouSDK", null);
		ReflectionHelpers.setStaticField(TapjoyConnect.class, "instance", null);
		// Drops the previous test's offers callback so it cannot count this test's connect or
		// balance events.
		PPEManage.setOffersCallBack(null);
	}

	/**
	 * True if any captured log entry has exactly this message; a substring does not count.
	 */
	public static boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	public static void idle() {
		// Runs the tasks queued on the main looper, including ones they queue, but does not wait
		// for background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background work has made cond true. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// Polls up to 250 times at 20 ms, about five seconds, and drains the looper each round so
		// results that background threads post back get delivered.
		for (int i = 0; i < 250 && !cond.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Checks cond once more, so a timeout fails with the what message instead of passing
		// silently.
		assertTrue(what, cond.call());
	}

	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On gives a connected Wi-Fi NetworkInfo; off gives a null active network, which stands
		// for no connection.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The dialog now showing, its views found by name. */
	static View dialogView(String name) {
		// Fails with a NullPointerException if no dialog has been shown yet; view ids are looked
		// up by resource name through MResource in the dialog's context.
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(MResource.getIdByName(d.getContext(), "id", name));
	}

	static void click(String button) {
		// The idle() after the click lets the click's posted work run, so the next dialog or toast
		// is in place before the caller reads it.
		dialogView(button).performClick();
		idle();
	}

	@Before
	public void setUp() {
		// The reset comes first, so the activity built in the test is the first context the new
		// singletons see.
		resetSdk();
		network(true);
	}

	@After
	public void tearDown() {
		if (server != null) {
			// Stops at once with a delay of 0; the proxy properties are cleared with it, or later
			// tests would send their HTTP to a closed port.
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The SDK's servers are played by the server stand-in, reached as the app's proxy. */
	private void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below from the server's
		// address; responses come from the files under AdServer.DATA_DIR.
		server = AdServer.start(0, new File(AdServer.DATA_DIR));
		// The JDK's default ProxySelector reads these properties, so plain HTTP requests from the
		// SDK reach this server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Everything the dialog now showing says. */
	static String shown() {
		// Reads from the decor view of the latest dialog's window, so text anywhere in that dialog
		// counts.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String texts(View v) {
		// Each TextView, Buttons included, contributes its text plus "|": a message and a price
		// label give "message|Price: 200 gold|". ImageView buttons contribute nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String all = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Only VISIBLE children are walked, so GONE or INVISIBLE labels are left out; the
				// view passed in is not checked itself.
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
					all += texts(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		return all;
	}

	static String string(Context c, String name) {
		return c.getString(MResource.getIdByName(c, "string", name));
	}

	static int picture(String button) {
		// The id of the resource the ImageView's drawable was built from, for comparing with a
		// drawable id looked up by name.
		return shadowOf(((ImageView) dialogView(button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pointsConnectReadSpendAndOffersWall() {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		// points[0] holds the last balance passed to refreshGold, -1 before any; points[1] counts
		// connectSuccess calls.
		final int[] points = { -1, 0 };
		// Registered before galtatoSDKInit so that the connect it starts is counted.
		PPEManage.setOffersCallBack(new OffersCallBack() {
			public void connectSuccess() { points[1]++; }
			public void refreshGold(int gold) { points[0] = gold; }
		});
		game.galtatoSDKInit();
		idle();
		assertEquals(1, points[1]);
		PPEManage.getTapPoints();
		idle();
		assertEquals(0, points[0]);
		game.addGold(300);
		idle();
		assertEquals(300, game.gold);
		// After 300 is added and 100 is spent, the balance reported back is 200.
		PPEManage.spentPoints(100);
		idle();
		assertEquals(200, points[0]);
		PPEManage.showOffer(game);
		idle();
		// The offers wall fails to load here, so its error toast is what shows.
		assertEquals("Offers Response Failed,Please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goldIsKeptWhileOfflineOrRefusedAndSentLater() {
		final AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		game.galtatoSDKInit();
		idle();
		RuiyouPre pre = RuiyouPre.getInstance(game);
		// Offline, the added 50 and the spent 20 are kept in the PlaneGold and UseGold
		// preferences, and no balance reaches the game, which stays at -1.
		network(false);
		game.addGold(50);
		game.useGold(20);
		idle();
		assertEquals(50, pre.getInt("PlaneGold", 0));
		assertEquals(20, pre.getInt("UseGold", 0));
		assertEquals(-1, game.gold);

		network(true);
		// Back online, addGold sends the held amount, and its next() calls useGold(0) to send the
		// held spend: 0 + 50 - 20 = 30, with both preferences back at 0.
		game.addGold(new EndialogNoDrawerActivity.nextR() {
			public void next() { game.useGold(0); }
		});
		idle();
		assertEquals(0, pre.getInt("PlaneGold", -1));
		assertEquals(0, pre.getInt("UseGold", -1));
		assertEquals(30, game.gold);

		// Tapjoy refuses a spend above the balance: it waits for the next sync
		game.useGold(100);
		idle();
		assertEquals(100, pre.getInt("UseGold", 0));
		assertEquals(30, game.gold);
	}

	@Test
	public void removeAdsChecksThePriceFromTheOnlineConfig() {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		game.galtatoSDKInit();
		idle();
		RuiyouPre pre = RuiyouPre.getInstance(game);
		// The price read from the online config during the SDK start.
		assertEquals(200, EndialogNoDrawerActivity.removeadsgold);

		// 100 is below the 200 price, so confirming leads to the no-gold dialog.
		game.removeads(100);
		idle();
		assertEquals(string(game, "remove_info_message") + "|Price: 200 gold|", shown());
		assertEquals(MResource.getIdByName(game, "drawable", "remove_ok"), picture("positiveButton"));
		assertEquals(MResource.getIdByName(game, "drawable", "remove_no"), picture("negativeButton"));
		click("positiveButton");
		// 100 gold is short: the no-gold dialog, whose yes opens the offers wall
		assertEquals(string(game, "nogold_message") + "|", shown());
		// Yes on the no-gold dialog opens the offers wall, whose load fails.
		click("positiveButton");
		assertEquals("Offers Response Failed,Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pre.getInt("isHideAd", 0));

		// 300 gold covers the price: confirming charges 200 through removeSubGold, leaving 100,
		// sets isHideAd to 1 in the preferences and on the activity, and shows the success dialog
		// without a no button.
		game.addGold(300);
		idle();
		game.removeads(game.gold);
		idle();
		click("positiveButton");
		assertEquals(1, pre.getInt("isHideAd", 0));
		assertEquals(1, game.isHideAd);
		assertEquals(200, game.paid);
		assertEquals(100, game.gold);
		assertEquals(string(game, "removesuc_message") + "|", shown());
		assertEquals(View.GONE, dialogView("negativeButton").getVisibility());

		// In local gold mode the balance lives in this preference: 250 less the 200 price leaves
		// 50.
		pre.saveInt("no_gamegold_mode_remove_gold", 250);
		game.removeadsByLocalGold();
		idle();
		click("positiveButton");
		assertEquals(50, pre.getInt("no_gamegold_mode_remove_gold", 0));

		// The no-network dialog also shows only its yes button.
		game.nonetDialog();
		idle();
		assertEquals(string(game, "nonet_message") + "|", shown());
		assertEquals(View.GONE, dialogView("negativeButton").getVisibility());
	}

	@Test
	public void signInIsRefused() {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		game.loginGoogle();
		idle();
		assertEquals(string(game, "sign_in_failed"), ShadowToast.getTextOfLatestToast());
	}

	/** An engine's game gets the SDK start, exit dialog, gold sync and remove-ads flows of the app's base. */
	private void engineGame(final Activity activity, String name) throws Exception {
		Game game = (Game) activity;
		final RuiyouPre pre = RuiyouPre.getInstance(activity);
		// the ads were set up at once, with the game's own ids
		assertTrue(logged("No fill for ad unit " + name + "-inter"));
		// The remove-ads answer comes back from the server on another thread, so it is polled
		// instead of read after idle().
		waitFor("the remove-ads check answered", new Callable<Boolean>() {
			public Boolean call() { return pre.getString("remove", null) != null; }
		});
		assertEquals("0", pre.getString("remove", null));
		// Reads the private fullScreenExitDialog field by name; renaming that field breaks this at
		// run time.
		final PopupWindow exit = ReflectionHelpers.getField(activity, "fullScreenExitDialog");
		final TextView firstApp = (TextView) exit.getContentView().findViewById(
				MResource.getIdByName(activity, "id", "top_l_tv"));
		// The first pushed app's label fills in only once the push list arrives, so the exit
		// dialog is checked after that.
		waitFor("the exit dialog has the pushed apps", new Callable<Boolean>() {
			public Boolean call() { return firstApp.getText().length() > 0; }
		});
		// Back shows the exit popup instead of finishing the activity.
		game.onBackPressed();
		assertTrue(exit.isShowing());
		assertFalse(game.isFinishing());

		// The 40 added offline is held in PlaneGold; the next online addGold(10) sends it along,
		// giving 50 and clearing the preference.
		network(false);
		game.addGold(40);
		idle();
		assertEquals(40, pre.getInt("PlaneGold", 0));
		network(true);
		game.addGold(10);
		idle();
		assertEquals(50, game.gold());
		assertEquals(0, pre.getInt("PlaneGold", -1));

		// 50 is below the 200 price, so confirming gives the no-gold dialog.
		game.removeads(game.gold());
		idle();
		assertTrue(shown().contains("Price: 200 gold"));
		click("positiveButton");
		assertEquals(string(activity, "nogold_message") + "|", shown());

		game.loginGoogle();
		idle();
		assertEquals(string(activity, "sign_in_failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cocos2dxGame() throws Exception {
		// The server must run before the activity is built, since the engine game sets up its ads
		// during setup, as engineGame's log check shows.
		serve();
		engineGame(Robolectric.buildActivity(CocosGame.class).setup().get(), "cocos");
	}

	@Test
	public void libgdxGame() throws Exception {
		serve();
		engineGame(Robolectric.buildActivity(GdxGame.class).setup().get(), "gdx");
	}
}
