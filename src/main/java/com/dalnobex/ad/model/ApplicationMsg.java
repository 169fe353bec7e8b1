package com.dalnobex.ad.model;

import java.util.List;

/**
 * The push server's answer: the list of pushed apps.
 */
public class ApplicationMsg {
	private List<PushModel> wallpaperModelList;

	public List<PushModel> getWallpaperModelList() {
		return wallpaperModelList;
	}
}
