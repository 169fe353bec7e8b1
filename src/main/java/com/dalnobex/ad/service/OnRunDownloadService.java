package com.dalnobex.ad.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.RuiyouPre;

/**
 * Started by RuiyouSDK.onStart: fetches the pushed apps' icons ahead into AsyncImageLoader's cache.
 */
public class OnRunDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AsyncImageLoader loader = AsyncImageLoader.getImgInstance(this);
		for (PushModel pm : RuiyouPre.getInstance(this).getPushModelList()) {
			if (!TextUtils.isEmpty(pm.getWallpaperIconURL())) {
				loader.loadDrawable(pm.getWallpaperIconURL(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					}
				});
			}
		}
		// the loads go on in their own threads
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
