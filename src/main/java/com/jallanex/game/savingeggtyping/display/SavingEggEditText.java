/*
 * Provides an EditText that catches the back key before the input method sees it and passes it to
 * the listener given through setListener. Every other key, and the back key's release, goes on to
 * the default handling.
 */
package com.jallanex.game.savingeggtyping.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jallanex.game.savingeggtyping.Util;

public class SavingEggEditText extends EditText {
	private static final String TAG = "eggtyping:editText";
	private OnBackKeyPressedListener mListener;

	public interface OnBackKeyPressedListener {
		public void onBackKeyPressed();
	}

	public SavingEggEditText(Context context) {
		super(context);
	}

	public SavingEggEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnBackKeyPressedListener listener) {
		mListener = listener;
	}

	public SavingEggEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the press is intercepted; the release falls through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Util.LOGI(TAG, "EditText backkey");
				// setListener must be called before the first back press.
				mListener.onBackKeyPressed();
				// Returning true consumes the key, so the input method never receives the back
				// press.
				return true;
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
