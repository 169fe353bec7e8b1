// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: an empty banner view whose
// load ends "no fill" (see NoFill).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		NoFill.report(adUnitId, new NoFill.Target() {
			@Override
			public AdListener listener() {
				return adListener;
			}
		});
	}
}
