// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView: the frame a
// native ad is shown in, holding the views that show its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private View headlineView;
	private View bodyView;
	private View callToActionView;
	private NativeAd nativeAd;

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View view) {
		headlineView = view;
	}

	public void setBodyView(View view) {
		bodyView = view;
	}

	public void setCallToActionView(View view) {
		callToActionView = view;
	}

	public void setNativeAd(NativeAd ad) {
		nativeAd = ad;
	}
}
