/*
 * Loads one AdMob native ad on each refreshAd call and puts it into the fl_adplaceholder found
 * inside the given view. The loader carries two listeners, one for app-install ads and one for
 * content ads. The ad that arrives is inflated from its own layout, its headline, body,
 * call-to-action and picture are filled in and registered on the ad view, and the result goes to
 * showAd, which replaces what the placeholder held. A failed load is only logged, so the
 * placeholder keeps whatever it showed before.
 */
package com.google.example.games.basegameutils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dalnobex.ad.util.MResource;

/**
 * Singleton that fills a cell's fl_adplaceholder with an AdMob native ad, app-install or content,
 * whichever the network sends. When none loads the cell stays as it is.
 */
public class AdmobNative {

	private AdmobNative() {
	}

	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is created
	 * lazily, and the JVM's class initialisation makes that creation thread-safe without locking.
	 */
	public static AdmobNative getInstance() {
		return InnerClass.admobNative;
	}

	private static class InnerClass {
		private static AdmobNative admobNative = new AdmobNative();
	}

	/**
	 * view holds the fl_adplaceholder; the two layouts show an app-install and a content ad;
	 * startMuted starts video ads without sound.
	 */
	public void refreshAd(final Context context, final View view, final int appInstallLayout,
			final int contentLayout, boolean startMuted, String adUnitId) {
		AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				// The layout is inflated with no parent, so its root must itself be a
				// NativeAppInstallAdView or this cast throws. Each child id is resolved from its
				// name through MResource.
				NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
						.inflate(appInstallLayout, null);
				TextView headline = (TextView) adView.findViewById(MResource.getIdByName(context,
						"id", "appinstall_headline"));
				TextView body = (TextView) adView.findViewById(MResource.getIdByName(context, "id",
						"appinstall_body"));
				Button callToAction = (Button) adView.findViewById(MResource.getIdByName(context,
						"id", "appinstall_call_to_action"));
				ImageView icon = (ImageView) adView.findViewById(MResource.getIdByName(context, "id",
						"appinstall_app_icon"));
				headline.setText(ad.getHeadline());
				body.setText(ad.getBody());
				callToAction.setText(ad.getCallToAction());
				icon.setImageDrawable(ad.getIcon().getDrawable());
				// The asset views are registered before setNativeAd, which attaches the ad to this
				// view and its registered children.
				adView.setHeadlineView(headline);
				adView.setBodyView(body);
				adView.setCallToActionView(callToAction);
				adView.setIconView(icon);
				adView.setNativeAd(ad);
				showAd(context, view, adView);
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
						.inflate(contentLayout, null);
				TextView headline = (TextView) adView.findViewById(MResource.getIdByName(context,
						"id", "contentad_headline"));
				TextView body = (TextView) adView.findViewById(MResource.getIdByName(context, "id",
						"contentad_body"));
				Button callToAction = (Button) adView.findViewById(MResource.getIdByName(context,
						"id", "contentad_call_to_action"));
				ImageView logo = (ImageView) adView.findViewById(MResource.getIdByName(context, "id",
						"contentad_logo"));
				headline.setText(ad.getHeadline());
				body.setText(ad.getBody());
				callToAction.setText(ad.getCallToAction());
				// A content ad may come without a logo.
				if (ad.getLogo() != null) {
					// When no logo arrives, the logo view keeps whatever its layout gave it, but
					// it is still registered below.
					logo.setImageDrawable(ad.getLogo().getDrawable());
				}
				adView.setHeadlineView(headline);
				adView.setBodyView(body);
				adView.setCallToActionView(callToAction);
				adView.setLogoView(logo);
				adView.setNativeAd(ad);
				showAd(context, view, adView);
			}
		});
		// startMuted only affects video assets. These options apply to both ad formats because
		// they are set on the shared builder.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(startMuted).build();
		builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions)
				.build());
		// Only failure is handled. The error code goes to the log and nothing else changes on
		// screen.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("", "hel: native ad failed to load: " + errorCode);
			}
		}).build();
		// The request is asynchronous. One of the loaded listeners above runs later, on the main
		// thread, and that listener calls showAd.
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void showAd(Context context, View view, View adView) {
		FrameLayout frameLayout = (FrameLayout) view.findViewById(MResource.getIdByName(context,
				"id", "fl_adplaceholder"));
		// Clearing first means a second refresh on the same cell replaces the earlier ad instead
		// of stacking a second one beside it.
		frameLayout.removeAllViews();
		frameLayout.addView(adView);
	}
}
