package com.google.example.games.basegameutils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of a Cocos2d-x game's activity: the leaderboard ids and the Play Games sign-in.
 */
public class MyGoogleGameCocosActivity extends Cocos2dxActivity {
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
