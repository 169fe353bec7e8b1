// Stand-in for the LoopMe SDK's com.loopme.LoopMeInterstitial: one interstitial per app key;
// every load ends "No ads found", told to the listener on the main looper, so it is never ready.
package com.loopme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoopMeInterstitial {
	public interface Listener {
		void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialLoadFail(LoopMeInterstitial interstitial, LoopMeError error);

		void onLoopMeInterstitialShow(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialHide(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialClicked(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialLeaveApp(LoopMeInterstitial interstitial);

		void onLoopMeInterstitialExpired(LoopMeInterstitial interstitial);
	}

	private static final Map<String, LoopMeInterstitial> interstitials = new HashMap<String, LoopMeInterstitial>();

	private final String appKey;
	private Listener listener;

	private LoopMeInterstitial(String appKey) {
		this.appKey = appKey;
	}

	public static LoopMeInterstitial getInstance(String appKey, Activity activity) {
		LoopMeInterstitial interstitial = interstitials.get(appKey);
		if (interstitial == null) {
			interstitial = new LoopMeInterstitial(appKey);
			interstitials.put(appKey, interstitial);
		}
		return interstitial;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("LoopMe", "No ads found for interstitial " + appKey);
				if (listener != null) {
					listener.onLoopMeInterstitialLoadFail(LoopMeInterstitial.this,
							new LoopMeError("No ads found"));
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	/** Shows a loaded ad; with nothing loaded there is nothing to show. */
	public void show() {
	}

	public void destroy() {
		interstitials.remove(appKey);
	}
}
