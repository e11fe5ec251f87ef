package com.jallanex.game.savingeggtyping.gamedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.Util;
import com.jallanex.game.savingeggtyping.display.SavingEggSurfaceView;
import com.jallanex.game.savingeggtyping.provider.GameData;
import com.jallanex.game.savingeggtyping.provider.ManOfHonor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The falling-egg game: eggs carrying words fall down the frame, and typing an egg's word saves
 * it. The renderer calls initialize, draw and updateData on the GL thread while matchString and
 * the buttons come on the UI thread, so everything both touch is guarded by mEggs, and view
 * changes, sounds and the listener are posted to the UI thread.
 */
public class GameManager {
	private static final String TAG = "eggtyping:GameManager";

	public interface OnGameOverListener {
		public void onGameOver(int points);
	}

	private static final int MAX_CRASH = 3;
	private static final int TEXTURE_SIZE = 128;

	public volatile boolean isGameRunning = false;
	// True from start() until the third crash ends the game.
	public volatile boolean mCrashRemain = false;

	private GameData mData;
	private int mDropType;
	private String[] mWords;
	private TextView mTextPoints;
	private TextView mTextBats;
	private OnGameOverListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Random mRandom = new Random();

	private SoundPool mSoundPool;
	private int mSoundBoom;
	private int mSoundEnding;
	private int mSoundPoint;

	private static class Egg {
		String word;
		float x;
		float y;
		int[] texture = new int[1];
		boolean textured = false;
	}

	private final ArrayList<Egg> mEggs = new ArrayList<Egg>();
	// Textures of eggs that left on the UI thread; the GL thread deletes them.
	private ArrayList<Integer> mDeadTextures = new ArrayList<Integer>();
	private int mWidth;
	private int mHeight;
	private float mEggWidth;
	private float mEggHeight;
	private float mSpeed;
	private int mCrash = 0;
	private int mPoint = 0;
	private int mTotalBats = 0;
	private int mBats = 0;
	private long mPlayedMillis = 0;
	private long mResumedAt = 0;

	private FloatBuffer mVertices = newFloatBuffer(new float[8]);
	// The bitmap's top row is texture row 0, and the projection puts y = 0 at the top.
	private FloatBuffer mTexCoords = newFloatBuffer(new float[] {0, 0, 0, 1, 1, 0, 1, 1});

	public GameManager(Context context, int dropType, int lang, SavingEggSurfaceView view,
			TextView points, TextView bats) {
		mData = new GameData(context);
		mDropType = dropType;
		mWords = context.getResources().getStringArray(
				lang == 1 ? R.array.egg_words_english : R.array.egg_words_korean);
		mTextPoints = points;
		mTextBats = bats;

		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundBoom = mSoundPool.load(context, R.raw.boom, 1);
		mSoundEnding = mSoundPool.load(context, R.raw.ending, 1);
		mSoundPoint = mSoundPool.load(context, R.raw.point, 1);
	}

	public void setListener(OnGameOverListener listener) {
		mListener = listener;
	}

	public void start() {
		synchronized (mEggs) {
			for (Egg egg : mEggs) {
				dropTexture(egg);
			}
			mEggs.clear();
			mCrash = 0;
			mPoint = 0;
			mTotalBats = 0;
			mBats = 0;
			mPlayedMillis = 0;
			isGameRunning = false;
			mCrashRemain = true;
			showScore();
		}
		resume();
	}

	public void pause() {
		synchronized (mEggs) {
			if (isGameRunning) {
				mPlayedMillis += SystemClock.uptimeMillis() - mResumedAt;
			}
			isGameRunning = false;
		}
	}

	/**
	 * Goes on with a started game; does nothing before start() or once the game has ended.
	 */
	public void resume() {
		synchronized (mEggs) {
			if (mCrashRemain && !isGameRunning) {
				mResumedAt = SystemClock.uptimeMillis();
				isGameRunning = true;
			}
		}
	}

	public void stop() {
		mSoundPool.release();
	}

	/**
	 * Saves the falling egg whose word is typed. Never true for "": the activity clears the edit
	 * box on a match, which calls this again with "".
	 */
	public boolean matchString(String typed) {
		if (typed.length() == 0) {
			return false;
		}
		synchronized (mEggs) {
			if (!isGameRunning) {
				return false;
			}
			for (Iterator<Egg> it = mEggs.iterator(); it.hasNext();) {
				Egg egg = it.next();
				if (egg.word.equals(typed)) {
					it.remove();
					dropTexture(egg);
					mPoint += typed.length() * 10;
					mTotalBats += strokes(typed);
					// Seconds counted as the practice's clock counts them, one ahead.
					long sec = (mPlayedMillis + SystemClock.uptimeMillis() - mResumedAt) / 1000 + 1;
					mBats = (int) (mTotalBats * (60 / (float) sec));
					showScore();
					playSound(mSoundPoint);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keystrokes as PracticeTyping.calcBats counts them: a Hangul syllable 3 with a final
	 * consonant and 2 without, a character below the Hangul block 1.
	 */
	private static int strokes(String word) {
		int total = 0;
		for (int i = 0; i < word.length(); i++) {
			int unicode = word.charAt(i) - 0xAC00;
			int jong = unicode % 28;
			int jung = ((unicode - jong) / 28) % 21;
			int cho = (((unicode - jong) / 28) - jung) / 21;
			total += (cho < 0) ? 1 : (jong > 0 ? 3 : 2);
		}
		return total;
	}

	/**
	 * Keeps the frame size and makes the textures again, since a new surface has lost them.
	 * Returns the speed: the given one when it is not 0, else one worked out from the height.
	 */
	public float initialize(GL10 gl, int width, int height, float speed) {
		synchronized (mEggs) {
			mWidth = width;
			mHeight = height;
			mEggWidth = width / 5.0f;
			mEggHeight = mEggWidth * 5 / 4;
			// An egg takes about 300 frames to fall the whole height.
			mSpeed = (speed != 0.0f) ? speed : height / 300.0f;
			mDeadTextures.clear();
			for (Egg egg : mEggs) {
				egg.textured = false;
			}
			makeTextures(gl);
			Util.LOGI(TAG, "initialize " + width + "x" + height + ", speed = " + mSpeed);
			return mSpeed;
		}
	}

	public void draw(GL10 gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		synchronized (mEggs) {
			for (Egg egg : mEggs) {
				if (!egg.textured) {
					continue;
				}
				mVertices.put(new float[] {egg.x, egg.y, egg.x, egg.y + mEggHeight,
						egg.x + mEggWidth, egg.y, egg.x + mEggWidth, egg.y + mEggHeight});
				mVertices.position(0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, egg.texture[0]);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}
		}
	}

	/**
	 * One frame of play: eggs move down, an egg that reaches the bottom crashes, and new eggs
	 * come in until dropType of them fall at once. The third crash ends the game.
	 */
	public void updateData(GL10 gl) {
		int points = -1;
		synchronized (mEggs) {
			if (isGameRunning) {
				for (Iterator<Egg> it = mEggs.iterator(); it.hasNext();) {
					Egg egg = it.next();
					egg.y += mSpeed;
					if (egg.y + mEggHeight >= mHeight) {
						it.remove();
						dropTexture(egg);
						mCrash++;
						playSound(mSoundBoom);
					}
				}
				if (mCrash >= MAX_CRASH) {
					mCrashRemain = false;
					pause();
					points = mPoint;
				} else {
					while (mEggs.size() < mDropType) {
						Egg egg = new Egg();
						egg.word = mWords[mRandom.nextInt(mWords.length)];
						egg.x = mRandom.nextFloat() * (mWidth - mEggWidth);
						mEggs.add(egg);
					}
					makeTextures(gl);
				}
			}
			for (int texture : mDeadTextures) {
				gl.glDeleteTextures(1, new int[] {texture}, 0);
			}
			mDeadTextures.clear();
		}
		if (points >= 0) {
			gameOver(points, mBats);
		}
	}

	private void gameOver(final int points, final int bats) {
		Util.LOGI(TAG, "game over, points = " + points);
		playSound(mSoundEnding);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ManOfHonor rec = new ManOfHonor();
				rec.name = mData.getUserName();
				rec.points = points;
				rec.bats = bats;
				mData.setRecord(rec);
				if (mListener != null) {
					mListener.onGameOver(points);
				}
			}
		});
	}

	private void makeTextures(GL10 gl) {
		for (Egg egg : mEggs) {
			if (egg.textured) {
				continue;
			}
			Bitmap bitmap = eggBitmap(egg.word);
			gl.glGenTextures(1, egg.texture, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, egg.texture[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			egg.textured = true;
		}
	}

	private void dropTexture(Egg egg) {
		if (egg.textured) {
			mDeadTextures.add(egg.texture[0]);
			egg.textured = false;
		}
	}

	/**
	 * A plain egg with its word; Android bitmaps hold premultiplied alpha, as the renderer's
	 * blend function expects.
	 */
	private static Bitmap eggBitmap(String word) {
		Bitmap bitmap = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFF3D6);
		canvas.drawOval(4, 0, TEXTURE_SIZE - 4, TEXTURE_SIZE, paint);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(32);
		float textWidth = paint.measureText(word);
		if (textWidth > TEXTURE_SIZE - 16) {
			paint.setTextSize(32 * (TEXTURE_SIZE - 16) / textWidth);
		}
		canvas.drawText(word, TEXTURE_SIZE / 2.0f, TEXTURE_SIZE * 0.6f, paint);
		return bitmap;
	}

	private static FloatBuffer newFloatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private void showScore() {
		final int points = mPoint;
		final int bats = mBats;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTextPoints.setText("" + points);
				mTextBats.setText("" + bats);
			}
		});
	}

	private void playSound(final int sound) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The setting is read when the sound plays, as the practice's soundPlay does.
				if (mData.getSoundOnOff()) {
					mSoundPool.play(sound, 1, 1, 0, 0, 1);
				}
			}
		});
	}
}
