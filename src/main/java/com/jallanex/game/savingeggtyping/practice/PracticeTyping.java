/*
 * A typing-practice screen: it shows a random sentence from a string array, highlights the prefix
 * the user has typed correctly, and when the typed text equals the sentence it awards points,
 * plays a sound and queues another sentence. A single Handler drives the flow: EVENT_NEXT_SENTENCE
 * swaps the sentence, EVENT_CALC_BATS ticks each second to advance the clock and refresh the
 * per-minute stroke rate, and EVENT_START_IME raises the soft keyboard. mGameState starts at
 * GAME_INIT and becomes GAME_PLAYING when the start dialog closes or the game button is pressed;
 * after that the button and the back key switch it between playing and paused. mSec, mPoint and
 * mTotalBats are shared by the clock, the scoring and the rate display.
 */
package com.jallanex.game.savingeggtyping.practice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallanex.game.savingeggtyping.DialogInfo;
import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.Util;
import com.jallanex.game.savingeggtyping.display.SavingEggEditText;
import com.jallanex.game.savingeggtyping.provider.GameData;

import java.util.Random;

public class PracticeTyping extends Activity {

    private static final String TAG = "eggtyping:PracticeTyping";
	private TextView mTextViewSample;
	private TextView mTextViewTime;
	private SavingEggEditText mEditText;

	private Context mContext;
	private GameData mData;
	private ImageButton mBtnGame;
	private ImageButton mBtnSound;
	private TextView mTextPoints;
	private TextView mTextBats;

	private String[] messages;
	/**
	 * Elapsed seconds; displayTime shows the value and then increments it, so it runs one ahead of
	 * the clock and is also the divisor of the rate.
	 */
	private int mSec = 0;
	private int mPoint = 0;
	/**
	 * Strokes summed over every completed sentence; mBats is this total scaled to strokes per
	 * minute.
	 */
	private int mTotalBats = 0;
	private int mBats = 0;
	private DialogInfo mInfoDialog;
	private long startTime = 0;

	private static final int EVENT_NEXT_SENTENCE = 100;
	private static final int EVENT_CALC_BATS = 102;

	private static final int EVENT_START_IME = 103;
	
	private static final int GAME_INIT = 0;
	private static final int GAME_PLAYING = 1;
	private static final int GAME_PAUSE = 2;
	int mGameState = GAME_INIT;

	/**
	 * Created while the activity is constructed, so it posts to the main thread and the UI calls
	 * below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_NEXT_SENTENCE:
				// Clearing the field fires afterTextChanged, so compareString runs once against
				// the old sentence with empty input and only resets its highlight.
				mEditText.setText("");

				mTextViewSample.setText(getMessage());
				break;
			case EVENT_CALC_BATS:
				displayTime();
				calcBats();
				
				// Reschedules itself, forming a one-second tick that runs until EVENT_CALC_BATS is
				// removed.
				mHandler.sendEmptyMessageDelayed(EVENT_CALC_BATS,1000);
				break;
			case EVENT_START_IME:
				InputMethodManager imm =
						  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEditText,InputMethodManager.SHOW_FORCED);
						break;

			}
		}
	};

	private SoundPool mSoundPool;
	int mSoundBoom;
	int mSoundEnding;
	int mSoundPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_layout);
		mContext = this;

		mData = new GameData(this);
		mData.addGameCount(3);
		
		messages = getResources().getStringArray(R.array.shortmessage);

		mBtnGame = findViewById(R.id.image_btn_game);
		mBtnGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pending sentence swaps and ticks are dropped first so that nothing queued under
				// the old state fires after the switch.
				mHandler.removeMessages(EVENT_NEXT_SENTENCE);
				mHandler.removeMessages(EVENT_CALC_BATS);
				
				// The state must be GAME_PLAYING before setGamePlay, because setGamePlay does
				// nothing but raise the keyboard while in GAME_INIT.
				if(mGameState == GAME_INIT){
				    mHandler.sendEmptyMessageDelayed(EVENT_NEXT_SENTENCE,10);
					mGameState = GAME_PLAYING;
					setGamePlay();
				} else if (mGameState == GAME_PAUSE){
					setGamePlay();
				}else{
					setGamePause();
				}
			}
		});

		mBtnSound = findViewById(R.id.image_btn_sound);
		if (mData.getSoundOnOff())
			mBtnSound.setImageResource(R.drawable.sound_play);
		else
			mBtnSound.setImageResource(R.drawable.sound_stop);

		mBtnSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mData.setSoundOnOff(!mData.getSoundOnOff());
				if (mData.getSoundOnOff())
					mBtnSound.setImageResource(R.drawable.sound_play);
				else
					mBtnSound.setImageResource(R.drawable.sound_stop);
			}
		});

		mTextPoints = findViewById(R.id.score_point);
		mTextBats = findViewById(R.id.score_bats);
		
		mTextViewSample = findViewById(R.id.sample_text);
		mTextViewTime = findViewById(R.id.text_time);

		mEditText = findViewById(R.id.edit_text);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Next, Done and Previous clear the typed text, so the attempt restarts without
				// scoring; returning true consumes every action.
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_PREVIOUS:
					mEditText.setText("");
					break;
				default:
					break;
				}
				return true;
			}
		});
		mEditText
				.setListener(new SavingEggEditText.OnBackKeyPressedListener() {

					public void onBackKeyPressed() {
						setGamePause();

						OnClickListener listener = new OnClickListener() {
							public void onClick(View v) {
								((Activity) mContext).finish();
							}
						};

						OnClickListener cancel = new OnClickListener() {
							public void onClick(View v) {
								mInfoDialog.dismiss();
							}
						};
						mInfoDialog = new DialogInfo(mContext,
								R.string.game_pause_message,
								1, listener, cancel);
						mInfoDialog
								.setOnDismissListener(new OnDismissListener() {
									// Both the cancel button and any other dismissal but onDestroy's
									// resume play through this listener.
									public void onDismiss(DialogInterface dialog) {
										mInfoDialog = null;
										setGamePlay();
									}
								});
						mInfoDialog.show();
					}
				});
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Re-scores on every edit, including programmatic setText calls.
				compareString();
			}
		});

		// Shows 00:00 and moves mSec to 1, so the first tick shows 00:01 and the rate divisor is
		// never zero.
		displayTime();
        
		// Allows up to five simultaneous streams; the returned ids are what soundPlay later passes
		// to play.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundBoom = mSoundPool.load(mContext, R.raw.boom, 1);
		mSoundEnding = mSoundPool.load(mContext, R.raw.ending, 1);
		mSoundPoint = mSoundPool.load(mContext, R.raw.point, 1);

		showStartDialog();
		
		super.onCreate(savedInstanceState);
	}

	private void showStartDialog(){
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		};

		mInfoDialog = new DialogInfo(mContext,
				R.string.game_start_message,
				0, listener, null);
		mInfoDialog
		.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mInfoDialog = null;
				// Same start sequence as the game button in GAME_INIT: a sentence after 10 ms,
				// then the state change before setGamePlay.
				mHandler.sendEmptyMessageDelayed(EVENT_NEXT_SENTENCE, 10);
				mGameState = GAME_PLAYING;
				setGamePlay();
			}
		});
		mInfoDialog.show();
	
	}
	
	public void setGamePause() {
		// Before the game starts there is no tick or sentence to cancel, so only the keyboard is
		// hidden.
		if (mGameState != GAME_INIT)
		{
			mHandler.removeMessages(EVENT_NEXT_SENTENCE);
			mHandler.removeMessages(EVENT_CALC_BATS);
			mBtnGame.setImageResource(R.drawable.game_play);
			mGameState = GAME_PAUSE;
			mEditText.setEnabled(false);
		}
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public void setGamePlay() {
		if (mGameState != GAME_INIT){
			// Removing any pending tick first keeps a single one-second chain; two chains would
			// advance the clock twice per second.
			mHandler.removeMessages(EVENT_CALC_BATS);
			mHandler.sendEmptyMessageDelayed(EVENT_CALC_BATS, 1000);
			mBtnGame.setImageResource(R.drawable.game_pause);
			mGameState = GAME_PLAYING;
			mEditText.setEnabled(true);
		}
			
		// The keyboard request is posted 100 ms ahead rather than made directly, so it runs after
		// the state change above.
		mHandler.sendEmptyMessageDelayed(EVENT_START_IME, 100);
		
	}

	public void displayTime() {
		// For example, mSec = 75 shows "01:15" and leaves mSec at 76.
		int min = mSec / 60;
		int sec = mSec % 60;
		mSec++;
		
		mTextViewTime.setText(String.format("%02d:%02d", min, sec));
	}

	public void compareString() {
		String editString = mEditText.getText().toString();
		String sampleString = mTextViewSample.getText().toString();

		// Before the first sentence arrives the sample is empty, and there is nothing to compare
		// against.
		if (null == sampleString || 0 == sampleString.length()) {
			return;
		}

		int len = 0;
		// Only the overlap of the two strings can be compared, so len is the shorter length.
		if (sampleString.length() > editString.length()){
			len = editString.length();
		}else{
			len = sampleString.length();
		}
		Util.LOGW(TAG,"length = " + len);
		
		// Length of the matching prefix between typed and sample text
		int i = 0;
		for (i = 0; i < len; i++) {
			char editChar = editString.charAt(i);
			char sampleChar = sampleString.charAt(i);
			if (editChar != sampleChar){

				break;
			}
		}
		// For example, sample "hello" and typed "helx" stop the loop at i = 3, and the first three
		// characters are colored.
		if (i > 0)
		{
			SpannableStringBuilder sps = new SpannableStringBuilder(sampleString);
			sps.setSpan(new ForegroundColorSpan(0xFFFFA500), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextViewSample.setText(sps);
		} else {
			mTextViewSample.setText(sampleString);
		}
		
		// Only an exact full match scores; the next sentence comes 100 ms later, and its handler
		// clears the field.
		if (sampleString.equals(editString)){
			addPoints(editString);
			soundPlay(mSoundPoint);
			
			mHandler.sendEmptyMessageDelayed(EVENT_NEXT_SENTENCE, 100);
		}
	}

	public String getMessage() {
		Random rand = new Random();
		// nextInt throws IllegalArgumentException if the array is empty.
		int index = rand.nextInt(messages.length);

		Util.LOGI(TAG,"messages[index] = " + messages[index] + ", index = " + index);
		return messages[index];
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
		// Passing null removes every pending message, which ends the tick chain and any queued
		// sentence or keyboard request.
		mHandler.removeCallbacksAndMessages(null);
		// Dismissing here keeps a dialog from outliving the activity's window; without its
		// listener, the dismissal starts no play on the destroyed activity.
		if (mInfoDialog != null) {
			mInfoDialog.setOnDismissListener(null);
			mInfoDialog.dismiss();
			mInfoDialog = null;
		}
		super.onDestroy();
	}

	public void soundPlay(int soundId)
	{
		// The setting is read anew on each call, so toggling the sound button takes effect on the
		// next sound.
		GameData gameData = new GameData(mContext);
		if (gameData.getSoundOnOff()) {
			mSoundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	public void addPoints(String text)
	{
		// Ten points per character: "hello" adds 50.
		mPoint += text.length()*10;
		calcBats(text);
	}

	public int getPoints()
	{
		return 	mPoint;
	}
	
	public void calcBats(String message)
	{
		long current = System.currentTimeMillis();
		if( current - startTime > 0){
			int tmpBats = 0;
			for(int i = 0;i < message.length();i++)
			{
				// Split a Hangul syllable into initial (cho), medial (jung) and final (jong) jamo indices
				int unicode = message.charAt(i) - 0xAC00;
				// Worked case: '가' (U+AC00) gives 0, hence jong 0 and 2 strokes; '각' (U+AC01)
				// gives 1, hence jong 1, jung 0, cho 0 and 3 strokes.
				int jong = unicode % 28;
				int jung = ((unicode-jong)/28) % 21;
				int cho = (((unicode-jong)/28)-jung)/21;

				Util.LOGW(TAG,"cho = " + cho +",jung = " + jung + ",jong = " + jong);
				// For characters below the Hangul block, such as ASCII letters and spaces, cho
				// comes out negative and counts as one keystroke; a syllable with a final
				// consonant counts 3, without one 2.
				if (cho < 0)
					tmpBats++;
				else if( jong > 0)
					tmpBats += 3;
				else
					tmpBats += 2;
			}
			mTotalBats += tmpBats;
			// Example: 90 total strokes at mSec = 45 gives 90 * (60 / 45) = 120 per minute.
			mBats = (int) (mTotalBats * (60/(float)mSec));
		}
		mTextPoints.setText("" + getPoints());
		mTextBats.setText("" + getBats());
		
	}
	
	public void calcBats()
	{
		// Recomputes the rate against the growing mSec without adding strokes, so the rate falls
		// while the user is idle.
		if( mSec > 0)
			mBats = (int) (mTotalBats * (60/(float)mSec));
		mTextPoints.setText("" + getPoints());
		mTextBats.setText("" + getBats());
		
	}
	
	public int getBats()
	{
		return mBats;
	}
}
