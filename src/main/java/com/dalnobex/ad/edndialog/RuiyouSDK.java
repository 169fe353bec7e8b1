/*
 * Starts the ad SDK: one shared instance fetches ad data from a server on a background thread,
 * saves it in preferences and starts two background services. The first time it runs it also
 * records a date and the installed apps that match saved ads. An optional listener is told once
 * the second server reply arrives.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.network.HttpConnectWrapper;
import com.dalnobex.ad.network.PushRequest;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.service.OnRunDownloadService;
import com.dalnobex.ad.service.ToolUtils;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RuiyouSDK {
	
	/**
	 * getAdSuc is called on the fetch thread, so an implementation that touches views must post
	 * that work to the UI thread.
	 */
	interface Ruiyouad{
		void getAdSuc();
	}
	
	private Ruiyouad ruiyouad;
	

	public void setRuiyouad(Ruiyouad ruiyouad) {
		this.ruiyouad = ruiyouad;
	}


	private Context context;
	private static RuiyouSDK ruiyouSDK = null;
	private RuiyouPre preferences;
	
	
	private RuiyouSDK(Context context){
		this.context = context;
		preferences = RuiyouPre.getInstance(context);
	}
	
	/**
	 * The first context passed is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static synchronized RuiyouSDK getRuiyouSDK(Context context){
		if(ruiyouSDK == null){
			ruiyouSDK = new RuiyouSDK(context);
		}
		return ruiyouSDK;
	}
	/**
	 * Returns the shared instance so calls can be chained after getRuiyouSDK.
	 */
	public RuiyouSDK onStart(){
		
		connectServer();
		downImageServer();
		ManagetUtil.initFile();
		startNotyServer();
		
		return ruiyouSDK;
	}

	/**
	 * Compares installed non-system packages with the saved ad list and records each ad whose
	 * package is installed; with no saved ads nothing is recorded, and any exception ends the work
	 * silently.
	 */
	public void saveInstalledList(){
		try {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			List<String> local_pkgInfoNoSys = new ArrayList<String>();
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				// 非系统应用
				if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0){
					local_pkgInfoNoSys.add(packageInfo.packageName);
				}
			}

			List<PushModel> pushList = preferences.getPushModelList();
			if(pushList == null || pushList.size() == 0){
				return;
			}
			for (PushModel pm : pushList) {
				if(local_pkgInfoNoSys.contains(pm.getWallpaperPackageName())){
					preferences.saveIntoInstalledList(pm.getWallpaperPackageName());
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void connectServer(){
		// Network calls run off the main thread; getPush runs first, so the first-run steps see
		// the ad list it just saved.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getPush();
				if(preferences.isFirstRun()){
					
					RuiyouPre.getInstance(context).savePushDate("selfserver", ManagetUtil.getDate());
					
					saveInstalledList();
				}
			}
		}).start();
		
	}

	private void downImageServer(){
		Intent intent = new Intent(context, OnRunDownloadService.class);
		context.startService(intent);
	}
	private void startNotyServer(){
		final Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}
	private void getPush(){
		// A result of 0 from checkNetWorkInfo ends the fetch without any request.
		if(ManagetUtil.checkNetWorkInfo(context) == 0){
			return;
		}
		HttpConnectWrapper connect = new HttpConnectWrapper();
        PushRequest pushRequest = new PushRequest();
        pushRequest.setMarketID("GM");
        String appName = MResource.getMeteDate(context, "RU_APP");
        pushRequest.setAppName(appName);
        try {
        	
        	InputStream is = connect.httpPost("http://ads.example/ruiyousdk/PushServlet?action=getData", pushRequest.toJson().getBytes(), null);
			if (is != null) {
				String json = ToolUtils.InputStream2String(is);
				is.close();
				System.out.println("hel: json:" + json);
				// A reply counts only if it is non-empty and contains none of "??", "HTML" or
				// "XML" in upper case, which keeps markup error pages out of the saved data.
				if (!TextUtils.isEmpty(json) && !json.toUpperCase().contains("??") 
						&& !json.toUpperCase().contains("HTML") && !json.toUpperCase().contains("XML")) {
					preferences.savePushMsg(json);
					preferences.saveMsgUpdate(true);
				}

				is = connect.httpPost("http://ads.example/launcherserver/service/company/getAdsId?pkgname="+context.getPackageName(), null, null);
				
				if (is != null) {
					json = ToolUtils.InputStream2String(is);
					System.out.println("hel: json:" + json);
					if (!TextUtils.isEmpty(json) && !json.toUpperCase().contains("??") 
							&& !json.toUpperCase().contains("HTML") && !json.toUpperCase().contains("XML")) {
						preferences.saveString("GetAdParams",json);
					}
					is.close();
					
					// The listener is told whenever the second reply is non-null, even when the
					// filter above rejected its content.
					if(ruiyouad != null){
						ruiyouad.getAdSuc();
					}
				}
			}
		} catch (IOException e) {
			// Any I/O failure skips the remaining requests and the listener call.
			e.printStackTrace();
		}
	}
}
