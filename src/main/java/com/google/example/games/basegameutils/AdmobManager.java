/*
 * Loads and shows AdMob banners and interstitials for AdManager through one lazily created
 * instance. Each ad's unit id comes from the stored GetAdParams JSON when present, and otherwise
 * from the id passed to init. A visible flag other than empty or yes skips that ad. Missing,
 * hidden or failed ads are reported back through RecleyInterface, and interstitial load results
 * are recorded in the admobIntertitialSuccess flag.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.dalnobex.ad.model.CompanyAdsId;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

public class AdmobManager {
	private Activity activity;
	private String ADMOBBID;
	private String ADMOBCID;
	private String TOPORBOTTOM;
	private com.google.android.gms.ads.InterstitialAd interstitial;
	private CallBackIntertitial adCallBack;
	private RecleyInterface recleyInterface;
	private AdView admobView;

	private AdmobManager() {
	}

	public static AdmobManager getInstance() {
		return InnerClass.admobManager;
	}

	private static class InnerClass {
		private static AdmobManager admobManager = new AdmobManager();
	}

	/**
	 * A null activity or a missing network returns before any field is set, so the values from the
	 * last online init stay in use.
	 */
	public void init(Activity activity, String ADMOBBID, String ADMOBCID,
			String TOPORBOTTOM, RecleyInterface recleyInterface,
			CallBackIntertitial adCallBack) {

		if (activity == null) {
			
			return;
		}
		if (ManagetUtil.checkNetWorkInfo(activity) == 0) {
			// 离线启动：上次存下的加载成功不算数，联网后展示前会重新初始化
			RuiyouPre.getInstance(activity).saveInt("admobIntertitialSuccess", 0);
			return;
		}

		this.activity = activity;
		this.ADMOBBID= ADMOBBID;
		this.ADMOBCID= ADMOBCID;

		this.TOPORBOTTOM= TOPORBOTTOM;
		this.adCallBack= adCallBack;
		this.recleyInterface= recleyInterface;

		// Each successful init builds a new InterstitialAd, replacing the one held before.
		AdmobInterstitialInit();
	}

	public void AdmobShowBanner() {
		Log.i("", "hel: AdmobShowBanner... ");
		if (activity == null) {
			
			return;
		}
		if (ManagetUtil.checkNetWorkInfo(activity) == 0) {
			return;
		}
		String adIds = RuiyouPre.getInstance(activity).getString("GetAdParams", null);
		String admobid = "";
		String showadmob = "";
		// Example: params with admob_banner_id empty and admob_banner_visible yes use ADMOBBID.
		// With visible no, the else branch runs and calls bannerRecley.
		if (!TextUtils.isEmpty(adIds)) {
			CompanyAdsId	 adsId = new Gson().fromJson(adIds, CompanyAdsId.class);
			if(adsId!=null){
				admobid = adsId.getAdsId().get("admob_banner_id");
				showadmob = adsId.getAdsId().get("admob_banner_visible");
			}
		}
		if(TextUtils.isEmpty(admobid))
			admobid = ADMOBBID;
		if (!TextUtils.isEmpty(admobid) &&  (TextUtils.isEmpty(showadmob) || "yes".equals(showadmob))) {
			Log.i("", "hel: AdmobShowBanner initing... ");			
			RelativeLayout relativeLayout = (RelativeLayout) activity
					.findViewById(MResource.getIdByName(activity, "id",
							"galtatoAdLayout"));
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Only the exact string top puts the banner at the top. Aligning to both side edges
			// makes it span the layout's width.
			bannerParams.addRule("top".equals(TOPORBOTTOM) ? RelativeLayout.ALIGN_PARENT_TOP
					: RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Each call replaces the earlier AdView with a new one, which AdmobHideBanner hides.
			if (admobView != null) {
				relativeLayout.removeView(admobView);
			}
			admobView = new AdView(activity);
			admobView.setVisibility(View.VISIBLE);
			admobView.setAdUnitId(admobid);
			admobView.setAdSize(AdSize.BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
			admobView.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					
				}
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();	
				}
				// A failed load hands the slot to AdManager, which switches to LoopMe only if the
				// AdMob banner was the active one.
				@Override
				public void onAdFailedToLoad(int errorCode) {					
					
					if (recleyInterface != null) {
						recleyInterface.bannerRecley();
					}
				}
			});
			
			// The activity's layout must contain a RelativeLayout whose id is named
			// "galtatoAdLayout".
			relativeLayout.addView(admobView, bannerParams);
		}else {
			// Also taken when no unit id is found or the banner is turned off in the params.
			if (recleyInterface != null) {
				recleyInterface.bannerRecley();
			}
		}
	
	}

	/**
	 * Only the latest AdView is hidden; it stays in the layout with GONE visibility until the next
	 * AdmobShowBanner removes it.
	 */
	public void AdmobHideBanner() {
		
		if (admobView != null) {
			admobView.setVisibility(View.GONE);
		}
	}

	/**
	 * Resolves the interstitial unit id the way AdmobShowBanner does, using admob_intertitial_id
	 * and admob_intertitial_visible, then starts loading at once.
	 */
	private void AdmobInterstitialInit() {
		Log.i("", "hel: AdmobInterstitialInit... ");
		if (activity == null) {
		
			return;
		}
		if (ManagetUtil.checkNetWorkInfo(activity) == 0) {
			return;
		}
		// Final so the anonymous listener below can record load results through it.
		final RuiyouPre ruiyouPre = RuiyouPre.getInstance(activity);
		String adIds = ruiyouPre.getString("GetAdParams", null);
		String admocid = "";
		String showadmob = "";
		if (!TextUtils.isEmpty(adIds)) {
			CompanyAdsId adsId = new Gson().fromJson(adIds, CompanyAdsId.class);
			if(adsId!=null){
			    admocid = adsId.getAdsId().get("admob_intertitial_id");
			    showadmob = adsId.getAdsId().get("admob_intertitial_visible");
			}
		}
		if(TextUtils.isEmpty(admocid))
			admocid = ADMOBCID;
		if (!TextUtils.isEmpty(admocid) && (TextUtils.isEmpty(showadmob) || "yes".equals(showadmob))) {
			Log.i("", "hel: AdmobInterstitialInit initing... ");
			interstitial = new com.google.android.gms.ads.InterstitialAd(
					activity);
			interstitial.setAdUnitId(admocid);
			if (interstitial != null && !interstitial.isLoaded()) {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
			
			interstitial.setAdListener(new AdListener() {

				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					
					// AdManager reads this flag before each show and re-runs init while it is 0.
					ruiyouPre.saveInt("admobIntertitialSuccess", 1);
					
					Log.i("", "hel: AdmobInterstitialInit onAdLoaded... ");
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();		
					Log.i("", "hel: AdmobInterstitialInit onAdClosed... ");

					if (adCallBack != null) {
						adCallBack.onIntertitialClosed();
					}
					// An AdMob interstitial is shown once per load, so a new request is made after
					// closing to serve the next show.
					if (interstitial != null) {

						if (!interstitial.isLoaded()) {
							AdRequest adRequest = new AdRequest.Builder().build();
							interstitial.loadAd(adRequest);
						}
					
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					ruiyouPre.saveInt("admobIntertitialSuccess", 0);
					Log.i("", "hel: AdmobInterstitialInit onAdFailedToLoad... ");

				
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();			
					Log.i("", "hel: AdmobInterstitialInit onAdOpened... ");
					if (adCallBack != null) {
						adCallBack.onIntertitialOpened();
					}
				}

			});
		}
	}

	/**
	 * Shows only an already loaded interstitial; otherwise AdManager's intertitialRecley decides
	 * the fallback. Nothing happens if init never ran online, because recleyInterface is then
	 * null.
	 */
	public void AdmobShowInterstitial() {
		Log.i("", "hel: AdmobShowInterstitial... ");
		
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		
		} else {
			if (recleyInterface != null) {
				recleyInterface.intertitialRecley();
			}
		}
	}
}
