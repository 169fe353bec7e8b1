/*
 * Full-screen activity that uses the exit dialog layout, wires a button that closes the floating
 * ad and shows an AdMob interstitial, and loads a native AdMob ad. It is also the callback target
 * for the exit popup, the interstitial, the offer wall and rewarded video, and most of these
 * callbacks have no body.
 */
package com.dalnobex.ad.edndialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.example.games.basegameutils.AdManager;
import com.google.example.games.basegameutils.AdmobManager;
import com.google.example.games.basegameutils.AdmobNative;
import com.google.example.games.basegameutils.CallBackIntertitial;
import com.google.example.games.basegameutils.CallBackOffersWall;
import com.google.example.games.basegameutils.CallBackVedio;
import com.galtato.ImageStudio.R;

public class MainActivity extends EndialogNoDrawerActivity implements CallBackIntertitial, CallBackOffersWall, CallBackVedio{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are requested before super.onCreate, because requestWindowFeature fails
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void exitFull() {
		// Called when yes is tapped in the exit popup, so confirming exit closes this activity.
		finish();
	}

	/**
	 * The popup dismisses itself after calling this, so cancel needs no extra work here.
	 */
	@Override
	public void dismissFull() {
		
	}
	//设置插屏控件
	@Override
	public void setView() {
		setContentView(R.layout.exitdialog);
		// The cast needs R.id.adlayout in this layout to be a FloatView; the floating ad is hidden
		// before the interstitial is shown.
		findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭浮动广告
				((FloatView)findViewById(R.id.adlayout)).close();
				//显示AdMob
				AdmobManager.getInstance().AdmobShowInterstitial();
			}
		});
		AdmobNative admobNative = AdmobNative.getInstance();
		admobNative.refreshAd(this ,getParentView() ,R.layout.activity_main ,R.layout.ad_app_install ,false ,"YOUR_ADMOB_NATIVE_AD_UNIT_ID");
	}

	@Override
	public BannerView getbannerView() {
		// The view with id image must be a BannerView or this cast fails.
		return (BannerView) findViewById(R.id.image);
	}

	@Override
	public View getParentView() {
		return findViewById(R.id.title);
	}

	@Override
	public void removeSubGold(int amt) {

	}

	@Override
	public void refreshGameGold(int amt) {

	}

	@Override
	public void splashAdCloses() {

	}

	@Override
	public void splashAdOpens() {

	}

	@Override
	public void onVideoRewards() {

	}

	@Override
	public void getPoints(String message, int points) {

	}

	@Override
	public void onIntertitialOpened() {

	}

	@Override
	public void onIntertitialClosed() {

	}

	//SDK适配器初始化
	@Override
	public void galtatoSDKInit() {
		// The three callback arguments are all this activity, so interstitial, offer wall and
		// video events arrive through the methods above.
		AdManager.getInstance().galtatoSdkInit(
				this,
				"YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",	//Admob插屏ID
				"YOUR_ADMOB_VIDEO_AD_UNIT_ID",			//Admob视频ID
				"YOUR_APP_ID",							//AppID
				"bottom",								//广告类型
				this ,									//Callback Intertitial
				this ,									//Callback offer
				this									//Callback Video
		);
	}
}
