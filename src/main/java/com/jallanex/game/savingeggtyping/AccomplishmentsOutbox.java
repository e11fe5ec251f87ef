/*
 * Holds six achievement flags and one pending score until they can be uploaded. The flags are
 * mirrored to GameData, keyed by GameSQLiteOpenHelper constants: loadLocal copies each stored flag
 * into its field, and saveLocal writes each field back. The score is kept only in memory. isEmpty
 * is true only when every flag is false and mScore is negative.
 */
package com.jallanex.game.savingeggtyping;

import android.content.Context;

import com.jallanex.game.savingeggtyping.provider.GameData;
import com.jallanex.game.savingeggtyping.provider.GameSQLiteOpenHelper;

/**
 * Achievements and a score waiting to be uploaded to Play Games; the flags are kept in the play
 * table while there is no connection.
 */
public class AccomplishmentsOutbox {
	/**
	 * The flags are public, and callers set them directly.
	 */
	public boolean mAchievement_0_points_earner = false;
	public boolean mAchievement_escape_starter = false;
	public boolean mAchievement_1000_points_earner = false;
	public boolean mAchievement_best_typer = false;
	public boolean mAchievement_master_typer = false;
	public boolean mAchievement_you_even_tried_a_short_practice = false;
	// -1: no score pending
	public int mScore = -1;

	/**
	 * The store that both loadLocal and saveLocal read and write.
	 */
	private GameData mData;

	public AccomplishmentsOutbox(Context context, GameData data) {
		mData = data;
	}

	/**
	 * A pending score of 0 still counts as something to send; only a negative mScore means no
	 * score.
	 */
	public boolean isEmpty() {
		return !mAchievement_0_points_earner && !mAchievement_escape_starter
				&& !mAchievement_1000_points_earner && !mAchievement_best_typer
				&& !mAchievement_master_typer && !mAchievement_you_even_tried_a_short_practice
				&& mScore < 0;
	}

	/**
	 * Overwrites every in-memory flag with its stored value, so a flag set true before this call
	 * is lost unless saveLocal ran first.
	 */
	public void loadLocal(Context context) {
		mAchievement_0_points_earner = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_0_POINTS_EARNER);
		mAchievement_escape_starter = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_ESCAPE_STARTER);
		mAchievement_1000_points_earner = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_1000_POINTS_EARNER);
		mAchievement_best_typer = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER);
		mAchievement_master_typer = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_MASTER_TYPER);
		mAchievement_you_even_tried_a_short_practice = mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_YOU_EVEN_TRIED_A_SHORT_PRACTICE);
	}

	/**
	 * Writes false values too, so clearing a field here clears the stored flag. mScore is not
	 * written, so a pending score lasts only as long as this object.
	 */
	public void saveLocal(Context context) {
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_0_POINTS_EARNER, mAchievement_0_points_earner);
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_ESCAPE_STARTER, mAchievement_escape_starter);
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_1000_POINTS_EARNER, mAchievement_1000_points_earner);
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER, mAchievement_best_typer);
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_MASTER_TYPER, mAchievement_master_typer);
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_YOU_EVEN_TRIED_A_SHORT_PRACTICE, mAchievement_you_even_tried_a_short_practice);
	}
}
