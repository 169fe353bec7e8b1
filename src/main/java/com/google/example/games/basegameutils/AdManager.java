/*
 * Routes banner and interstitial requests between two ad networks through one lazily created
 * instance, trying AdMob first and LoopMe as the fallback. galtatoSdkInit stores the ids, activity
 * and callbacks, then initializes both managers and passes this object as their RecleyInterface.
 * When an AdMob ad is missing or fails, the managers call bannerRecley or intertitialRecley, which
 * switch to LoopMe according to bannerState or intertitialState. Load flags and show counters go
 * through RuiyouPre under keys shared with the managers.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalnobex.ad.model.CompanyAdsId;
import com.dalnobex.ad.util.RuiyouPre;

public class AdManager implements RecleyInterface{
	private Activity activity;
	private String ADMOBBID;
	private String ADMOBCID;
	private String TOPORBOTTOM;
	private String LOOPMEKEY;
	private CallBackIntertitial adCallBack;
	private CallBackVedio vedioCallBack;
	private CallBackOffersWall offersWallCallBack;

	private AdManager() {
	}

	public static AdManager getInstance() {
		return InnerClass.adManager;
	}

	private static class InnerClass {
		private static AdManager adManager = new AdManager();
	}

	/**
	 * Must be called before any show method, since each one passes the activity stored here to
	 * RuiyouPre and the managers.
	 */
	public void galtatoSdkInit(Activity activity, String ADMOBBID,
			String ADMOBCID, String LOOPMEKEY,  String TOPORBOTTOM, CallBackIntertitial adCallBack, CallBackVedio vedioCallBack,
			CallBackOffersWall offersWallCallBack) {
		this.activity = activity;
		this.ADMOBBID= ADMOBBID;
		this.ADMOBCID= ADMOBCID;
		this.LOOPMEKEY= LOOPMEKEY;
		this.TOPORBOTTOM= TOPORBOTTOM;
		this.adCallBack= adCallBack;
		this.vedioCallBack = vedioCallBack;
		this.offersWallCallBack= offersWallCallBack;
		galtatoIntertitialInit();
		
	}
	private void galtatoIntertitialInit() {
		AdmobManager.getInstance().init(activity, ADMOBBID, ADMOBCID,  TOPORBOTTOM, AdManager.this, adCallBack);
		LoopMeManager.getInstance().init(activity, LOOPMEKEY, TOPORBOTTOM, AdManager.this, vedioCallBack);
	}
	/**
	 * Null until galtatoBannerShow first runs, so a hide before that matches neither branch and
	 * does nothing.
	 */
	private BannerState bannerState;
	public void galtatoBannerHide() {
		if (bannerState == BannerState.ADMOB) {
			AdmobManager.getInstance().AdmobHideBanner();
		} else if (bannerState == BannerState.LOOPME) {
			LoopMeManager.getInstance().LoopMeHideBanner();
		}
	}

	public void galtatoBannerShow() {
		// Set before showing, so bannerRecley can switch to LoopMe on failure and
		// galtatoBannerHide hides the right banner.
		bannerState = BannerState.ADMOB;
		AdmobManager.getInstance().AdmobShowBanner();
	}

	/**
	 * Re-initializes each network whose success flag is 0, then always asks AdMob first. If
	 * AdMob's interstitial is not loaded, AdmobManager calls intertitialRecley, which shows LoopMe
	 * because the state is ADMOB.
	 */
	public void galtatoIntertitialShow() {

		if (RuiyouPre.getInstance(activity).getInt("admobIntertitialSuccess", 0) == 0) {
			AdmobManager.getInstance().init(activity, ADMOBBID, ADMOBCID,  TOPORBOTTOM, AdManager.this, adCallBack);
		}
		if (RuiyouPre.getInstance(activity).getInt("onLoopMeInterstitialLoadSuccess", 0) == 0) {
			LoopMeManager.getInstance().init(activity, LOOPMEKEY, TOPORBOTTOM, AdManager.this, vedioCallBack);
		}
		
		
				intertitialState = IntertitialState.ADMOB;
		AdmobManager.getInstance().AdmobShowInterstitial();
	}
	/**
	 * Decides whether the i-th call shows an ad: true when i is a positive multiple of
	 * interstitialNumber from the stored params, which defaults to 2. With 3, counts 3 and 6 show
	 * and counts 4 and 5 do not.
	 */
	private boolean isShowSplash(int i){
		boolean show = true;
		String adIds = RuiyouPre.getInstance(activity).getString("GetAdParams", null);
		
		String interstitialNumber = "2";
		if (!TextUtils.isEmpty(adIds)) {
			CompanyAdsId	 adsId = new Gson().fromJson(adIds, CompanyAdsId.class);
			// 参数里没有这一项时保留默认的 2
			if(adsId!=null && adsId.getAdsId().get("interstitialNumber") != null){
				interstitialNumber = adsId.getAdsId().get("interstitialNumber");
			}
		}
		// A non-numeric interstitialNumber, or 0 with a positive i, throws inside the try and
		// leaves show at its initial true.
		try {
			int j = Integer.parseInt(interstitialNumber);
			System.out.println("hel: interstitialNumber= " + j );
			
			if( i <= 0 )
				show = false;
			else if(i % j==0)
				show = true;
			else
				show = false;
		} catch (Exception e) {
		}
		return show;
	}
	/**
	 * Frequency-capped variant: every call bumps splashcount, and each call that passes
	 * isShowSplash bumps splashcount1 and alternates networks. With the default of 2, calls 2, 4
	 * and 6 show LoopMe, AdMob and LoopMe.
	 */
	public void galtatoIntertitialShows() {
			
		if (RuiyouPre.getInstance(activity).getInt("admobIntertitialSuccess", 0) == 0) {
			AdmobManager.getInstance().init(activity, ADMOBBID, ADMOBCID,  TOPORBOTTOM, AdManager.this, adCallBack);
		}
		if (RuiyouPre.getInstance(activity).getInt("onLoopMeInterstitialLoadSuccess", 0) == 0) {
			LoopMeManager.getInstance().init(activity, LOOPMEKEY, TOPORBOTTOM, AdManager.this, vedioCallBack);
		}
		
	
			RuiyouPre ruiyouPre = RuiyouPre.getInstance(activity);
		
			int splashcount = ruiyouPre.getInt("splashcount",0);
			splashcount = splashcount + 1;
			ruiyouPre.saveInt("splashcount", splashcount);
			if(isShowSplash(splashcount)){		
				int splashcount1 = ruiyouPre.getInt("splashcount1",0);
				splashcount1 = splashcount1 + 1;
				ruiyouPre.saveInt("splashcount1", splashcount1);
				splashcount1 = ruiyouPre.getInt("splashcount1",0);
				// Only the AdMob branch sets intertitialState, so an AdMob miss falls back to
				// LoopMe. A LoopMe miss reaches vedioRecley, whose body is empty.
				if(splashcount1 % 2==0){
					intertitialState = IntertitialState.ADMOB;
					AdmobManager.getInstance().AdmobShowInterstitial();
				
				}else
					LoopMeManager.getInstance().LoopMeShowInterstitial();
			}
	}
	
	public void galtatoVedioShow() {
		LoopMeManager.getInstance().LoopMeShowInterstitial();
	}

	public void galtatoOffersWallShow() {
		
	}

	public void galtatoGetPoints() {
	
	}

	public void galtatoSpentsPoints(int pointValue) {
		
	}

	public void galtatoAwardPoints(int pointValue) {
		
	}

	private enum BannerState {
		ADMOB, LOOPME, MOBVISTA, STARTAPP,
	}

	private enum IntertitialState {
		ADMOB, MOBILECORE, MOBVISTA, STARTAPP,ADXMI
	}

	private IntertitialState intertitialState;

	/**
	 * Switches to LoopMe only from the ADMOB state, so a LoopMe failure, which calls here again
	 * with LOOPME set, ends the chain.
	 */
	@Override
	public void bannerRecley() {
		if (bannerState == BannerState.ADMOB) {
			bannerState = BannerState.LOOPME;
			LoopMeManager.getInstance().LoopMeShowBanner();
		}
	}
	@Override
	public void intertitialRecley() {
		if (intertitialState == IntertitialState.ADMOB) {
			galtatoVedioShow();
		}
	}

	@Override
	public void vedioRecley() {
		
	}

	@Override
	public void offersRecley() {
	
	}
	public void onResume() {

		LoopMeManager.getInstance().onResume();
	}

	public void onPause() {

		LoopMeManager.getInstance().onPause();
	}
	public void onDestroy() {

		LoopMeManager.getInstance().onDestroy();
	}

}
