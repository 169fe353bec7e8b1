/*
 * Callback carrying a message and a points count for offers.
 */
package com.google.example.games.basegameutils;

public interface CallBackOffersWall {
	public void getPoints(String message,int points);
}
