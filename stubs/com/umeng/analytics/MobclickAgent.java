// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (Umeng can't be had here): the online
// config is read from a properties file, stubs/com/umeng/analytics/online_config.properties in
// the working folder (or the file named by -Dumeng.config); a key it lacks answers "" (never
// null). The lifecycle calls do nothing.
package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
	private static final String CONFIG = "stubs/com/umeng/analytics/online_config.properties";

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		Properties config = new Properties();
		try {
			InputStream in = new FileInputStream(System.getProperty("umeng.config", CONFIG));
			try {
				config.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no config file: every key answers ""
		}
		return config.getProperty(key, "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
