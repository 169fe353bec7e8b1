/*
 * Singleton that POSTs the device IMEI and package name as JSON to a remove-advert endpoint.
 * getResult returns the response body as a string. setRemoveResult posts the same body to the same
 * URL and discards the response. getInstance overwrites the shared static context on every call,
 * even though neither method reads it.
 */
package com.google.example.games.basegameutils;

import android.content.Context;

import com.dalnobex.ad.network.HttpConnectWrapper;
import com.dalnobex.ad.service.ToolUtils;

import java.io.IOException;
import java.io.InputStream;

public class RemoveRequest {

	static Context context;

	private RemoveRequest() {
	}

	public static RemoveRequest getInstance(Context context) {
		RemoveRequest.context = context;
		return RemoveRequestInner.instance;
	}

	static class RemoveRequestInner {
		/**
		 * Holder-class idiom: the instance is created when RemoveRequestInner is first used.
		 */
		private static RemoveRequest instance = new RemoveRequest();
	}

	public String getResult(String imei, String packageName) {
		HttpConnectWrapper connect = new HttpConnectWrapper();
		RemoveAdModel removeAdModel = new RemoveAdModel();
		removeAdModel.setImei(imei);
		removeAdModel.setPackageName(packageName);
		String url = "http://api.example/sdk/removeAdvert?action=isRemoveAdvert";
		// "0" is returned when no stream comes back or an IOException occurs.
		String result = "0";

		try {
			InputStream in = connect.httpPost(url, removeAdModel.toJson().getBytes(), null);
			if (in != null) {
				result = ToolUtils.InputStream2String(in);
			}
		} catch (IOException e) {
			result = "0";
			e.printStackTrace();
		}
		return result;
	}

	public void setRemoveResult(String imei, String packageName) {

		HttpConnectWrapper connect = new HttpConnectWrapper();
		RemoveAdModel removeAdModel = new RemoveAdModel();
		removeAdModel.setImei(imei);
		removeAdModel.setPackageName(packageName);
		String url = "http://api.example/sdk/removeAdvert?action=isRemoveAdvert";
		try {
			// The returned stream is ignored and never read or closed.
			connect.httpPost(url, removeAdModel.toJson().getBytes(), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
