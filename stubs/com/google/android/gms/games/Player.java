package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player (Play services are not served here).
 */
public interface Player {
	String getDisplayName();
}
