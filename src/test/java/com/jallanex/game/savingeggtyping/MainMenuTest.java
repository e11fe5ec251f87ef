/*
 * Runs under Robolectric with native graphics, so drawing the decor view yields real pixels for
 * the screenshot. A single test starts the launcher activity, screenshots it, and clicks each
 * button in turn. Between clicks it checks that the game button stored a positive frame height in
 * GameData, where a fresh store reads 0.
 */
package com.jallanex.game.savingeggtyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jallanex.game.savingeggtyping.challenge.ChallengeTyping;
import com.jallanex.game.savingeggtyping.display.SavingEggTyping;
import com.jallanex.game.savingeggtyping.practice.PracticeTyping;
import com.jallanex.game.savingeggtyping.provider.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as Android starts it: the manifest's launcher activity comes up, a screenshot of it
 * is written to target/screenshots/main_menu.png, and its buttons open the three screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

	@Test
	public void launcherOpensGamePracticeAndChallenge() throws Exception {
		// The intent comes from the manifest's launcher entry, so the test follows whichever
		// activity the manifest names rather than MainMenu by name.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jallanex.game.savingeggtyping");
		// setup() runs the lifecycle through resume and makes the window visible. This lays the
		// views out with a size before the screenshot is taken.
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		screenshot(menu, "main_menu");

		// A new store has no height yet, so 0 here shows that nothing has written it before the
		// game button is pressed.
		assertEquals(0, new GameData(menu).getHeight());
		assertOpens(menu, R.id.btn_game, SavingEggTyping.class);
		// MainMenu stores half the display height. This is positive for any display at least 2
		// pixels high.
		assertTrue(new GameData(menu).getHeight() > 0);
		assertOpens(menu, R.id.btn_practice, PracticeTyping.class);
		assertOpens(menu, R.id.btn_challenge, ChallengeTyping.class);
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the queue, so each call checks
	 * only the activity started by its own click.
	 */
	private static void assertOpens(Activity menu, int button, Class<?> screen) {
		menu.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** Draws the activity's window to target/screenshots/NAME.png. */
	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, which is why the window must already be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		// The result of mkdirs is ignored: it returns false when the folder already exists, and
		// that case is harmless.
		dir.mkdirs();
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
