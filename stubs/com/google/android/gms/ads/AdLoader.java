// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (native ads): the load
// ends "no fill" (see NoFill), so neither format listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	private final String adUnitId;
	private final AdListener adListener;

	private AdLoader(String adUnitId, AdListener adListener) {
		this.adUnitId = adUnitId;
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

	public static class Builder {
		private final String adUnitId;
		private AdListener adListener;

		public Builder(Context context, String adUnitId) {
			this.adUnitId = adUnitId;
		}

		/**
		 * This stub drops the listener, unlike the real AdLoader, which calls it when an ad of
		 * that format loads.
		 */
		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			return this;
		}

		public Builder withAdListener(AdListener adListener) {
			this.adListener = adListener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(adUnitId, adListener);
		}
	}
}
