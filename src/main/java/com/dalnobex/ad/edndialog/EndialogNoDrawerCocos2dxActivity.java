/*
 * Base activity for a Cocos2d-x game that ties ad display, analytics and a Tapjoy point balance to
 * the game's own gold. onCreate reads the saved ad-removal flag and lets the subclass build its
 * view. If a network is present, it also starts the SDKs, queries removal status in the background
 * and reloads the banner, float view and exit dialog whenever an ad arrives. Gold changes not yet
 * synced wait in ruiyouPre under "PlaneGold" (to award) and "UseGold" (to spend); addGold and
 * useGold push them to Tapjoy, clear them on success and keep them on failure or when offline. Ad
 * removal runs through confirmation dialogs that check and deduct removeadsgold, then set and
 * persist isHideAd.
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
import com.google.example.games.basegameutils.MyGoogleGameCocosActivity;
import com.google.example.games.basegameutils.PPEManage;
import com.google.example.games.basegameutils.RemoveRequest;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

public abstract class EndialogNoDrawerCocos2dxActivity extends
		MyGoogleGameCocosActivity implements
		FullScreenExitDialog.FullScreenExitOnClickListen {

	/**
	 * Price in gold for removing ads; it stays 0 until setAdmoRemovead parses the remote
	 * "remove_ad" value, and both removal dialogs compare against it.
	 */
	public static int removeadsgold;

	/**
	 * Copied onto MyGoogleGameCocosActivity in onCreate, so these must be assigned before onCreate
	 * runs; null values are copied as they are.
	 */
	public static String leaderboard_score;
	public static String leaderboard_coin;
	public static String leaderboard_level;

	/**
	 * 1 once ads were removed, otherwise 0; loaded from "isHideAd" in onCreate and set by the
	 * removal dialogs.
	 */
	protected int isHideAd;

	/**
	 * Created only when a network is present at startup, so it stays null offline, which
	 * onBackPressed and the ad callback check for.
	 */
	private FullScreenExitDialog fullScreenExitDialog;

	public RuiyouPre ruiyouPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else because the removal thread, the gold methods and the
		// dialogs all read and write through it.
		ruiyouPre=RuiyouPre.getInstance(this);

		MyGoogleGameCocosActivity.leaderboard_score = leaderboard_score;
		MyGoogleGameCocosActivity.leaderboard_coin = leaderboard_coin;
		MyGoogleGameCocosActivity.leaderboard_level = leaderboard_level;

		// Any nonzero stored value counts as removed, so 1 or 5 both give isHideAd 1; a missing
		// key reads as 0 and leaves ads on.
		if (RuiyouPre.getInstance(this).getInt("isHideAd", 0) != 0)
			isHideAd = 1;

		// Runs before the network check so the layout exists even offline, and before
		// getParentView is needed for the exit dialog.
		setView();
		// A result of 0 is treated as no network: SDK startup, the removal query, the ad callback
		// and the exit dialog are all skipped for this instance.
		if (ManagetUtil.checkNetWorkInfo(this) != 0) {
			
			galtatoSDKInit();

			// Status is fetched only while ads are still shown; the network call runs on a plain
			// thread off the UI thread, and its result is stored under "remove" as received.
			if (isHideAd == 0)
				new Thread() {
					public void run() {
						String remove = RemoveRequest.getInstance(
								EndialogNoDrawerCocos2dxActivity.this)
								.getResult(
										((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
												.getDeviceId(), getApplicationContext().getPackageName());
						ruiyouPre.saveString(
								"remove", remove);
					};
				}.start();

			RuiyouSDK.getRuiyouSDK(this).onStart();
			// The success callback may not arrive on the UI thread, so all view work is posted
			// through runOnUiThread.
			RuiyouSDK.getRuiyouSDK(this).setRuiyouad(new RuiyouSDK.Ruiyouad() {

				@Override
				public void getAdSuc() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Each holder is null-checked: the banner comes from the subclass, the
							// exit dialog is built only after this callback is registered, and
							// "adlayout" may be absent from the layout.
							BannerView bannerView = getbannerView();
							if (bannerView != null) {
								bannerView.initData();
							}
							
							if (fullScreenExitDialog!=null) {
								fullScreenExitDialog.loadAd();
							}
							
							FloatView floatView=(FloatView)findViewById(MResource.getIdByName(EndialogNoDrawerCocos2dxActivity.this, "id", "adlayout"));
							if (floatView!=null) {
								floatView.loadAd();
							}
							
						}
					});
				}
			});
			fullScreenExitDialog = new FullScreenExitDialog(this,getParentView());
			fullScreenExitDialog.setFullScreenExitOnClickListen(this);
		}
	}

	public abstract void galtatoSDKInit();

	public abstract void setView();

	public void setAdmoRemovead() {
		// An empty value leaves removeadsgold as it was, and so does an unparsable one, since the
		// exception is swallowed; "300" sets the price to 300.
		String remove_ad = MobclickAgent
				.getConfigParams(getApplicationContext(), "remove_ad");
		if (!TextUtils.isEmpty(remove_ad))
			try {
				removeadsgold = Integer.parseInt(remove_ad);
			} catch (Exception e) {
			}
		System.out.println("HEL:GET REMOVE AD: " + removeadsgold);
	}

	public abstract View getParentView();

	public void setBannerView(final Context context, final int visiable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A hidden banner shows adLay unless ads were removed, and any other value hides
				// adLay.
				if (visiable == View.GONE) {
					if (isHideAd == 0)
						findViewById(
								MResource.getIdByName(context, "id", "adLay"))
								.setVisibility(View.VISIBLE);

				} else {
					findViewById(
							MResource.getIdByName(context, "id", "adLay"))
							.setVisibility(View.GONE);
				}

				// bannerview always takes the passed value, so View.GONE hides the banner while
				// adLay shows, and View.VISIBLE shows the banner while adLay hides; context is
				// used only to look up the ids.
				findViewById(
						MResource.getIdByName(context, "id", "bannerview"))
						.setVisibility(visiable);

			}
		});

	}

	public abstract BannerView getbannerView();

	public abstract void splashAdOpens();
	public abstract void splashAdCloses();
	
	@Override
	public void onBackPressed() {
		// When the exit dialog exists and showFullExitAd returns true, the back press is consumed;
		// otherwise the default back handling runs.
		if (fullScreenExitDialog==null||!fullScreenExitDialog.showFullExitAd()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// Tapjoy hears of resume only with a network and an existing instance, while the analytics
		// call runs every time.
		if (ManagetUtil.checkNetWorkInfo(this) != 0)
			if (TapjoyConnect.getTapjoyConnectInstance()!=null) {
				TapjoyConnect.getTapjoyConnectInstance().appResume();
			}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume so Tapjoy pause and resume stay paired under the same conditions.
		if (ManagetUtil.checkNetWorkInfo(this) != 0)
			if (TapjoyConnect.getTapjoyConnectInstance()!=null) {
				TapjoyConnect.getTapjoyConnectInstance().appPause();
			}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void loginGoogle() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread so callers on the game thread can start sign-in.
				beginUserInitiatedSignIn();
			}
		});
	}

	public abstract void refreshGameGold(int pointTotal) ;

	public abstract void removeSubGold(int gold) ;
	
	/**
	 * Awards the pending "PlaneGold" first, then, once that step finishes, spends pending
	 * "UseGold" with no extra amount, flushing both caches in that order.
	 */
	private void synTapjoyGold(Context context) {
		addGold(new nextR() {

			@Override
			public void next() {
				useGold(0);
			}
		});
	}

	// add TapJoy Gold
	public void addGold(final nextR next) {
		// Sends only the cached amount. next runs on the UI thread after the award succeeds or
		// fails, or at once when nothing is cached, but never when Tapjoy or the network is
		// missing, where the amount is only kept.
		final int addGold = ruiyouPre.getInt(
				"PlaneGold", 0);
		System.out.println("hel:addgold: cache: " + addGold);
		if (addGold > 0) {
			runOnUiThread(new Runnable() {

				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerCocos2dxActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {
							TapjoyConnect.getTapjoyConnectInstance()
									.awardTapPoints(addGold,
											new TapjoyAwardPointsNotifier() {
												@Override
												public void getAwardPointsResponseFailed(
														String error) {
													Log.i("",
															"hel:getAwardPointsResponseFailed."
																	+ error);
													// The same amount is written back so the next sync
													// retries it rather than losing it.
													ruiyouPre
															.saveInt(
																	"PlaneGold",
																	addGold);

													next.next();

												}

												@Override
												public void getAwardPointsResponse(
														String currencyName,
														int pointTotal) {
													Log.i("", "hel:Sync Award: "
															+ currencyName
															+ "--" + pointTotal);
													// pointTotal is the balance Tapjoy reports after the
													// award; handing it to the game and clearing the
													// cache keeps both in step.
													refreshGameGold(pointTotal);
													zeroGold();
													next.next();
												}
											});
						} else {
							Log.i("",
									"hel:showOffer: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
							ruiyouPre.saveInt("PlaneGold",
									addGold);
						}

				}
			});
		} else {
			runOnUiThread(new Runnable() {

				public void run() {
					next.next();
				}
			});

		}
	}

	public void addGold(final int Gold) {

		// New gold is merged with what is pending, so a cache of 20 plus Gold 30 awards 50 in one
		// call. On failure or offline, 50 is stored, replacing the 20. A total of 0 or less skips
		// the award and only refreshes points.
		final int addGold = ruiyouPre.getInt(
				"PlaneGold", 0) + Gold;
		System.out.println("hel:addgold: cache: "
				+ ruiyouPre.getInt(
						"PlaneGold", 0) + ";  gamegold" + Gold);
		if (addGold > 0) {
			runOnUiThread(new Runnable() {

				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerCocos2dxActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {
							TapjoyConnect.getTapjoyConnectInstance()
									.awardTapPoints(addGold,
											new TapjoyAwardPointsNotifier() {
												@Override
												public void getAwardPointsResponseFailed(
														String error) {
													Log.i("",
															"hel:getAwardPointsResponseFailed."
																	+ error);
													// Storing the merged total keeps the unsent 30 from
													// being lost, and because success clears the cache,
													// nothing is awarded twice.
													ruiyouPre
															.saveInt(
																	"PlaneGold",
																	addGold);

												}

												@Override
												public void getAwardPointsResponse(
														String currencyName,
														int pointTotal) {
													Log.i("", "hel:Award: "
															+ currencyName
															+ "--" + pointTotal);
													refreshGameGold(pointTotal);
													zeroGold();
												}
											});
						} else {
							Log.i("",
									"hel:showOffer: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
							ruiyouPre.saveInt("PlaneGold",
									addGold);
						}

				}
			});
		} else {
			PPEManage.getTapPoints();
		}
	}

	
	public void zeroGold() {
		ruiyouPre.saveInt("PlaneGold", 0);
	}

	public void useGold(final int Gold) {
		// Same pattern on "UseGold" with a spend: a cache of 10 plus Gold 40 spends 50. Success
		// refreshes the game with the returned balance and clears the cache; failure or offline
		// stores 50 for a later retry.
		final int totalGold = ruiyouPre.getInt("UseGold", 0)
				+ Gold;
		System.out.println("hel:usegold: cache: "
				+ ruiyouPre.getInt("UseGold", 0) + ";  gamegold"
				+ Gold);

		if (totalGold > 0) {
			runOnUiThread(new Runnable() {

				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerCocos2dxActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {
							TapjoyConnect.getTapjoyConnectInstance()
									.spendTapPoints(
											totalGold,
											new TapjoySpendPointsNotifier() {

												@Override
												public void getSpendPointsResponseFailed(
														String error) {
													Log.i("",
															"hel:getSpendPointsResponseFailed."
																	+ error);
													ruiyouPre
															.saveInt(
																	"UseGold",
																	totalGold);

												}

												@Override
												public void getSpendPointsResponse(
														String currencyName,
														int pointTotal) {
													Log.i("", "hel:Spend: "
															+ currencyName
															+ "--" + pointTotal);
													refreshGameGold(pointTotal);
													zeroUseGold();

												}
											});
						} else {
							Log.i("",
									"hel:spentPoints: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
							ruiyouPre.saveInt("UseGold",
									totalGold);
						}

				}
			});
		} else {
			PPEManage.getTapPoints();
		}
	}

	public void zeroUseGold() {
		ruiyouPre.saveInt("UseGold", 0);
	}

	/**
	 * gold is the balance supplied by the caller. The dialog cannot be dismissed by back, so one
	 * of its two buttons ends it.
	 */
	public void removeads(final int gold) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerCocos2dxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerCocos2dxActivity.this, "layout",
						"remove_info"));
				builder.setRemove_gold(removeadsgold, true);

				builder.setPositiveButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// Equal counts as enough, so gold 100 at price 100 removes ads.
								// The price is deducted both on Tapjoy through useGold and in the
								// game through removeSubGold.
								if (gold >= removeadsgold) {
									// The server is told on a background thread with device id and
									// package name, and the flag below is set without waiting for
									// that result.
									new Thread() {
										public void run() {
											RemoveRequest
													.getInstance(
															EndialogNoDrawerCocos2dxActivity.this)
													.setRemoveResult(
															((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
																	.getDeviceId(), getApplicationContext().getPackageName());
										};
									}.start();
									// Persisting the flag means the next onCreate gets isHideAd 1,
									// skips the removal query, and setBannerView no longer shows
									// adLay.
									isHideAd = 1;
									ruiyouPre.saveInt(
											"isHideAd", isHideAd);
									useGold(removeadsgold);
									removeSubGold(removeadsgold);
									removeadsSucDialog();

								} else {
									showNoGoldDialog();
								}
							}
						});

				builder.setNegativeButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_no"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				CustomDialog c = builder.create();
				c.setCancelable(false);
				c.show();

			}
		});
	}

	/**
	 * Unlike removeads, the balance comes from the "no_gamegold_mode_remove_gold" key and is
	 * reduced only there, with no Tapjoy spend.
	 */
	public void removeadsByLocalGold() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerCocos2dxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerCocos2dxActivity.this, "layout",
						"remove_info"));
				builder.setRemove_gold(removeadsgold, true);

				builder.setPositiveButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A stored 250 with a price of 100 passes the check and leaves
								// 150; a missing key reads 0 and leads to the no-gold dialog
								// whenever the price is above 0.
								int gg = ruiyouPre.getInt("no_gamegold_mode_remove_gold", 0);
								if (gg >= removeadsgold) {
									new Thread() {
										public void run() {
											RemoveRequest
													.getInstance(
															EndialogNoDrawerCocos2dxActivity.this)
													.setRemoveResult(
															((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
																	.getDeviceId(), getApplicationContext().getPackageName());
										};
									}.start();
									isHideAd = 1;
									ruiyouPre.saveInt(
											"isHideAd", isHideAd);
									ruiyouPre.saveInt("no_gamegold_mode_remove_gold", gg-removeadsgold);

									removeSubGold(removeadsgold);
									removeadsSucDialog();

								} else {
									showNoGoldDialog();
								}
							}
						});

				builder.setNegativeButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_no"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				CustomDialog c = builder.create();
				c.setCancelable(false);
				c.show();

			}
		});
	}
	

	public void showNoGoldDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerCocos2dxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerCocos2dxActivity.this, "layout",
						"nogold"));

				builder.setRemove_gold(removeadsgold, false);

				builder.setPositiveButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The positive button opens the offer screen only with a network;
								// offline it just closes the dialog.
								if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerCocos2dxActivity.this) != 0) {
									PPEManage.showOffer(EndialogNoDrawerCocos2dxActivity.this);
								}

							}
						});

				builder.setNegativeButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_no"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				CustomDialog c = builder.create();
				c.setCancelable(false);
				c.show();

			}
		});
	}

	/**
	 * Unlike the other dialogs, this one is not posted to the UI thread, so it must be called
	 * there; both removal handlers call it from button clicks, which already run on that thread.
	 */
	public void removeadsSucDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setLayoutRes(MResource.getIdByName(this, "layout", "removesuc"));
		builder.setRemove_gold(removeadsgold, false);
		// Set the Buttons
		builder.setNegativeButton(0, null);
		builder.setPositiveButton(MResource.getIdByName(this, "drawable",
				"remove_ok"),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog c = builder.create();
		c.setCancelable(false);
		c.show();
	}

	public void nonetDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerCocos2dxActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerCocos2dxActivity.this, "layout",
						"nonet"));
				builder.setRemove_gold(0, false);
				// Set the Buttons
				builder.setNegativeButton(0, null);

				builder.setPositiveButton(
						MResource.getIdByName(
								EndialogNoDrawerCocos2dxActivity.this,
								"drawable", "remove_ok"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				CustomDialog c = builder.create();
				c.setCancelable(false);
				c.show();

			}
		});
	}

	/**
	 * Continuation that addGold(nextR) runs on the UI thread once the cached award is settled,
	 * which lets synTapjoyGold order the spend after it.
	 */
	interface nextR {
		void next();
	}

}
