// Stand-in for the LoopMe SDK's com.loopme.LoopMeBanner: one banner per app key; every load ends
// "No ads found", told to the listener on the main looper, so it is never ready or showing.
package com.loopme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class LoopMeBanner {
	public interface Listener {
		void onLoopMeBannerLoadSuccess(LoopMeBanner banner);

		void onLoopMeBannerLoadFail(LoopMeBanner banner, LoopMeError error);

		void onLoopMeBannerShow(LoopMeBanner banner);

		void onLoopMeBannerHide(LoopMeBanner banner);

		void onLoopMeBannerClicked(LoopMeBanner banner);

		void onLoopMeBannerVideoDidReachEnd(LoopMeBanner banner);

		void onLoopMeBannerLeaveApp(LoopMeBanner banner);

		void onLoopMeBannerExpired(LoopMeBanner banner);
	}

	private static final Map<String, LoopMeBanner> banners = new HashMap<String, LoopMeBanner>();

	private final String appKey;
	private Listener listener;
	private LoopMeBannerView view;

	private LoopMeBanner(String appKey) {
		this.appKey = appKey;
	}

	public static LoopMeBanner getInstance(String appKey, Activity activity) {
		LoopMeBanner banner = banners.get(appKey);
		if (banner == null) {
			banner = new LoopMeBanner(appKey);
			banners.put(appKey, banner);
		}
		return banner;
	}

	public void bindView(LoopMeBannerView view) {
		this.view = view;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("LoopMe", "No ads found for banner " + appKey);
				if (listener != null) {
					listener.onLoopMeBannerLoadFail(LoopMeBanner.this, new LoopMeError("No ads found"));
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	public boolean isShowing() {
		return false;
	}

	/** Shows a loaded banner; with nothing loaded there is nothing to show. */
	public void show(ListAdapter adapter, ListView listView) {
	}

	public void dismiss() {
	}

	public void pause() {
	}

	public void destroy() {
		banners.remove(appKey);
	}
}
