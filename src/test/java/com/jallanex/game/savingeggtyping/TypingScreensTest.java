/*
 * Runs PracticeTyping and ChallengeTyping under Robolectric, advancing the paused main looper by
 * hand with idle, so the timed steps happen at exact moments. The shared helpers follow the order
 * of a session. typeOneSentence presses OK on the start dialog and types. pauseWithBackKey pauses,
 * goes on, then leaves. destroyStopsTheClock checks that the clock is frozen after destroy.
 * pauseWithBackKey and idle are public because SavingEggTypingTest reuses them.
 */
package com.jallanex.game.savingeggtyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallanex.game.savingeggtyping.challenge.ChallengeTyping;
import com.jallanex.game.savingeggtyping.display.SavingEggEditText;
import com.jallanex.game.savingeggtyping.practice.PracticeTyping;
import com.jallanex.game.savingeggtyping.provider.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * The practice and the challenge, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingScreensTest {

	/**
	 * After one typed sentence the clock reads 00:01. The game button pauses it and disables
	 * typing, so 3 seconds idle change nothing; a second click resumes, and one more second gives
	 * 00:02.
	 */
	@Test
	public void practiceTypesSentencesAndPauses() {
		ActivityController<PracticeTyping> controller = Robolectric.buildActivity(PracticeTyping.class).setup();
		Activity practice = controller.get();
		typeOneSentence(practice);

		TextView time = practice.findViewById(R.id.text_time);
		practice.findViewById(R.id.image_btn_game).performClick();
		// Three seconds would move the clock to 00:04 if the pause did not hold it.
		idle(3000);
		assertEquals("00:01", time.getText().toString());
		assertFalse(practice.findViewById(R.id.edit_text).isEnabled());
		practice.findViewById(R.id.image_btn_game).performClick();
		idle(1000);
		assertEquals("00:02", time.getText().toString());

		pauseWithBackKey(practice);
		destroyStopsTheClock(controller);
	}

	/**
	 * The challenge shows its single sentence from R.string.challenge, so the text typed must
	 * equal that resource.
	 */
	@Test
	public void challengeTypesItsSentenceAndPauses() {
		ActivityController<ChallengeTyping> controller = Robolectric.buildActivity(ChallengeTyping.class).setup();
		Activity challenge = controller.get();
		assertEquals(challenge.getString(R.string.challenge), typeOneSentence(challenge));
		pauseWithBackKey(challenge);
		destroyStopsTheClock(controller);
	}

	/**
	 * Each activity is destroyed one second after its clock starts, with nothing typed. This
	 * covers destroying while the clock is running rather than paused.
	 */
	@Test
	public void destroyWhilePlayingStopsTheClock() {
		for (Class<? extends Activity> type : Arrays.asList(PracticeTyping.class, ChallengeTyping.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			// The latest dialog is the start dialog that setup() brought up.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			idle(1000);
			destroyStopsTheClock(controller);
		}
	}

	/** Destroys the activity, as leaving or rotating does; its clock must not go on. */
	private static void destroyStopsTheClock(ActivityController<? extends Activity> controller) {
		TextView time = controller.get().findViewById(R.id.text_time);
		String shown = time.getText().toString();
		// Runs the lifecycle in Android's order. After it, 3 seconds of idle would tick a clock
		// whose callbacks were still posted.
		controller.pause().stop().destroy();
		idle(3000);
		assertEquals(shown, time.getText().toString());
	}

	/**
	 * The stored setting starts off, shown by the sound_stop icon. Each click flips both the
	 * stored value and the icon.
	 */
	@Test
	public void soundButtonFlipsTheStoredSettingAndItsIcon() {
		Activity practice = Robolectric.buildActivity(PracticeTyping.class).setup().get();
		ImageButton sound = practice.findViewById(R.id.image_btn_sound);
		GameData data = new GameData(practice);
		// The shadow records which resource the drawable was created from, so the icon can be
		// checked without comparing pixels.
		assertEquals(R.drawable.sound_stop, shadowOf(sound.getDrawable()).getCreatedFromResId());

		sound.performClick();
		assertTrue(data.getSoundOnOff());
		assertEquals(R.drawable.sound_play, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertFalse(data.getSoundOnOff());
		assertEquals(R.drawable.sound_stop, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	/** OK on the start dialog, a typo, a shorter prefix, a wrong start, then the whole sentence; returns it. */
	private static String typeOneSentence(Activity activity) {
		// Turns sound on so that the point sound is played and recorded by the shadow SoundPool.
		new GameData(activity).setSoundOnOff(true);
		TextView sample = activity.findViewById(R.id.sample_text);
		TextView time = activity.findViewById(R.id.text_time);
		TextView points = activity.findViewById(R.id.score_point);
		EditText edit = activity.findViewById(R.id.edit_text);
		assertEquals("00:00", time.getText().toString());

		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Runs the work posted by the OK click, which shows the sentence, without letting the
		// clock advance.
		idle(10);
		String sentence = sample.getText().toString();
		assertFalse(sentence.isEmpty());

		// Two correct characters followed by a wrong one: the colour span ends at 2 and covers
		// only the matching prefix.
		edit.setText(sentence.substring(0, 2) + "#");
		Spanned coloured = (Spanned) sample.getText();
		ForegroundColorSpan[] spans = coloured.getSpans(0, sentence.length(), ForegroundColorSpan.class);
		assertEquals(2, coloured.getSpanEnd(spans[0]));
		// A shorter correct prefix shrinks the colouring to one span ending at 1.
		edit.setText(sentence.substring(0, 1));
		coloured = (Spanned) sample.getText();
		spans = coloured.getSpans(0, sentence.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, coloured.getSpanEnd(spans[0]));
		// A wrong first character leaves the sample as plain text with no span, and no points are
		// given.
		edit.setText("#");
		assertFalse(sample.getText() instanceof Spanned);
		assertEquals("0", points.getText().toString());

		// A whole sentence scores 10 points per character; for example, 12 characters show "120".
		edit.setText(sentence);
		assertEquals("" + sentence.length() * 10, points.getText().toString());
		// The pool is a private field, read by reflection so the shadow can report which sounds
		// played.
		SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.point));

		// One second after the match, the edit box is cleared, a new sentence is shown, and the
		// clock reads 00:01.
		idle(1000);
		assertEquals("", edit.getText().toString());
		assertFalse(sample.getText().toString().isEmpty());
		assertEquals("00:01", time.getText().toString());
		return sentence;
	}

	/** Back pauses with a dialog: Cancel goes on, OK leaves. */
	public static void pauseWithBackKey(Activity activity) {
		// The field is cast to SavingEggEditText because the back key is caught in its
		// onKeyPreIme.
		SavingEggEditText edit = activity.findViewById(R.id.edit_text);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Calls onKeyPreIme directly, as the input method would, since the key never reaches the
		// activity's own handler.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, back);
		assertFalse(edit.isEnabled());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		// Runs the tasks posted by Cancel without letting any time pass.
		idle(0);
		assertTrue(edit.isEnabled());

		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, back);
		// OK on the pause dialog finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	public static void idle(long millis) {
		// Moves the paused looper's clock forward by millis and runs every task that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
