// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (AdMob can't be had here):
// an empty request built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code every load here ends with: the network had no ad for the id. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
