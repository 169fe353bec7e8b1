/*
 * Receives AdMob interstitial open and close events from AdmobManager.
 */
package com.google.example.games.basegameutils;

public interface CallBackIntertitial {
	public void onIntertitialClosed();	
	public void onIntertitialOpened();
}
