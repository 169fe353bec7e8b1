/*
 * An abstract libgdx game activity that wires ad SDKs, analytics, a full-screen exit dialog, ad
 * removal and a gold ledger kept in step with Tapjoy points. Subclasses supply the layout, the
 * banner, the in-game gold updates and the ad SDK start-up through abstract hooks, which the base
 * calls during creation and from callbacks. Pending gold grants and spends are cached in
 * preferences under "PlaneGold" and "UseGold" whenever the network or the Tapjoy instance is
 * missing or a call fails. They are zeroed only once Tapjoy confirms. Buying ad removal sets the
 * "isHideAd" flag both in the field and in preferences, and onCreate reads it back on the next
 * launch.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.example.games.basegameutils.CustomDialog;
import com.google.example.games.basegameutils.MyGoogleGameLibgdxActivity;
import com.google.example.games.basegameutils.PPEManage;
import com.google.example.games.basegameutils.RemoveRequest;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

/**
 *         libgdx集成入口
 */
public abstract  class EndialogNoDrawerLibgdxActivity extends MyGoogleGameLibgdxActivity implements FullScreenExitDialog.FullScreenExitOnClickListen {
	/**
	 * Subclasses must assign these ids before onCreate runs, because onCreate copies them into the
	 * parent class once and later changes are not copied.
	 */
	public static String leaderboard_coin;
	public static String leaderboard_level;
	public static String leaderboard_score;
	/**
	 * This preference store backs every gold and ad-removal step and is only set in onCreate, so
	 * the gold methods must not run before creation.
	 */
	public RuiyouPre ruiyouPre;
	private FullScreenExitDialog fullScreenExitDialog;
	/**
	 * 0 means ads are shown and 1 means they are hidden. It is restored from preferences in
	 * onCreate and set to 1 after a successful ad-removal purchase.
	 */
	protected int isHideAd = 0;
	
	/**
	 * setView runs in onCreate before the network check, so the layout exists even when offline;
	 * getParentView is used only to build the exit dialog.
	 */
	public abstract void setView();
	public abstract View getParentView();
	public abstract void removeSubGold(int gold);
	public abstract void refreshGameGold(int gold);
	public abstract void galtatoSDKInit();
	public abstract BannerView getbannerView();
	public abstract void splashAdOpens();
	public abstract void splashAdCloses();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ruiyouPre = RuiyouPre.getInstance(this);
		MyGoogleGameLibgdxActivity.leaderboard_score = leaderboard_score;
		MyGoogleGameLibgdxActivity.leaderboard_coin = leaderboard_coin;
		MyGoogleGameLibgdxActivity.leaderboard_level = leaderboard_level;
		// Any nonzero stored value counts as hidden: a stored 1 or 5 both make isHideAd 1.
		int isRemove_ad = RuiyouPre.getInstance(this).getInt("isHideAd", 0);
		if(isRemove_ad != 0){
			isHideAd = 1;
		}
		setView();
		// With no network, onCreate stops here. The SDK init, remove request, ad callback and exit
		// dialog are all skipped, so fullScreenExitDialog stays null; onBackPressed allows for
		// that.
		if(ManagetUtil.checkNetWorkInfo(this) == 0)
			return;
		//初始化广告sdk
		galtatoSDKInit();
		
		/*
		 * 在此处启动remove请求
		 */
		if(isHideAd == 0){
		// The remove request runs on its own thread rather than the UI thread. Its result string
		// is saved under "remove" for other code to read.
		new Thread(){
			 public void run() {
				 RemoveRequest removeRequest = RemoveRequest.getInstance(EndialogNoDrawerLibgdxActivity.this);
                final String result =  removeRequest.getResult(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),getApplicationContext().getPackageName());
                ruiyouPre.saveString("remove", result);

           }
		 }.start();
		}
	    RuiyouSDK.getRuiyouSDK(this).onStart();
	    // The ad-loaded callback posts its work to the UI thread and null-checks each target. The
	    // exit dialog is only built after this registration, so a callback arriving earlier finds
	    // it null.
	    RuiyouSDK.getRuiyouSDK(this).setRuiyouad(new RuiyouSDK.Ruiyouad() {
			@Override
			public void getAdSuc() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BannerView bannerview = getbannerView();
						if(bannerview != null){
							bannerview.initData();
						}
						if(fullScreenExitDialog != null) {
							fullScreenExitDialog.loadAd();
						}
						FloatView floatView = (FloatView) findViewById(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "id", "adlayout"));
						if (floatView != null) {
							floatView.loadAd();
						}
					}
				});
			}
		});
	    fullScreenExitDialog = new FullScreenExitDialog(this, getParentView());
	    fullScreenExitDialog.setFullScreenExitOnClickListen(this);
	}
	/**
	 * This is the gold price of ad removal, taken from the remote "remove_ad" parameter. It stays
	 * 0 until setAdmoRemovead parses a value, and while it is 0 any gold amount passes the price
	 * check.
	 */
	public static int removeadsgold;
	

	public void setAdmoRemovead() {
		// An empty or non-numeric value leaves the previous price unchanged; a value of "150" sets
		// the price to 150.
		String adRemove = MobclickAgent.getConfigParams(getApplicationContext(), "remove_ad");
		if(!TextUtils.isEmpty(adRemove)){
			try{
			removeadsgold = Integer.parseInt(adRemove);
			}catch(Exception e){}
		}
		System.out.println("HEL:GET REMOVE AD: "+removeadsgold);
	}
	//管理广告显示：横幅隐藏时显示adLay，否则隐藏adLay
	public void setBannerView(final Context context, final int visiable) {
		// adLay is the fallback ad area. When the banner goes GONE, adLay is shown only if ads are
		// not hidden; with isHideAd at 1, adLay keeps whatever visibility it had before. Any other
		// visibility hides adLay, and then the banner gets the requested visibility.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(visiable == View.GONE){
					if(isHideAd == 0) {
						findViewById(MResource.getIdByName(context, "id", "adLay")).setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(MResource.getIdByName(context, "id","adLay")).setVisibility(View.GONE);
				}
				findViewById(MResource.getIdByName(context, "id", "bannerview")).setVisibility(visiable);
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour runs only when there is no exit dialog or showFullExitAd
		// returns false.
		if(fullScreenExitDialog == null || !fullScreenExitDialog.showFullExitAd()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration){
		super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * This is a continuation passed to addGold(nextR), so that work can be chained after a grant
	 * is synced.
	 */
	interface nextR{
		void next();
	}

	@Override
	protected void onResume(){
		// Tapjoy resume and pause are skipped when offline or when no Tapjoy instance exists,
		// while the analytics session call always runs.
		if (ManagetUtil.checkNetWorkInfo(this) != 0 && TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (ManagetUtil.checkNetWorkInfo(this) != 0 && TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void loginGoogle(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				beginUserInitiatedSignIn();
			}
		});

	}

	/**
	 * Flushes the cached grant first, then calls useGold(0) so that only the cached spend total is
	 * pushed, with no new amount added.
	 */
	private void synTapjoyGold(final Context c){
		addGold(new nextR(){
			@Override
			public void next(){
				useGold(0);
			}
		});
	}

	/**
	 * Awards only the cached "PlaneGold" amount. If that amount is zero or less, next runs at once
	 * on the UI thread. If the device is offline or Tapjoy is missing, the amount is saved back
	 * and next is not run.
	 */
	public void addGold(final nextR next) {
		final int addGold = ruiyouPre.getInt("PlaneGold",0);
		System.out.println("hel:addgold: cache: "+addGold);
		if(addGold <= 0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			                  next.next();

				}
			});
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerLibgdxActivity.this) == 0 || TapjoyConnect.getTapjoyConnectInstance() == null) {
						Log.i("","hel:showOffer: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("PlaneGold",addGold);
						return;
				       }

					// On failure the amount stays cached and the chain continues. On success the
					// game shows Tapjoy's reported total, the cache is cleared, and then next
					// runs.
					TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(addGold,new TapjoyAwardPointsNotifier() {

						
						public void getAwardPointsResponseFailed(String error) {
							Log.i("","hel:getAwardPointsResponseFailed."+error);
							ruiyouPre.saveInt("PlaneGold",addGold);
							next.next();
						}

						
						public void getAwardPointsResponse(String currencyName, int pointTotal) {
							Log.i("","hel:Sync Award: "+currencyName+"--"+pointTotal);
							refreshGameGold(pointTotal);
							zeroGold();
							next.next();
						}
					});
					
				}
			});
		}
	}
	/**
	 * Adds the new amount to the cached grant and awards the sum. For example, a cache of 30 plus
	 * Gold of 20 awards 50, or stores 50 if offline. A sum of zero or less only asks PPEManage to
	 * fetch the current points.
	 */
	public void addGold(int Gold){
		final int addGold = ruiyouPre.getInt("PlaneGold", 0) + Gold;
		System.out.println("hel:addgold: cache: "+ruiyouPre.getInt("PlaneGold", 0) +";  gamegold"+Gold);
		if(addGold <= 0){
			PPEManage.getTapPoints();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerLibgdxActivity.this) == 0 || TapjoyConnect.getTapjoyConnectInstance() == null) {
						Log.i("","hel:showOffer: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("PlaneGold",addGold);
						return;
					}
					TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(addGold,new TapjoyAwardPointsNotifier() {

						
						// A failed award keeps the whole sum cached, so the next call adds to it
						// instead of losing it.
						public void getAwardPointsResponseFailed(String error) {
							Log.i("","hel:getAwardPointsResponseFailed."+error);
							ruiyouPre.saveInt("PlaneGold",addGold);
						}

						
						public void getAwardPointsResponse(String currencyName, int pointTotal) {
							Log.i("","hel:Award: "+currencyName+"--"+pointTotal);
							refreshGameGold(pointTotal);
							zeroGold();
						}
					});
					
				}
			});
		}
	}
	/**
	 * This is called only after Tapjoy confirms an award, because until then the cached amount is
	 * still owed.
	 */
	public void zeroGold(){

		ruiyouPre.saveInt("PlaneGold",0);
	}
	/**
	 * Mirrors addGold(int) for spending: a cached "UseGold" of 10 plus Gold of 40 spends 50
	 * through Tapjoy. If offline or on failure, 50 stays cached; on success the cache is zeroed.
	 */
	public void useGold(int Gold){
		final int totalGold = ruiyouPre.getInt("UseGold", 0) + Gold ;
		System.out.println("hel:usegold: cache: "+ruiyouPre.getInt("UseGold", 0) +";  gamegold"+Gold);
		if(totalGold <=0){
			PPEManage.getTapPoints();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerLibgdxActivity.this) == 0 || TapjoyConnect.getTapjoyConnectInstance() == null) {
						Log.i("","hel:spentPoints: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("UseGold",totalGold);
						return;
					}
					TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(totalGold,new TapjoySpendPointsNotifier() {

						
						public void getSpendPointsResponseFailed(String error) {
							Log.i("","hel:getSpendPointsResponseFailed."+error);
							ruiyouPre.saveInt("UseGold",totalGold);
						}
						
						public void getSpendPointsResponse(String currencyName, int pointTotal) {
							Log.i("","hel:Spend: "+currencyName+"--"+pointTotal);
							refreshGameGold(pointTotal);
							zeroUseGold();
						}
					});
					
				}
			});
		}
	}
	public void zeroUseGold(){
		ruiyouPre.saveInt("UseGold",0);
	}

	/**
	 * 用金币去广告
	 * @param gold
	 */
	public void removeads(final int gold){
		// Shows a confirmation dialog that cannot be cancelled. gold is the player's current
		// in-game gold as passed by the caller. For example, with gold 200 and a price of 150,
		// confirming starts the remove request, sets the hidden flag, spends 150 through useGold,
		// deducts 150 in game through removeSubGold, and shows the success dialog.
		runOnUiThread( new Runnable() {
			public void run() {
		
		CustomDialog.Builder builder = new CustomDialog.Builder(EndialogNoDrawerLibgdxActivity.this);
		builder.setLayoutRes(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "layout", "remove_info"));
		builder.setRemove_gold(removeadsgold, true);
		builder.setPositiveButton(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "drawable", "remove_ok"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// An amount exactly equal to the price is enough; with any amount below it
						// the purchase is refused and the no-gold dialog is shown instead.
						if(gold >= removeadsgold){
							/*
				  * 在此处启动remove请求
				  */
				 new Thread(){
					 public void run() {
						 RemoveRequest removeRequest = RemoveRequest.getInstance(EndialogNoDrawerLibgdxActivity.this);
						 removeRequest.setRemoveResult(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),getApplicationContext().getPackageName());
		           }
				 }.start();
							// The flag goes into both the field and preferences, so ads stay
							// hidden for this session and on later launches.
							isHideAd = 1;
							ruiyouPre.saveInt("isHideAd", 1);
							useGold(removeadsgold);
							removeSubGold(removeadsgold);
							removeadsSucDialog();
						}else{
							showNoGoldDialog();
						}
					}

				});
		
		builder.setNegativeButton(
				MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this,
						"drawable", "remove_no"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		
		CustomDialog c=builder.create();
			c.setCancelable(false);
			c.show();
			}});
	}

	/**
	 * 用本地gold去广告
	 */
	public void removeadsByLocalGold(){
		// Works like removeads, but the balance is read from the stored
		// "no_gamegold_mode_remove_gold" value and not from a parameter. It is deducted locally
		// without a Tapjoy spend: a stored 300 with a price of 150 leaves 150.
		runOnUiThread( new Runnable() {
			public void run() {

				CustomDialog.Builder builder = new CustomDialog.Builder(EndialogNoDrawerLibgdxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "layout", "remove_info"));
				builder.setRemove_gold(removeadsgold, true);
				builder.setPositiveButton(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								int gg = ruiyouPre.getInt("no_gamegold_mode_remove_gold",0);
								if(gg >= removeadsgold){
									/*
						  * 在此处启动remove请求
						  */
									new Thread(){
										public void run() {
											RemoveRequest removeRequest = RemoveRequest.getInstance(EndialogNoDrawerLibgdxActivity.this);
											removeRequest.setRemoveResult(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),getApplicationContext().getPackageName());
										}
									}.start();
									isHideAd = 1;
									ruiyouPre.saveInt("isHideAd", 1);
									// The new balance is saved before the in-game deduction, so a
									// stored balance of 150 with a price of 150 becomes 0.
									ruiyouPre.saveInt("no_gamegold_mode_remove_gold",gg-removeadsgold);
									removeSubGold(removeadsgold);
									removeadsSucDialog();
								}else{
									showNoGoldDialog();
								}
							}

						});

				builder.setNegativeButton(
						MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this,
								"drawable", "remove_no"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

				CustomDialog c=builder.create();
				c.setCancelable(false);
				c.show();
			}});
	}

	
	public void showNoGoldDialog(){
		// Tells the player the price cannot be met. The positive button opens the offer wall only
		// when the network check returns nonzero; otherwise it just closes the dialog.
		runOnUiThread( new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(EndialogNoDrawerLibgdxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "layout", "nogold"));
				builder.setRemove_gold(removeadsgold, false);
				builder.setPositiveButton(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Offline, the dialog simply closes and nothing else happens.
								if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerLibgdxActivity.this) != 0) {
									PPEManage.showOffer(EndialogNoDrawerLibgdxActivity.this);
								}
							}

						});
				builder.setNegativeButton(
						MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this,
								"drawable", "remove_no"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

				CustomDialog c=builder.create();
				c.setCancelable(false);
				c.show();
			}});

	}
	/**
	 * Unlike the other dialogs, this one does not post itself to the UI thread, so it must be
	 * called from the UI thread, as the purchase click handlers already are.
	 */
	public void removeadsSucDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(
				EndialogNoDrawerLibgdxActivity.this);
		builder.setLayoutRes(MResource.getIdByName(
				EndialogNoDrawerLibgdxActivity.this, "layout", "removesuc"));
		builder.setRemove_gold(removeadsgold, false);
		builder.setNegativeButton(0, null);
		builder.setPositiveButton(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "drawable", "remove_ok"),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		CustomDialog c =builder.create();
		c.setCancelable(false);
		c.show();
	}
	
	/**
	 * Shows a notice with a price of 0 and a single OK button that only dismisses it. It posts
	 * itself to the UI thread, so any thread may call it.
	 */
	public  void nonetDialog(){
		runOnUiThread( new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(EndialogNoDrawerLibgdxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "layout", "nonet"));
				builder.setRemove_gold(0, false);
				builder.setNegativeButton(0, null);
				builder.setPositiveButton(MResource.getIdByName(EndialogNoDrawerLibgdxActivity.this, "drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});

				CustomDialog c=builder.create();
				c.setCancelable(false);
				c.show();
			}});
	}


}
