/*
 * Holds one pushed app parsed from the server's JSON, so the field names must match its keys;
 * there are getters only. The package name builds the market links in BannerView and
 * DownloadService, and a non-empty banner picture decides whether BannerView shows the app.
 */
package com.dalnobex.ad.model;

/**
 * One pushed app, as the push server sends it (filled by Gson).
 */
public class PushModel {
	private String wallpaperName;/* 应用名称 */
	private String wallpaperPackageName;
	private String wallpaperIconURL;
	private String wallpaperDesc;/* 列表里显示的介绍 */
	private String wallpaperDownloadURL;/* 商店链接 market:// */
	private String wallpaperServerDownloadURL;/* 服务器下载链接 */
	private String wallpaperBannerPic;
	private boolean top;

	public String getWallpaperName() {
		return wallpaperName;
	}

	public String getWallpaperPackageName() {
		return wallpaperPackageName;
	}

	public String getWallpaperIconURL() {
		return wallpaperIconURL;
	}

	public String getWallpaperDesc() {
		return wallpaperDesc;
	}

	public String getWallpaperDownloadURL() {
		return wallpaperDownloadURL;
	}

	public String getWallpaperServerDownloadURL() {
		return wallpaperServerDownloadURL;
	}

	public String getWallpaperBannerPic() {
		return wallpaperBannerPic;
	}

	public boolean isTop() {
		return top;
	}
}
