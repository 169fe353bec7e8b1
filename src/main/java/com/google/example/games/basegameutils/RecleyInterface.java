package com.google.example.games.basegameutils;

/**
 * One callback per ad kind (banner, interstitial, video, offers), each signalling that it can be
 * reset.
 */
public interface RecleyInterface {
	/**
	 * 可以重置banner
	 */
	public abstract void bannerRecley();

	/**
	 * 可以重置插屏
	 */
	public abstract void intertitialRecley();

	/**
	 * 可以重置视频广告
	 */
	public abstract void vedioRecley();

	/**
	 * 可以重置offers
	 */
	public abstract void offersRecley();
}
