// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd: the
// assets a loaded app-install ad offers (none loads here, see AdLoader).
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract NativeAd.Image getIcon();
}
