/*
 * Abstract base for a game screen that sets up ads, an exit dialog, Google sign-in and a gold
 * balance kept with Tapjoy. onCreate loads the hide-ad flag and lets the subclass build its
 * layout. Only with a network connection does it then check the remove-ads status on a background
 * thread and start RuiyouSDK, whose success callback loads the banner, exit dialog and float ads
 * and then runs galtatoSDKInit. Gold changes that cannot reach Tapjoy are kept in the preference
 * keys PlaneGold and UseGold and sent with the next award or spend. The remove-ads dialogs charge
 * removeadsgold, save isHideAd and let the subclass deduct the gold.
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
import com.google.example.games.basegameutils.MyGoogleGameActivity;
import com.google.example.games.basegameutils.PPEManage;
import com.google.example.games.basegameutils.RemoveRequest;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

public abstract class EndialogNoDrawerActivity extends MyGoogleGameActivity
		implements FullScreenExitDialog.FullScreenExitOnClickListen {

	/**
	 * Holds the price of removing ads. It stays 0 until setAdmoRemovead reads the remove_ad online
	 * parameter, and a value that fails to parse leaves the previous price.
	 */
	public static int removeadsgold = 0;
	public RuiyouPre ruiyouPre;

	/**
	 * Subclasses assign these leaderboard ids, and onCreate copies them into MyGoogleGameActivity,
	 * so they must be set before it runs.
	 */
	public static String leaderboard_score;
	public static String leaderboard_level;
	public static String leaderboard_coin;

	private FullScreenExitDialog fullScreenExitDialog;
	/**
	 * 0 means ads are shown and 1 means they are hidden. The stored flag sets it, and so does a
	 * successful remove-ads purchase.
	 */
	protected int isHideAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ruiyouPre = RuiyouPre.getInstance(this);

		MyGoogleGameActivity.leaderboard_score = leaderboard_score;
		MyGoogleGameActivity.leaderboard_coin = leaderboard_coin;
		MyGoogleGameActivity.leaderboard_level = leaderboard_level;

		// Any nonzero stored value counts as hidden.
		if (RuiyouPre.getInstance(this).getInt("isHideAd", 0) != 0) {
			isHideAd = 1;
		}

		// setView runs before getParentView is handed to FullScreenExitDialog and before the ad
		// callbacks look up views, so the subclass layout exists by then.
		setView();
		// Without a network none of the ad setup runs and fullScreenExitDialog stays null, so
		// onBackPressed falls back to the default behavior.
		if (ManagetUtil.checkNetWorkInfo(this) != 0) {
			if (isHideAd == 0)
				new Thread() {
					public void run() {
						String ruiyouNo = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
						String packageName = getApplicationContext()
								.getPackageName();
						String remove = RemoveRequest.getInstance(
								EndialogNoDrawerActivity.this).getResult(
								ruiyouNo, packageName);
						ruiyouPre.saveString("remove", remove);
					}
				}.start();

			// -----------------------------------ruiyouSDK
			RuiyouSDK.getRuiyouSDK(this).onStart();
			RuiyouSDK.getRuiyouSDK(this).setRuiyouad(new RuiyouSDK.Ruiyouad() {

				@Override
				public void getAdSuc() {
					// Views are touched only inside runOnUiThread, whatever thread delivers the
					// callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							BannerView bannerview = getbannerView();
							if (bannerview != null) {
								bannerview.initData();
							}
							// The dialog is created only after this callback is registered, so it
							// can still be null if the ad arrives early.
							if (fullScreenExitDialog != null)
								fullScreenExitDialog.loadAd();

							// The float view is optional, and layouts without an adlayout id skip
							// it.
							FloatView floatView = (FloatView) findViewById(MResource
									.getIdByName(
											EndialogNoDrawerActivity.this,
											"id", "adlayout"));
							if (floatView != null) {
								floatView.loadAd();
							}

							galtatoSDKInit();
						}
					});
				}

			});

			fullScreenExitDialog = new FullScreenExitDialog(this,
					getParentView());
			fullScreenExitDialog.setFullScreenExitOnClickListen(this);
		}
	}

	abstract public void setView();

	abstract public View getParentView();

	abstract public void galtatoSDKInit();

	/**
	 * Reads the removal price from the online config and stores it in the shared static field.
	 */
	public void setAdmoRemovead() {
		String tmp = MobclickAgent.getConfigParams(getApplicationContext(),
				"remove_ad");
		if (!TextUtils.isEmpty(tmp)) {
			try {
				removeadsgold = Integer.parseInt(tmp);
			} catch (Exception e) {
			}
		}
		System.out.println("HEL:GET REMOVE AD: " + removeadsgold);
	}

	/**
	 * Sets the given visibility on bannerview and the opposite on adLay, except that adLay is not
	 * shown while ads are hidden. For example, passing GONE hides the banner and shows adLay only
	 * when isHideAd is 0.
	 */
	public void setBannerView(final Context context, final int visiable) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (visiable == View.GONE) {
					if (isHideAd == 0)
						findViewById(MResource.getIdByName(context, "id", "adLay"))
								.setVisibility(View.VISIBLE);
				} else
					findViewById(MResource.getIdByName(context, "id", "adLay"))
							.setVisibility(View.GONE);
				findViewById(MResource.getIdByName(context, "id", "bannerview"))
						.setVisibility(visiable);

			}
		});
	}

	abstract public BannerView getbannerView();

	public void onBackPressed() {
		// When showFullExitAd returns true the exit ad takes the back press; otherwise the
		// activity handles it normally.
		if (fullScreenExitDialog == null || !fullScreenExitDialog.showFullExitAd()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onResume() {

		// Tapjoy resumes only when the device is online and Tapjoy is already connected, while the
		// analytics resume runs in every case.
		if (ManagetUtil.checkNetWorkInfo(this) != 0
				&& TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {

		if (ManagetUtil.checkNetWorkInfo(this) != 0
				&& TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void loginGoogle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				beginUserInitiatedSignIn();
			}
		});
	}

	/**
	 * Sends pending awards first and then, through the callback, pending spends, since useGold(0)
	 * sends only the cached UseGold amount.
	 */
	private void synTapjoyGold(Context context) {
		addGold(new nextR() {

			@Override
			public void next() {
				useGold(0);
			}
		});

	}

	interface nextR {
		public void next();
	}

	/**
	 * Sends the cached PlaneGold amount to Tapjoy, so a cache of 30 awards 30 points. On success
	 * the game gold is set to the returned total and the cache is cleared. On failure the amount
	 * stays cached, and next runs either way. When Tapjoy is unavailable the amount stays cached
	 * and next is not called. With nothing cached, next runs on the UI thread at once.
	 */
	public void addGold(final nextR next) {
		final int addGold = ruiyouPre.getInt("PlaneGold", 0);
		System.out.println("hel:addgold: cache: " + addGold);
		if (addGold > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {

						TapjoyConnect.getTapjoyConnectInstance()
								.awardTapPoints(addGold,
										new TapjoyAwardPointsNotifier() {

											@Override
											public void getAwardPointsResponseFailed(
													String error) {
												Log.i("", "hel:getAwardPointsResponseFailed."
														+ error);
												ruiyouPre.saveInt("PlaneGold",
														addGold);
												next.next();
											}

											@Override
											public void getAwardPointsResponse(
													String currencyName, int pointTotal) {
												Log.i("", "hel:Sync Award: "
														+ currencyName + "--" + pointTotal);
												refreshGameGold(pointTotal);
												zeroGold();
												next.next();
											}

										});
					} else {
						Log.i("", "hel:showOffer: "
								+ "TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("PlaneGold", addGold);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					next.next();
				}
			});
		}

	}

	/**
	 * Adds the new gold to any unsent cache before awarding, so Gold 10 with 5 cached awards 15. A
	 * failure or a missing connection stores the whole 15, and the next call sends it again. A
	 * total of zero or less only asks PPEManage for the current points.
	 */
	public void addGold(int Gold) {
		final int addGold = Gold + ruiyouPre.getInt("PlaneGold", 0);
		System.out.println("hel:addgold: cache: "
				+ ruiyouPre.getInt("PlaneGold", 0) + ";  gamegold" + Gold);
		if (addGold > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {

						TapjoyConnect.getTapjoyConnectInstance()
								.awardTapPoints(addGold,
										new TapjoyAwardPointsNotifier() {

											@Override
											public void getAwardPointsResponseFailed(
													String error) {
												Log.i("", "hel:getAwardPointsResponseFailed."
														+ error);
												ruiyouPre.saveInt("PlaneGold",
														addGold);
											}

											@Override
											public void getAwardPointsResponse(
													String currencyName, int pointTotal) {
												Log.i("", "hel:Award: " + currencyName
														+ "--" + pointTotal);
												refreshGameGold(pointTotal);
												zeroGold();
											}

										});
					} else {
						Log.i("", "hel:showOffer: "
								+ "TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("PlaneGold", addGold);
					}
				}
			});
		} else {
			PPEManage.getTapPoints();
		}
	}

	abstract public void refreshGameGold(int gold);

	abstract public void removeSubGold(int gold);

	public void zeroGold() {
		ruiyouPre.saveInt("PlaneGold", 0);
	}

	/**
	 * Spends points on Tapjoy the same way addGold awards them, using the UseGold cache. Gold 20
	 * with 5 cached spends 25, and a failure or a missing connection keeps 25 cached for the next
	 * call.
	 */
	public void useGold(int Gold) {
		final int totalGold = Gold + ruiyouPre.getInt("UseGold", 0);
		System.out.println("hel:usegold: cache: "
				+ ruiyouPre.getInt("UseGold", 0) + ";  gamegold" + Gold);
		if (totalGold > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ManagetUtil.checkNetWorkInfo(EndialogNoDrawerActivity.this) != 0
							&& TapjoyConnect.getTapjoyConnectInstance() != null) {

						TapjoyConnect.getTapjoyConnectInstance()
								.spendTapPoints(totalGold,
										new TapjoySpendPointsNotifier() {

											@Override
											public void getSpendPointsResponseFailed(
													String error) {
												Log.i("", "hel:getSpendPointsResponseFailed."
														+ error);
												ruiyouPre.saveInt("UseGold",
														totalGold);
											}

											@Override
											public void getSpendPointsResponse(
													String currencyName, int pointTotal) {
												Log.i("", "hel:Spend: " + currencyName
														+ "--" + pointTotal);
												refreshGameGold(pointTotal);
												zeroUseGold();
											}

										});
					} else {
						Log.i("", "hel:spentPoints: "
								+ "TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						ruiyouPre.saveInt("UseGold", totalGold);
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
	 * Asks the user to confirm removing ads for removeadsgold, paid from the gold passed in. If
	 * the gold covers the price, the removal is reported on a background thread and isHideAd is
	 * saved as 1. The price is then spent on Tapjoy through useGold and subtracted by the
	 * subclass, and a success dialog follows. Otherwise the no-gold dialog opens.
	 */
	public void removeads(final int gold) {
		runOnUiThread(new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "layout",
						"remove_info"));
				builder.setRemove_gold(removeadsgold, true);
				builder.setPositiveButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable", "remove_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (gold >= removeadsgold) {
									new Thread() {
										public void run() {
											String ruiyouNo = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
													.getDeviceId();
											String packageName = getApplicationContext()
													.getPackageName();
											RemoveRequest.getInstance(
													EndialogNoDrawerActivity.this)
													.setRemoveResult(ruiyouNo,
															packageName);
										}
									}.start();
									isHideAd = 1;
									ruiyouPre.saveInt("isHideAd", 1);
									useGold(removeadsgold);
									removeSubGold(removeadsgold);
									removeadsSucDialog();
								} else {
									showNoGoldDialog();
								}
							}
						});
				builder.setNegativeButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable",
						"remove_no"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog c = builder.create();
				// The back key does not cancel the dialog, so the user must pick one of its
				// buttons.
				c.setCancelable(false);
				c.show();
			}
		});

	}

	/**
	 * Follows the same flow as removeads, but the price comes from the locally stored
	 * no_gamegold_mode_remove_gold balance and no Tapjoy spend is made. For example, a balance of
	 * 120 and a price of 100 leaves 20 stored.
	 */
	public void removeadsByLocalGold() {
		runOnUiThread(new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "layout",
						"remove_info"));
				builder.setRemove_gold(removeadsgold, true);
				builder.setPositiveButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable", "remove_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								int gg = ruiyouPre.getInt(
										"no_gamegold_mode_remove_gold", 0);
								if (gg >= removeadsgold) {
									new Thread() {
										public void run() {
											String ruiyouNo = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
													.getDeviceId();
											String packageName = getApplicationContext()
													.getPackageName();
											RemoveRequest.getInstance(
													EndialogNoDrawerActivity.this)
													.setRemoveResult(ruiyouNo,
															packageName);
										}
									}.start();
									isHideAd = 1;
									ruiyouPre.saveInt("isHideAd", 1);
									ruiyouPre.saveInt(
											"no_gamegold_mode_remove_gold", gg
													- removeadsgold);
									removeSubGold(removeadsgold);
									removeadsSucDialog();
								} else {
									showNoGoldDialog();
								}
							}
						});
				builder.setNegativeButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable",
						"remove_no"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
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
	 * Confirming opens the PPEManage offer wall, and only with a network connection.
	 */
	public void showNoGoldDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "layout", "nogold"));
				builder.setRemove_gold(removeadsgold, false);
				builder.setPositiveButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable", "remove_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (ManagetUtil
										.checkNetWorkInfo(EndialogNoDrawerActivity.this) != 0)
									PPEManage
											.showOffer(EndialogNoDrawerActivity.this);
							}
						});
				builder.setNegativeButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable",
						"remove_no"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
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
	 * Unlike the other dialogs, this one is not posted with runOnUiThread, so it must be called
	 * from the UI thread, as the button handlers of the remove dialogs are.
	 */
	public void removeadsSucDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setLayoutRes(MResource
				.getIdByName(EndialogNoDrawerActivity.this, "layout",
						"removesuc"));
		builder.setRemove_gold(removeadsgold, false);
		builder.setNegativeButton(0, null);
		builder.setPositiveButton(MResource.getIdByName(
				EndialogNoDrawerActivity.this, "drawable", "remove_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog c = builder.create();
		c.setCancelable(false);
		c.show();
	}

	/**
	 * Posts a single-button notice built from the nonet layout.
	 */
	public void nonetDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						EndialogNoDrawerActivity.this);
				builder.setLayoutRes(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "layout", "nonet"));
				builder.setRemove_gold(0, false);
				builder.setNegativeButton(0, null);
				builder.setPositiveButton(MResource.getIdByName(
						EndialogNoDrawerActivity.this, "drawable", "remove_ok"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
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
	 * Subclasses must implement these even though this class does not call them.
	 */
	abstract public void splashAdCloses();

	abstract public void splashAdOpens();

}
