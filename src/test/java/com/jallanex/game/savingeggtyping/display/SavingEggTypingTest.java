/*
 * Plays SavingEggTyping after opening it through MainMenu's game button, so the frame height comes
 * from GameData. The GameManager and the renderer are read out by reflection. mGl is a proxy that
 * counts glOrthof calls per matrix mode. The tests cover scoring, the end of a game, and how the
 * record and achievements are kept while offline or uploaded when signed in. They also cover
 * pausing, a resized surface, empty input and the score thresholds. Each test calls startGame
 * first. The @After method signs out and clears the shared lists of uploads, which are static and
 * would otherwise carry over to the next test.
 */
package com.jallanex.game.savingeggtyping.display;

import static com.jallanex.game.savingeggtyping.TypingScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.jallanex.game.savingeggtyping.AccomplishmentsOutbox;
import com.jallanex.game.savingeggtyping.MainMenu;
import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.TypingScreensTest;
import com.jallanex.game.savingeggtyping.gamedata.GameManager;
import com.jallanex.game.savingeggtyping.provider.GameData;
import com.jallanex.game.savingeggtyping.provider.GameSQLiteOpenHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The falling-egg game as the launcher opens it. The test does the GL thread's part: it calls the
 * renderer with a GL10 that answers 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingEggTypingTest {
	private SavingEggTyping mActivity;
	private GameManager mGame;
	private GLSurfaceView.Renderer mRenderer;
	/** Per matrix mode, the glOrthof calls made since its last glLoadIdentity. */
	private Map<Integer, Integer> mOrthos = new HashMap<>();
	/**
	 * Starts in GL_MODELVIEW, which is the mode GL starts in.
	 */
	private int mMatrixMode = GL10.GL_MODELVIEW;
	/**
	 * A dynamic proxy stands in for the whole GL10 interface. It records only the three matrix
	 * calls and ignores every other call.
	 */
	private GL10 mGl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> {
				if (method.getName().equals("glMatrixMode")) {
					mMatrixMode = (int) args[0];
				} else if (method.getName().equals("glLoadIdentity")) {
					// Forgets the current mode's count, so the map shows only the glOrthof calls
					// made on top of its latest identity matrix.
					mOrthos.remove(mMatrixMode);
				} else if (method.getName().equals("glOrthof")) {
					mOrthos.merge(mMatrixMode, 1, Integer::sum);
				}
				// Methods returning int get 0 because a null cannot be unboxed to an int; methods
				// of every other return type get null.
				return method.getReturnType() == int.class ? 0 : null;
			});

	@After
	public void signOut() {
		// Passing null signs the test client out.
		GoogleApiClient.signInForTest(null);
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.submitted.clear();
	}

	/** Opens the game from the launcher, creates its surface and presses OK on the start dialog. */
	private void startGame() {
		// The game is reached through the menu so that MainMenu writes the frame height the game
		// reads.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.btn_game).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		mActivity = Robolectric.buildActivity(SavingEggTyping.class, intent).setup().get();
		mGame = ReflectionHelpers.getField(mActivity, "gameManager");
		GLSurfaceView view = mActivity.findViewById(R.id.surface_view);
		// The surface is sized from the stored height, half the display.
		assertEquals(new GameData(mActivity).getHeight(), view.getHeight());
		mRenderer = ReflectionHelpers.getField(view, "mRenderer");
		// Makes the two calls the GL thread would make, in the same order, before any frame is
		// drawn.
		mRenderer.onSurfaceCreated(mGl, null);
		mRenderer.onSurfaceChanged(mGl, view.getWidth(), view.getHeight());
		// Runs the work the renderer posted, which includes bringing up the start dialog.
		idle(0);

		assertFalse(mGame.isGameRunning);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle(0);
		assertTrue(mGame.isGameRunning);
	}

	/**
	 * idle(0) after each frame runs the score, sound and game-over tasks that the frame posted.
	 */
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			mRenderer.onDrawFrame(mGl);
			idle(0);
		}
	}

	/** Types the word of the falling egg; returns the points it gave. */
	private int saveOneEgg() {
		EditText edit = mActivity.findViewById(R.id.edit_text);
		for (String word : mActivity.getResources().getStringArray(R.array.egg_words_korean)) {
			edit.setText(word);
			if (edit.getText().length() == 0) {
				return word.length() * 10;
			}
		}
		fail("no falling egg carries a word of the array");
		return 0;
	}

	private void letEggsFallToTheEnd() {
		// The frame cap makes a game that never ends fail the test instead of hanging it.
		for (int i = 0; i < 5000 && mGame.mCrashRemain; i++) {
			frames(1);
		}
		assertFalse(mGame.mCrashRemain);
		assertFalse(mGame.isGameRunning);
	}

	@Test
	public void savedEggsScoreAndTheEndKeepsRecordAndAchievementsWhileUnconnected() {
		new GameData(RuntimeEnvironment.getApplication()).setSoundOnOff(true);
		startGame();
		int points = 0;
		// Saves eggs until the score passes 500, which is the escape-starter threshold.
		while (points <= 500) {
			frames(1);
			points += saveOneEgg();
		}
		idle(0);
		assertEquals("" + points, ((TextView) mActivity.findViewById(R.id.score_point)).getText().toString());

		letEggsFallToTheEnd();
		SoundPool sounds = ReflectionHelpers.getField(mGame, "mSoundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.point));
		// There are exactly three boom plays, one per crash, because the third crash ends the
		// game.
		assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.boom).size());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ending));

		GameData data = new GameData(mActivity);
		assertEquals(points, data.getRecords().get(0).points);
		assertTrue(data.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_ESCAPE_STARTER));
		assertFalse(data.getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_0_POINTS_EARNER));
		// Signed out, the achievement is kept in GameData, and the toast is the only sign of it.
		assertTrue(ShadowToast.showedToast("Achievement: Escape starter"));

		// Once the game has ended, resume must not restart it.
		mGame.resume();
		assertFalse(mGame.isGameRunning);
	}

	@Test
	public void signedInTheHeldProgressAndTheEndReachPlayGames() {
		// Stores an achievement before sign-in, so it waits in GameData to be sent when the game
		// opens.
		new GameData(RuntimeEnvironment.getApplication())
				.setAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER, true);
		GoogleApiClient.signInForTest("tester");
		startGame();
		assertEquals(Arrays.asList(mActivity.getString(R.string.achievement_best_typer)),
				Games.Achievements.unlocked);
		assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.your_progress_will_be_uploaded)));

		letEggsFallToTheEnd();
		assertEquals(Arrays.asList(mActivity.getString(R.string.achievement_best_typer),
				mActivity.getString(R.string.achievement_0_points_earner)), Games.Achievements.unlocked);
		// Ending with no eggs saved gives 0 points, which is sent as one leaderboard entry.
		assertEquals(Arrays.asList("placeholder_leaderboard:0"), Games.Leaderboards.submitted);
		assertTrue(mActivity.mOutbox.isEmpty());
		// After the upload, the stored flag is cleared, so the achievement is not sent twice.
		assertFalse(new GameData(mActivity).getAchievement(GameSQLiteOpenHelper.ACHIEVEMENT_BEST_TYPER));
	}

	/**
	 * While paused, 2000 frames move no egg, so no crash can end the game.
	 */
	@Test
	public void gameButtonAndBackKeyPause() {
		startGame();
		frames(1);
		mActivity.findViewById(R.id.image_btn_game).performClick();
		assertFalse(mGame.isGameRunning);
		frames(2000);
		assertTrue(mGame.mCrashRemain);
		mActivity.findViewById(R.id.image_btn_game).performClick();
		assertTrue(mGame.isGameRunning);

		TypingScreensTest.pauseWithBackKey(mActivity);
		assertTrue(mGame.mCrashRemain);
	}

	/**
	 * A second onSurfaceChanged must leave exactly one glOrthof on the projection matrix since its
	 * reset, and none on modelview. This shows the projection is replaced rather than stacked.
	 */
	@Test
	public void aNewSurfaceSizeReplacesTheProjection() {
		startGame();
		mRenderer.onSurfaceChanged(mGl, 800, 400);
		assertEquals(Collections.singletonMap(GL10.GL_PROJECTION, 1), mOrthos);
	}

	@Test
	public void emptyTextNeverMatches() {
		startGame();
		frames(1);
		assertFalse(mGame.matchString(""));
		assertFalse(mGame.matchString("not a falling word"));
	}

	/**
	 * The traced thresholds are: 0 gives "0"; 500 gives nothing; above 500 adds E; 1000 adds 1;
	 * above 4000 adds B; above 8000 adds M. Higher scores keep every lower flag.
	 */
	@Test
	public void achievementThresholds() {
		startGame();
		assertEquals("0", achievementsFor(0));
		assertEquals("", achievementsFor(500));
		assertEquals("E", achievementsFor(501));
		assertEquals("E1", achievementsFor(1000));
		assertTrue(ShadowToast.showedToast("Achievement: 1000 points earner"));
		assertEquals("E1", achievementsFor(4000));
		assertEquals("E1B", achievementsFor(4001));
		assertEquals("E1B", achievementsFor(8000));
		assertEquals("E1BM", achievementsFor(8001));
	}

	/**
	 * Uses a fresh outbox for each score, so flags from an earlier call cannot leak into this
	 * result. Each set flag adds one letter; the short-practice flag is not checked.
	 */
	private String achievementsFor(int score) {
		AccomplishmentsOutbox outbox = new AccomplishmentsOutbox(mActivity, new GameData(mActivity));
		mActivity.mOutbox = outbox;
		mActivity.checkForAchievements(score);
		return (outbox.mAchievement_0_points_earner ? "0" : "")
				+ (outbox.mAchievement_escape_starter ? "E" : "")
				+ (outbox.mAchievement_1000_points_earner ? "1" : "")
				+ (outbox.mAchievement_best_typer ? "B" : "")
				+ (outbox.mAchievement_master_typer ? "M" : "");
	}
}
