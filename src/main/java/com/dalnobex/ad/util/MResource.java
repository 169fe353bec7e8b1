package com.dalnobex.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Looks up the host app's resources and manifest values by name, so the SDK needs no R class.
 */
public class MResource {

	/** Resource id of type ("id", "layout", "drawable", ...) and name in the app; 0 when missing. */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The manifest's application meta-data value for key, or null. */
	public static String getMeteDate(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
