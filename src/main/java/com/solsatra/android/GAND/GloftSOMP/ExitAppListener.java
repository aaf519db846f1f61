/*
 * Button handler that finishes GamePermission first, then the game activity held by UtilsWrapper.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the permission screen and the game.
 */
class ExitAppListener implements DialogInterface.OnClickListener {
	final GamePermission activity;

	ExitAppListener(GamePermission activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		// This is null when no game activity is held, and then only the permission screen closes.
		Activity game = UtilsWrapper.getActivity();
		if (game != null)
			game.finish();
	}
}
