package com.google.example.games.basegameutils;

import android.app.Activity;

/**
 * Base of the app's own game activity: the leaderboard ids and the Play Games sign-in.
 */
public class MyGoogleGameActivity extends Activity {
	public static String leaderboard_score;
	public static String leaderboard_level;
	public static String leaderboard_coin;

	private GameHelper gameHelper;

	public void beginUserInitiatedSignIn() {
		if (gameHelper == null) {
			gameHelper = new GameHelper(this);
		}
		gameHelper.beginUserInitiatedSignIn();
	}
}
