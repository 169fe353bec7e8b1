package com.dalnobex.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalnobex.ad.edndialog.RuiyouSDK;
import com.dalnobex.ad.server.AdServer;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.util.RuiyouPre;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Base of the SDK tests: the server stand-in on a free loopback port, reached as the JVM's HTTP proxy.
 */
public abstract class AdServerFixture {
	protected HttpServer server;
	private String host, port;

	@Before
	public void startServer() throws Exception {
		// the SDK's singletons keep the context of the test that made them
		for (Class<?> c : new Class<?>[] { RuiyouPre.class, RuiyouSDK.class, AsyncImageLoader.class, DownloadService.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
						&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		server = AdServer.start(0, new File(AdServer.DATA_DIR));
		host = System.getProperty("http.proxyHost");
		port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		restore("http.proxyHost", host);
		restore("http.proxyPort", port);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** The served push list, as RuiyouSDK stores it. */
	public static String pushJson() throws Exception {
		return new String(Files.readAllBytes(Paths.get(AdServer.DATA_DIR, "push.json")), "UTF-8");
	}

	protected static void noNetwork() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Width of a picture drawable, 0 for none (the loading art is 64, icons 72, banners 320). */
	public static int width(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** Runs the main looper until c holds, for at most 10 s. */
	public static boolean waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
