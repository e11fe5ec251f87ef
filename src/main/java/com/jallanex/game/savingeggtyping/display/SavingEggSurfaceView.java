package com.jallanex.game.savingeggtyping.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The game frame's GL surface; SavingEggTyping gives it its renderer.
 */
public class SavingEggSurfaceView extends GLSurfaceView {

	public SavingEggSurfaceView(Context context) {
		super(context);
	}

	public SavingEggSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
