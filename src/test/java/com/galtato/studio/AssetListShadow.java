package com.galtato.studio;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric lists an asset folder of the APK with the paths of all files below it
 * ("cloud/icon.png") where Android gives the folder's own entries ("cloud").
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation(minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		Set<String> names = new LinkedHashSet<String>();
		for (String name : all) {
			int slash = name.indexOf('/');
			names.add(slash < 0 ? name : name.substring(0, slash));
		}
		return names.toArray(new String[0]);
	}
}
