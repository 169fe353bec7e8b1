/*
 * Static helpers for the SDK: the download folder on external storage, a network check, Gson
 * parsing, today's date as a number and display metrics. Nothing is kept between calls; each one
 * reads from the system or context afresh.
 */
package com.dalnobex.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ManagetUtil {

	/** SDK的文件夹 (下载的文件放这里) */
	public static String getFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ruiyousdk/";
	}

	/** 0 without a connected network, otherwise 1. */
	public static int checkNetWorkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is up, which counts the same as a
		// network that is not connected.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return 1;
	}

	/** Gson parse; null for empty or unreadable json. */
	public static Object JsonToObject(String json, Class<?> cls) {
		try {
			// JSON of the wrong shape for cls also raises JsonSyntaxException and so yields null;
			// callers cast the result to cls.
			return new Gson().fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean SDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Today as yyyyMMdd, e.g. 20150321. */
	public static int getDate() {
		// yyyyMMdd digits read as an int give a larger number for each later day, so dates compare
		// as ints; Locale.US keeps the digits ASCII for parseInt.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Screen density (1.0 for mdpi). */
	public static float getDisplayInfo(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Makes the SDK folder on the SD card. */
	public static void initFile() {
		if (SDExist()) {
			File dir = new File(getFilePath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
}
