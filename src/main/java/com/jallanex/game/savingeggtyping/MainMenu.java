package com.jallanex.game.savingeggtyping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.jallanex.game.savingeggtyping.challenge.ChallengeTyping;
import com.jallanex.game.savingeggtyping.display.SavingEggTyping;
import com.jallanex.game.savingeggtyping.practice.PracticeTyping;
import com.jallanex.game.savingeggtyping.provider.GameData;

/**
 * The start: opens the falling-egg game, the practice and the challenge.
 */
public class MainMenu extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		findViewById(R.id.btn_game).setOnClickListener(this);
		findViewById(R.id.btn_practice).setOnClickListener(this);
		findViewById(R.id.btn_challenge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = ChallengeTyping.class;
		if (v.getId() == R.id.btn_game) {
			// The game frame takes its height from GameData; half the display leaves room for
			// the score bar, the edit box and the keyboard.
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			new GameData(this).setHeight(size.y / 2);
			screen = SavingEggTyping.class;
		} else if (v.getId() == R.id.btn_practice) {
			screen = PracticeTyping.class;
		}
		startActivity(new Intent(this, screen));
	}
}
