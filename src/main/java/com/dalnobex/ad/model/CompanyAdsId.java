package com.dalnobex.ad.model;

import java.util.Map;

/**
 * Ad parameters from getAdsId, by name (e.g. "admob_banner_id").
 */
public class CompanyAdsId {
	private Map<String, String> adsId;

	public Map<String, String> getAdsId() {
		return adsId;
	}
}
