/*
 * Builds the request body by serializing its two fields with Gson; a field never set stays null
 * and Gson leaves it out by default.
 */
package com.dalnobex.ad.network;

import com.google.gson.Gson;

/**
 * Body posted to the push server.
 */
public class PushRequest {
	private String marketID;
	private String appName;

	public void setMarketID(String marketID) {
		this.marketID = marketID;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
