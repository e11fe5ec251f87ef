/*
 * Exercises GameData under Robolectric against the application context, checking that the two
 * top-three score lists, short-game minutes, game count, achievements and the sound flag read back
 * as stored. Several checks read through a second GameData, so values must not live only in the
 * first instance.
 */
package com.jallanex.game.savingeggtyping.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	private GameData mData = new GameData(RuntimeEnvironment.getApplication());

	private static ManOfHonor honor(String name, int points) {
		ManOfHonor rec = new ManOfHonor();
		rec.name = name;
		rec.points = points;
		return rec;
	}

	private static String names(ArrayList<ManOfHonor> records) {
		String names = "";
		for (ManOfHonor rec : records) {
			// Name and points are joined with no separator, so name "b" with 50 points gives
			// "b50"; trim drops the trailing space.
			names += rec.name + rec.points + " ";
		}
		return names.trim();
	}

	@Test
	public void recordKeepsTheTopThreeAndATieWithThirdIsNotRecorded() {
		mData.setRecord(honor("a", 10));
		mData.setRecord(honor("b", 50));
		mData.setRecord(honor("c", 30));
		// d ties a at 10 for third place, so the expected list leaves d out.
		mData.setRecord(honor("d", 10));
		assertEquals("b50 c30 a10", names(new GameData(RuntimeEnvironment.getApplication()).getRecords()));
		// An empty name is expected back as "Player", and 40 pushes a10 out of the three.
		mData.setRecord(honor("", 40));
		assertEquals("b50 Player40 c30", names(mData.getRecords()));
	}

	@Test
	public void shortRecordShiftsDownAndANewTieRanksFirst() {
		mData.setRecordShort(honor("a", 50));
		mData.setRecordShort(honor("b", 30));
		mData.setRecordShort(honor("c", 10));
		// The newcomer ties b at 30 and is expected above b, pushing c10 out.
		mData.setRecordShort(honor("new", 30));
		assertEquals("a50 new30 b30", names(new GameData(RuntimeEnvironment.getApplication()).getRecordShorts()));
		mData.setRecordShort(honor("low", 5));
		assertEquals("a50 new30 b30", names(mData.getRecordShorts()));
	}

	@Test
	public void settingsReadBackAsStored() {
		// 2 is the expected value before anything is set.
		assertEquals(2, mData.getShortMinutes());
		mData.setShortMinutes("3");
		assertEquals(3, mData.getShortMinutes());

		mData.addGameCount();
		mData.addGameCount(3);
		// One from the no-argument call plus 3.
		assertEquals(4, mData.getGameCount());

		mData.setAchievement("no_such_achievement", true);
		// An unknown achievement key reads back false even after being set.
		assertFalse(mData.getAchievement("no_such_achievement"));
		mData.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER, true);
		assertTrue(mData.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER));
	}

	@Test
	public void aNewerOrOlderVersionRecreatesEveryTable() {
		mData.setSoundOnOff(true);
		// Opening at a higher version and then back at DB_VERSION is expected to recreate the
		// tables, so the stored sound flag reads false afterward.
		for (int version : new int[] {GameData.DB_VERSION + 1, GameData.DB_VERSION}) {
			new GameSQLiteOpenHelper(RuntimeEnvironment.getApplication(), GameData.DB_FILE_NAME, null,
					version).getWritableDatabase().close();
		}
		assertFalse(new GameData(RuntimeEnvironment.getApplication()).getSoundOnOff());
	}
}
