// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loads end "no fill"
// (see NoFill), so it is never loaded and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return false;
	}

	public void loadAd(AdRequest request) {
		NoFill.report(adUnitId, new NoFill.Target() {
			@Override
			public AdListener listener() {
				return adListener;
			}
		});
	}

	public void show() {
	}
}
