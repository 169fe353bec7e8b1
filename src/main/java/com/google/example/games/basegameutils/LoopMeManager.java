/*
 * Loads and shows LoopMe banners and interstitials for AdManager, which uses them as its fallback
 * network, through one lazily created instance. init stores the key and callbacks and starts an
 * interstitial load, while LoopMeShowBanner builds a banner on demand. The key and each ad's
 * visible flag come from the stored GetAdParams JSON first. Failures are reported through
 * RecleyInterface, and interstitial results are written to the onLoopMeInterstitialLoadSuccess
 * flag. AdManager's lifecycle methods forward pause, resume and destroy here.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopme.LoopMeBanner;
import com.loopme.LoopMeBannerView;
import com.loopme.LoopMeError;
import com.loopme.LoopMeInterstitial;
import com.dalnobex.ad.model.CompanyAdsId;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

public class LoopMeManager {
	private Activity activity;
	private String LOOPMEKEY;
	private String TOPORBOTTOM;
	private com.loopme.LoopMeInterstitial mInterstitial;
	private CallBackVedio vedioCallBack;
	private LoopMeBanner mBanner;

	private RecleyInterface recleyInterface;

	private LoopMeManager() {
	}

	public static LoopMeManager getInstance() {
		return InnerClass.loopMeManager;
	}

	private static class InnerClass {
		private static LoopMeManager loopMeManager = new LoopMeManager();
	}

	/**
	 * Offline or null-activity calls keep the fields from the last online init, so later show
	 * calls still use them.
	 */
	public void init(Activity activity, String LOOPMEKEY, String TOPORBOTTOM,
			RecleyInterface recleyInterface, CallBackVedio vedioCallBack) {
		if (activity == null) {
			return;
		}
		if (ManagetUtil.checkNetWorkInfo(activity) == 0) {
			// 离线启动：上次存下的加载成功不算数，联网后展示前会重新初始化
			RuiyouPre.getInstance(activity).saveInt("onLoopMeInterstitialLoadSuccess", 0);
			return;
		}
		Log.i("", "hel: LoopMeManager init... ");
		this.activity = activity;
		this.LOOPMEKEY = LOOPMEKEY;
		this.TOPORBOTTOM = TOPORBOTTOM;
		this.vedioCallBack = vedioCallBack;
		this.recleyInterface = recleyInterface;
		LoopMeInterstitialInit();
	}

	/**
	 * Without an activity or a network it reports to bannerRecley. AdManager ignores that while
	 * bannerState is LOOPME, so no banner shows.
	 */
	public void LoopMeShowBanner() {
		Log.i("", "hel: LoopMeShowBanner... ");
		if (activity == null || ManagetUtil.checkNetWorkInfo(activity) == 0) {
			if (recleyInterface != null) {
				recleyInterface.bannerRecley();
			}
			return;
		}
		String adIds = RuiyouPre.getInstance(activity).getString("GetAdParams", null);
		String loopmekey = "";
		String showLoopMeBanner = "";
		if (!TextUtils.isEmpty(adIds)) {
			CompanyAdsId adsId = new Gson().fromJson(adIds, CompanyAdsId.class);
			if(adsId!=null){
			   loopmekey = adsId.getAdsId().get("loopmekey");
			   showLoopMeBanner = adsId.getAdsId().get("loopme_banner_visible");				
			}
		}
		// A stored key wins; the key given to init is used when the params have none.
		if(TextUtils.isEmpty(loopmekey))
			loopmekey = LOOPMEKEY;
		// Example: params with loopmekey empty and loopme_banner_visible yes use LOOPMEKEY. With
		// visible no, no banner is created and no fallback is reported.
		if (!TextUtils.isEmpty(loopmekey) && (TextUtils.isEmpty(showLoopMeBanner) || "yes".equals(showLoopMeBanner))) {
			Log.i("", "hel: LoopMeShowBanner initing... ");
			LoopMeBannerView banner = new LoopMeBannerView(activity);
			mBanner = LoopMeBanner.getInstance(loopmekey,
					activity);
			if (mBanner != null) {
				mBanner.bindView(banner);
				mBanner.load();
				// A banner that is already ready shows at once; otherwise the load-success
				// listener below shows it when loading finishes.
				if (mBanner != null && mBanner.isReady()) {
					mBanner.show(null, null);
				}
			
				mBanner.setListener(new LoopMeBanner.Listener() {
					@Override
					public void onLoopMeBannerLoadSuccess(LoopMeBanner banner) {
						banner.show(null, null);
					}

					@Override
					public void onLoopMeBannerLoadFail(LoopMeBanner banner,
							LoopMeError error) {

						// With bannerState LOOPME, this callback changes nothing in AdManager.
						if (recleyInterface != null) {
							recleyInterface.bannerRecley();
						}
					}

					@Override
					public void onLoopMeBannerShow(LoopMeBanner banner) {

					}

					@Override
					public void onLoopMeBannerHide(LoopMeBanner banner) {

					}

					@Override
					public void onLoopMeBannerClicked(LoopMeBanner banner) {

					}

					@Override
					public void onLoopMeBannerVideoDidReachEnd(LoopMeBanner banner) {

					}

					@Override
					public void onLoopMeBannerLeaveApp(LoopMeBanner banner) {

					}

					@Override
					public void onLoopMeBannerExpired(LoopMeBanner banner) {

					}
				});
			}
		}
	}

	/**
	 * Dismisses only a banner that is currently showing; mBanner is kept, so onResume can show it
	 * again.
	 */
	public void LoopMeHideBanner() {
	
		if (mBanner != null && mBanner.isShowing()) {
			mBanner.dismiss();
		}
	}

	/**
	 * Key resolution matches LoopMeShowBanner, with loopme_intertitial_visible as the visibility
	 * flag.
	 */
	private void LoopMeInterstitialInit() {
		Log.i("", "hel: LoopMeInterstitialInit... ");
		if (activity == null) {
			
			return;
		}
		if (ManagetUtil.checkNetWorkInfo(activity) == 0) {
			return;
		}
		String adIds = RuiyouPre.getInstance(activity).getString("GetAdParams", null);
		String loopmekey = "";
		String showLoopMeInterstitial = "";
		if (!TextUtils.isEmpty(adIds)) {
			CompanyAdsId adsId = new Gson().fromJson(adIds, CompanyAdsId.class);
			if(adsId!=null){
				loopmekey = adsId.getAdsId().get("loopmekey");
				showLoopMeInterstitial = adsId.getAdsId().get("loopme_intertitial_visible");		
			}
		}
		// As for the banner, the LOOPMEKEY fallback applies even when no params are stored.
		if(TextUtils.isEmpty(loopmekey))
			loopmekey = LOOPMEKEY;
		if (!TextUtils.isEmpty(loopmekey) && (TextUtils.isEmpty(showLoopMeInterstitial) || "yes".equals(showLoopMeInterstitial))) {
			Log.i("", "hel: LoopMeInterstitialInit initing... ");
			mInterstitial = LoopMeInterstitial.getInstance(loopmekey,
					activity);
			if (mInterstitial != null) {
				mInterstitial.load();
				mInterstitial.setListener(new LoopMeInterstitial.Listener() {
					@Override
					public void onLoopMeInterstitialLoadSuccess(
							LoopMeInterstitial interstitial) {
					
						// AdManager skips re-initializing while this flag is 1.
						RuiyouPre.getInstance(activity).saveInt("onLoopMeInterstitialLoadSuccess",1);
						
					

						Log.i("", "hel: onLoopMeInterstitialLoadSuccess... ");
					}

					@Override
					public void onLoopMeInterstitialLoadFail(
							LoopMeInterstitial interstitial, LoopMeError error) {
						
						// Set to 0 on failure so that the next AdManager show call runs init
						// again.
						RuiyouPre.getInstance(activity).saveInt("onLoopMeInterstitialLoadSuccess",0);
					

						Log.i("", "hel: onLoopMeInterstitialLoadFail... ");
					}

					@Override
					public void onLoopMeInterstitialShow(
							LoopMeInterstitial interstitial) {
						
					
						// The reward callback fires when the interstitial is shown, not when its
						// video reaches the end.
						RuiyouPre.getInstance(activity).saveInt("onLoopMeInterstitialLoadSuccess",1);
					
						Log.i("", "hel: onLoopMeInterstitialShow... ");
					
						if (vedioCallBack != null) {
							vedioCallBack.onVideoRewards();
						}
					}

					@Override
					public void onLoopMeInterstitialHide(
							LoopMeInterstitial interstitial) {
						Log.i("", "hel: onLoopMeInterstitialHide... ");
					}

					@Override
					public void onLoopMeInterstitialVideoDidReachEnd(
							LoopMeInterstitial interstitial) {
						Log.i("", "hel: onLoopMeInterstitialVideoDidReachEnd... ");
					}

					@Override
					public void onLoopMeInterstitialClicked(
							LoopMeInterstitial interstitial) {
						Log.i("", "hel: onLoopMeInterstitialClicked... ");
					}

					@Override
					public void onLoopMeInterstitialLeaveApp(
							LoopMeInterstitial interstitial) {
						Log.i("", "hel: onLoopMeInterstitialLeaveApp... ");
					}

					@Override
					public void onLoopMeInterstitialExpired(
							LoopMeInterstitial interstitial) {
						Log.i("", "hel: onLoopMeInterstitialExpired... ");
					}
				});
			}
		} 
	}

	/**
	 * Shows only a ready interstitial; otherwise it reports to vedioRecley, which AdManager leaves
	 * empty, so nothing is shown.
	 */
	public void LoopMeShowInterstitial() {
		Log.i("", "hel: LoopMeShowInterstitial... ");
		if (mInterstitial != null && mInterstitial.isReady()) {
			mInterstitial.show();	
		} else {

			if (recleyInterface != null) {
				recleyInterface.vedioRecley();
			}
		}
	}
	

	/**
	 * Pauses the banner only; the interstitial is not touched.
	 */
	protected void onPause() {
		if (mBanner != null) {
			mBanner.pause();
		}
	}

	/**
	 * Calls show on any banner created so far, including one dismissed by LoopMeHideBanner.
	 */
	protected void onResume() {
		if (mBanner != null) {
			mBanner.show(null, null);
		}
	}
	/**
	 * Dismisses, unhooks and destroys the banner, then destroys the interstitial; both fields keep
	 * their references afterwards.
	 */
	public void onDestroy(){
		if (mBanner != null) {
			mBanner.dismiss();
			mBanner.removeListener();
			mBanner.destroy();
		}
		if (mInterstitial != null)
            mInterstitial.destroy();
           
	}

}
