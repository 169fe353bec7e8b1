package com.google.example.games.basegameutils;

import com.google.gson.Gson;

/**
 * The body of the remove-ads check posted by RemoveRequest: the device id and the package.
 */
public class RemoveAdModel {
	private String imei;
	private String packageName;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
