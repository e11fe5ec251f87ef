package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games (Play services are not served here). Nothing is uploaded: a connected
 * client's unlocked achievement ids and submitted scores are kept in the lists below, where a
 * test can read them.
 */
public final class Games {
	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "games";

	public static final class Players {
		/** The signed-in player, or null while the client is unconnected. */
		public static Player getCurrentPlayer(final GoogleApiClient client) {
			if (!client.isConnected()) {
				return null;
			}
			return new Player() {
				@Override
				public String getDisplayName() {
					return client.getPlayerName();
				}
			};
		}
	}

	public static final class Achievements {
		public static final List<String> unlocked = new ArrayList<String>();

		public static void unlock(GoogleApiClient client, String id) {
			if (client.isConnected()) {
				unlocked.add(id);
			}
		}
	}

	public static final class Leaderboards {
		public static final List<String> submitted = new ArrayList<String>();

		/** Keeps "leaderboard id:score". */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (client.isConnected()) {
				submitted.add(leaderboardId + ":" + score);
			}
		}
	}
}
