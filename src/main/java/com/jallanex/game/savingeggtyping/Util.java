/*
 * Thin wrappers over android.util.Log at the debug, info, warn and error levels, plus a lookup of
 * the leaderboard ID.
 */
package com.jallanex.game.savingeggtyping;

import android.content.Context;
import android.util.Log;

public class Util {

	public static void LOGD(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LOGI(String tag, String message) {
		Log.i(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}

	public static void LOGE(String tag, String message) {
		Log.e(tag, message);
	}

	/**
	 * The Play Games leaderboard that the game's scores are submitted to.
	 */
	public static String getLeaderBoardString(Context context) {
		// The ID is read from the string resources.
		return context.getString(R.string.leaderboard);
	}
}
