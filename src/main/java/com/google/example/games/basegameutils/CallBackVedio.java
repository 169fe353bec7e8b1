package com.google.example.games.basegameutils;

/**
 * Called by LoopMeManager when a LoopMe interstitial is shown.
 */
public interface CallBackVedio {
	public void onVideoRewards();
}
