// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd: the assets
// a loaded content ad offers (none loads here, see AdLoader).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}

	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract NativeAd.Image getLogo();
}
