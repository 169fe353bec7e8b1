// Stand-in for the Tapjoy SDK's com.tapjoy.TapjoyConnect: connect succeeds; the points live in
// memory and start at 0 (unpaid); award adds, spend fails when the balance is short; showOffers
// answers "no offers". Every answer comes on the main looper, as the real one comes later.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String CURRENCY = "Points";
	private static TapjoyConnect instance;

	private int points = 0;
	private TapjoyViewNotifier viewNotifier;
	private TapjoyVideoNotifier videoNotifier;

	private TapjoyConnect() {
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Ignores secretKey and flags and never calls connectFail, unlike the real SDK, which can
	 * report a failed connect.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, ?> flags, final TapjoyConnectNotifier notifier) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		Log.i("Tapjoy", "connect " + appId);
		post(new Runnable() {
			@Override
			public void run() {
				if (notifier != null) {
					notifier.connectSuccess();
				}
			}
		});
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		post(new Runnable() {
			@Override
			public void run() {
				notifier.getUpdatePoints(CURRENCY, points);
			}
		});
	}

	public void awardTapPoints(final int amount, final TapjoyAwardPointsNotifier notifier) {
		post(new Runnable() {
			@Override
			public void run() {
				points += amount;
				notifier.getAwardPointsResponse(CURRENCY, points);
			}
		});
	}

	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		post(new Runnable() {
			@Override
			public void run() {
				if (amount > points) {
					notifier.getSpendPointsResponseFailed("Balance too low");
				} else {
					points -= amount;
					notifier.getSpendPointsResponse(CURRENCY, points);
				}
			}
		});
	}

	public void showOffers(final TapjoyOffersNotifier notifier) {
		post(new Runnable() {
			@Override
			public void run() {
				notifier.getOffersResponseFailed("no offers");
			}
		});
	}

	/**
	 * Only logs the id, unlike the real SDK, which reports the completed action to Tapjoy's
	 * servers.
	 */
	public void actionComplete(String actionId) {
		Log.i("Tapjoy", "actionComplete " + actionId);
	}

	public void appResume() {
	}

	public void appPause() {
	}
}
