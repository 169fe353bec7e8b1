package com.google.example.games.basegameutils;

/**
 * Tapjoy answers for the game: the connect succeeded, and the point balance after a read or a
 * spend.
 */
public interface OffersCallBack {
	public void connectSuccess();

	public void refreshGold(int gold);
}
