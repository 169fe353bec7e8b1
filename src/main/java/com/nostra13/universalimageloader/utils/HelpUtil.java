package com.nostra13.universalimageloader.utils;

import android.content.Context;

/**
 * The project's own helper next to universal-image-loader's utils.
 */
public class HelpUtil {

	/** dp to pixels for the screen's density, rounded. */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
