/*
 * Static wrapper around the Tapjoy SDK, with all state in static fields. init stores the
 * credentials and connects. A successful connect installs view and video listeners; when an offer
 * view closes or a video completes, they fetch the point balance. getTapPoints and spentPoints
 * pass the returned total to offersCallBack.refreshGold. ppe reports one engagement action when
 * remote parameters read through MobclickAgent enable it and the player reaches a threshold.
 * Connecting and ppe only run while the stored "jieguo" int is 1, which is also the default when
 * it is absent.
 */
package com.google.example.games.basegameutils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.Hashtable;

public class PPEManage {
	/**
	 * Can be null; every use checks it first. Set it before init completes, or connectSuccess will
	 * not reach it.
	 */
	static OffersCallBack offersCallBack;

	/**
	 * Saved by init and reused whenever showOffer has to reconnect, so init must run first.
	 */
	private static String appid;
	private static String key;
	private static String ppeid;

	public static void init(Context mContext, String appid, String key,
			String ppeid) {
		PPEManage.appid = appid;
		PPEManage.key = key;
		PPEManage.ppeid = ppeid;

		initTapJoy(mContext);

	}

	public static void setOffersCallBack(OffersCallBack offersCallBack) {
		PPEManage.offersCallBack = offersCallBack;
	}

	private static void initTapJoy(final Context mContext) {
		// The gate also defaults to 1. Any other stored value skips connecting entirely.
		if (RuiyouPre.getInstance(mContext).getInt("jieguo", 1) == 1) {
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			// The flag is passed as the string "false", not a boolean.
			connectFlags.put("enable_logging", "false");
			TapjoyConnect.requestTapjoyConnect(mContext, appid, key, connectFlags,
					new TapjoyConnectNotifier() {
						@Override
						public void connectSuccess() {
							if (TapjoyConnect.getTapjoyConnectInstance() != null) {
								Log.i("", "hel:TapJoy connectSuccess.");
								if (offersCallBack != null) {
									offersCallBack.connectSuccess();
								}
								// When an offer view closes, the balance is refreshed, because the
								// user may have earned points there.
								TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
										new TapjoyViewNotifier() {
											@Override
											public void viewWillOpen(int viewType) {
												System.out
														.println("hel:tapjoy is about to open");
											}

											@Override
											public void viewWillClose(int viewType) {
												System.out
														.println("hel:tapjoy is about to close");
											}

											@Override
											public void viewDidOpen(int viewType) {
												System.out.println("hel:tapjoy did open");
											}

											@Override
											public void viewDidClose(int viewType) {
												System.out.println("hel:tapjoy did close");
												getTapPoints();
											}
										});
								// A completed video also triggers a balance refresh.
								TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(
										new TapjoyVideoNotifier() {
											@Override
											public void videoStart() {
												System.out
														.println("hel:tapjoy video has started");
											}

											@Override
											public void videoError(int statusCode) {
												System.out
														.println("hel:tapjoy there was an error with the video: "
																+ statusCode);
											}

											@Override
											public void videoComplete() {
												System.out
														.println("hel:tapjoy video has completed");
												getTapPoints();
											}
										});
							} else {
								Log.i("",
										"hel:requestTapjoyConnect: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
							}
						}

						@Override
						public void connectFail() {
							Log.i("",
									"hel:requestTapjoyConnect: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
						}
					});

		}
	};

	/**
	 * Reads four remote parameters. model selects whether the score or the pass threshold applies.
	 * Integer.parseInt on a non-numeric threshold throws, and the catch below swallows that.
	 * Example: model "score", threshold "1000", score 1200 reports the action and raises ppeNum
	 * from 0 to 1. Once ppeNum reaches 5, later qualifying calls report nothing.
	 */
	public static void ppe(int score, int pass, Context mContext) {
		try {
			if (RuiyouPre.getInstance(mContext).getInt("jieguo", 1) == 1) {
				String model = MobclickAgent.getConfigParams(mContext, "model");
				String ppe = MobclickAgent.getConfigParams(mContext, "ppe");
				String score_server = MobclickAgent.getConfigParams(mContext, "score");
				String pass_server = MobclickAgent.getConfigParams(mContext, "pass");
				if (ppe != null && ppe.equals("true")) {
					if (TapjoyConnect.getTapjoyConnectInstance() != null) {
						if (model != null && model.equals("score") && score_server != null
								&& Integer.parseInt(score_server) <= score) {
							// The counter is kept in RuiyouPre under "ppeNum", which caps reports
							// at five.
							int ppeNum = RuiyouPre.getInstance(mContext).getInt("ppeNum", 0);
							if (ppeNum < 5) {
								System.out.println("hel:ppe suc.");
								TapjoyConnect.getTapjoyConnectInstance().actionComplete(ppeid);
								RuiyouPre.getInstance(mContext).saveInt("ppeNum", ppeNum + 1);
							}
						} else if (model != null && model.equals("pass") && pass_server != null
								&& Integer.parseInt(pass_server) <= pass) {
							int ppeNum = RuiyouPre.getInstance(mContext).getInt("ppeNum", 0);
							if (ppeNum < 5) {
								System.out.println("hel:ppe suc.");
								TapjoyConnect.getTapjoyConnectInstance().actionComplete(ppeid);
								RuiyouPre.getInstance(mContext).saveInt("ppeNum", ppeNum + 1);
							}
						}
					} else {
						Log.i("", "hel:ppe: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示Tapjoy提供的推广广告
	public static void showOffer(final Context context) {
		// A reconnect is attempted only when there is no instance. If one is still missing
		// afterwards, the method just logs.
		if (TapjoyConnect.getTapjoyConnectInstance() == null) {
			initTapJoy(context);
		}
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
				@Override
				public void getOffersResponseFailed(String error) {
					Log.i("", "hel:Offers Response Failed.");
					// Shows a user-visible Toast with the given context when offers fail to load.
					Toast.makeText(context, "Offers Response Failed,Please try again later.",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void getOffersResponse() {
					Log.i("", "hel:Offers Response Success.");
				}
			});

		} else {
			Log.i("", "hel:showOffer: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
		}

	}

	/**
	 * 获取游戏账户中Tapjoy代币的余额
	 */
	public static void getTapPoints() {
		// Without a connected instance this only logs; no callback fires.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
				@Override
				public void getUpdatePointsFailed(String error) {
					Log.i("", "hel:getUpdatePointsFailed." + error);
				}

				@Override
				public void getUpdatePoints(String currencyName, int pointTotal) {
					// 修改虚拟货币值
					Log.i("", "hel:getUpdatePoints: " + currencyName + "--" + pointTotal);
					if (offersCallBack != null) {
						// The reported total replaces the caller's gold display, so it is a total,
						// not a delta.
						offersCallBack.refreshGold(pointTotal);
					}
				}
			});
		} else {
			Log.i("", "hel:getTapPoints: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
		}
	}

	/**
	 * 使用Tapjoy代币购买游戏内物品或相关业务 参数gold必须小于已有的Tapjoy代币，即由getTapPoints获取到的值。
	 */
	public static void spentPoints(int gold) {
		// The total received here goes to refreshGold just like in getTapPoints. The remote side
		// decides whether the spend succeeds.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(gold,
					new TapjoySpendPointsNotifier() {
						@Override
						public void getSpendPointsResponseFailed(String error) {
							Log.i("", "hel:getSpendPointsResponseFailed." + error);
						}

						@Override
						public void getSpendPointsResponse(String currencyName, int pointTotal) {
							Log.i("", "hel:getSpendPointsResponse: " + currencyName + "--"
									+ pointTotal);
							if (offersCallBack != null) {
								offersCallBack.refreshGold(pointTotal);
							}
						}
					});
		} else {
			Log.i("", "hel:spentPoints: TapjoyConnect.getTapjoyConnectInstance() is NULL.");
		}
	}
}
