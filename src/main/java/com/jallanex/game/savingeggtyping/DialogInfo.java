package com.jallanex.game.savingeggtyping;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A message with OK (type 0), or with OK and Cancel (type 1); each button runs its listener.
 */
public class DialogInfo extends Dialog {

	public DialogInfo(Context context, int messageId, int type,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		((TextView) findViewById(R.id.dialog_message)).setText(messageId);
		findViewById(R.id.dialog_ok).setOnClickListener(okListener);
		View cancel = findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(cancelListener);
		cancel.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}
}
