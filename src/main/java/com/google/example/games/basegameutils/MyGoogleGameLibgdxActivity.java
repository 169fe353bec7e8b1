package com.google.example.games.basegameutils;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Base of a libgdx game's activity: the leaderboard ids and the Play Games sign-in.
 */
public class MyGoogleGameLibgdxActivity extends AndroidApplication {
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
