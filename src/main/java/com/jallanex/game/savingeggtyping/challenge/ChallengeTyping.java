/*
 * Runs a timed typing round in which each edit of the input is compared with a sample sentence
 * taken from a string resource. The matching prefix is coloured, and an exact match scores points,
 * adds weighted strokes, plays a sound and queues the sentence again through the handler.
 * mGameState stays GAME_INIT until the start dialog is dismissed, and only then do setGamePause
 * and setGamePlay stop or restart the one-second clock. The back key pauses play and shows a
 * dialog, and dismissing that dialog resumes play.
 */
package com.jallanex.game.savingeggtyping.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jallanex.game.savingeggtyping.DialogInfo;
import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.Util;
import com.jallanex.game.savingeggtyping.display.SavingEggEditText;
import com.jallanex.game.savingeggtyping.provider.GameData;

public class ChallengeTyping extends Activity {
	private static final String TAG = "eggtyping:challenge";

	private Context mContext;

	private GameData mData;
	private TextView mTextViewSample;
	private SavingEggEditText mEditText;
	private TextView mTextViewTime;
	private TextView mTextPoints;
	private TextView mTextBats;

	/**
	 * Message codes handled by mHandler; EVENT_CALC_BATS is the clock tick.
	 */
	private static final int EVENT_NEXT_SENTENCE = 100;
	private static final int EVENT_CALC_BATS = 102;
	private static final int EVENT_START_IME = 103;

	/**
	 * While in GAME_INIT, pausing and resuming only hide or request the keyboard and never touch
	 * the clock.
	 */
	private static final int GAME_INIT = 0x00;
	private static final int GAME_PLAYING = 0x01;
	private static final int GAME_PAUSE = 0x02;
	int mGameState = GAME_INIT;

	private SoundPool mSoundPool;
	int mSoundBoom;
	int mSoundEnding;
	int mSoundPoint;

	/**
	 * displayTime increments mSec after showing it, so mSec is always one more than the seconds on
	 * screen.
	 */
	private int mSec = 0;
	private int mPoint = 0;
	/**
	 * mTotalBats sums stroke weights of completed sentences, and mBats is that sum scaled to a
	 * per-minute rate.
	 */
	private int mTotalBats = 0;
	private int mBats = 0;
	private long startTime = 0;

	private DialogInfo mInfoDialog;

	/**
	 * Every game update runs on this handler; EVENT_CALC_BATS reposts itself, so it acts as the
	 * one-second game clock until its messages are removed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_NEXT_SENTENCE:
				mEditText.setText("");
				mTextViewSample.setText(getMessage());
				break;

			case EVENT_CALC_BATS:
				displayTime();
				calcBats();
				// setGamePlay removes pending ticks before posting one, so only one tick chain
				// runs and each second is counted once.
				mHandler.sendEmptyMessageDelayed(EVENT_CALC_BATS, 1000);
				break;

			case EVENT_START_IME:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.challenge_layout);
		mContext = this;

		mData = new GameData(this);

		// increase game count
		mData.addGameCount();

		mTextPoints = findViewById(R.id.score_point);
		mTextBats = findViewById(R.id.score_bats);

		mTextViewSample = findViewById(R.id.sample_text);

		mTextViewTime = findViewById(R.id.text_time);
		mEditText = findViewById(R.id.edit_text);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true for every action marks it handled, and the three listed actions
				// also clear the input.
				boolean result = true;
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_PREVIOUS:
					mEditText.setText("");
					break;

				default:
					result = true;
					break;
				}
				return result;
			}
		});

		mEditText.setListener(new SavingEggEditText.OnBackKeyPressedListener() {
			@Override
			public void onBackKeyPressed() {
				// back key pressed

				setGamePause();

				View.OnClickListener okListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) mContext).finish();
					}
				};

				// Dismissing here triggers the dismiss listener below, which resumes play; the OK
				// button instead finishes the activity.
				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mInfoDialog.dismiss();
					}
				};

				mInfoDialog = new DialogInfo(mContext, R.string.game_pause_message, 1,
						okListener, cancelListener);

				mInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Cleared first so that onDestroy does not dismiss this dialog a second
						// time.
						mInfoDialog = null;
						setGamePlay();
					}
				});

				mInfoDialog.show();
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including the handler's setText(""); empty input never
				// equals a non-empty sample, so clearing cannot score.
				compareString();
			}
		});

		// Shows 00:00 and moves mSec to 1, so the per-minute division never divides by zero.
		displayTime();

		// Up to five streams can play at once; the returned IDs are what soundPlay passes to
		// play().
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundBoom = mSoundPool.load(mContext, R.raw.boom, 1);
		mSoundEnding = mSoundPool.load(mContext, R.raw.ending, 1);
		mSoundPoint = mSoundPool.load(mContext, R.raw.point, 1);

		showStartDialog();

		super.onCreate(savedInstanceState);
	}

	private void showStartDialog() {
		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		};

		mInfoDialog = new DialogInfo(mContext, R.string.game_start_message, 0, okListener, null);

		mInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mInfoDialog = null;
				// The first sentence appears 10 ms after the dialog closes.
				mHandler.sendEmptyMessageDelayed(EVENT_NEXT_SENTENCE, 10);

				// Must be set before setGamePlay, which skips starting the clock while the state
				// is GAME_INIT.
				mGameState = GAME_PLAYING;
				setGamePlay();
			}
		});

		mInfoDialog.show();
	}

	public void setGamePause() {
		if (mGameState != GAME_INIT) {
			mHandler.removeMessages(EVENT_NEXT_SENTENCE);
			mHandler.removeMessages(EVENT_CALC_BATS);

			mGameState = GAME_PAUSE;
			mEditText.setEnabled(false);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void setGamePlay() {
		if (mGameState != GAME_INIT) {
			mHandler.removeMessages(EVENT_CALC_BATS);
			mHandler.sendEmptyMessageDelayed(EVENT_CALC_BATS, 1000);

			mGameState = GAME_PLAYING;
			mEditText.setEnabled(true);
		}
		// The keyboard request is posted whatever the state, so it also runs while the start
		// dialog is closing.
		mHandler.sendEmptyMessageDelayed(EVENT_START_IME, 100);
	}

	public void displayTime() {
		// For example, mSec 75 shows "01:15" and then becomes 76.
		int min = mSec / 60;
		int sec = mSec % 60;
		mSec++;
		mTextViewTime.setText(String.format("%02d:%02d", min, sec));
	}

	public void compareString() {
		String editString = mEditText.getText().toString();
		String sampleString = mTextViewSample.getText().toString();

		if (sampleString == null || sampleString.length() == 0) {
			return;
		}

		int idx = 0;

		int length = 0;

		// Only the overlapping length can be compared, so typing past the end of the sample adds
		// nothing here.
		if (sampleString.length() > editString.length()) {
			// use editString because length is short than sampleString.
			length = editString.length();
		} else {
			length = sampleString.length();
		}
		Util.LOGW(TAG, "length = " + length);

		// The loop leaves idx as the count of leading matching characters; for sample "abc" and
		// input "abx", idx ends at 2.
		for (idx = 0; idx < length; idx++) {
			char editChar, textChar;
			editChar = editString.charAt(idx);
			textChar = sampleString.charAt(idx);

			if (textChar != editChar) {
				break;
			}
		}

		if (idx > 0) {

			// color the correctly typed prefix
			SpannableStringBuilder sps = new SpannableStringBuilder(sampleString);
			ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFFFA500); // Orange
																			// Color
			sps.setSpan(fcs, 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextViewSample.setText(sps);
		} else {
			// With no match, the plain text replaces any earlier coloured span.
			mTextViewSample.setText(sampleString);
		}

		// Only an exact match scores; the next sentence is posted 100 ms later and clears the
		// input.
		if (sampleString.equals(editString)) {
			addPoints(editString);
			soundPlay(mSoundPoint);
			mHandler.sendEmptyMessageDelayed(EVENT_NEXT_SENTENCE, 100);
		}
	}

	public String getMessage() {
		// The same resource is returned each time, so every round repeats one sentence.
		return getString(R.string.challenge);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mSoundPool.release();
		// Removing all messages stops the tick chain and any pending keyboard or sentence event
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mInfoDialog != null) {
			// Without its listener, this dismissal starts no play on the destroyed activity.
			mInfoDialog.setOnDismissListener(null);
			mInfoDialog.dismiss();
			mInfoDialog = null;
		}

		super.onDestroy();
	}

	public void soundPlay(int soundId) {
		// The sound setting is read again on each play, so a change takes effect immediately.
		GameData gameData = new GameData(mContext);
		if (gameData.getSoundOnOff() == true) {
			mSoundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	public void addPoints(String text) {
		// Ten points per character; a five-character sentence adds 50.
		mPoint += text.length() * 10;
		calcBats(text);
	}

	public int getPoints() {
		return mPoint;
	}

	public void calcBats(String text) {
		
		long current = System.currentTimeMillis();
		long diffTime = current - startTime;
		if(diffTime > 0) {
			int totals = 0;
			for(int i=0; i < text.length(); i++) {				
				char word = text.charAt(i);	
				// split a Hangul syllable into initial, medial and final jamo
				int unicode = word - 0xAC00;				
				int jong = unicode % 28;
				int jung = ((unicode - jong) / 28) % 21;
				int cho = (((unicode - jong) / 28) - jung) / 21;
				
				Util.LOGW(TAG, "cho = " + cho + ",jung = " + jung + ",jong = " + jong);
				
				if(cho < 0) { // not a Hangul syllable
					totals += 1;
				} else {
					if(jong > 0) { // final consonant
						totals += 3;
					} else { // no final consonant
						totals += 2;
					}
				}			
			}
			
			mTotalBats += totals;
			
			// The per-minute factor is 60 / mSec; with mTotalBats 30 and mSec 31 it is about
			// 1.935, giving mBats 58.
			float minutes = 60.0f/mSec;
			
			mBats = (int) (mTotalBats * minutes);
		}
		
		mTextPoints.setText("" + getPoints());
		mTextBats.setText("" + getBats());
	}

	public void calcBats() {
		
		// Between sentences the tick rescales the same total, so the rate falls as time passes
		// without new strokes.
		if(mSec > 0) {
			float minutes = 60.0f/mSec;
			mBats = (int) (mTotalBats * minutes);
		}
		
		mTextPoints.setText("" + getPoints());
		mTextBats.setText("" + getBats());
	}

	public int getBats() {
		return mBats;
	}

}
