// Part of the Google Mobile Ads stand-in: every load ends as the real network answers the
// placeholder ids here, failed with "no fill", told to the listener on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class NoFill {
	interface Target {
		AdListener listener();
	}

	static void report(final String unitId, final Target target) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("Ads", "No fill for ad unit " + unitId);
				// The listener is read when the answer arrives, as callers set it after loadAd.
				AdListener listener = target.listener();
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
