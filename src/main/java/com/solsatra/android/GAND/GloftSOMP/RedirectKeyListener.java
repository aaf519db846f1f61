/*
 * Dialog key listener that swallows Back and shows a short toast with the given text on
 * GamePermission.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Back cannot leave the permission dialogs: it shows the given text and is consumed. Other keys
 * are left alone.
 */
class RedirectKeyListener implements DialogInterface.OnKeyListener {
	final GamePermission activity;
	final String text;

	RedirectKeyListener(GamePermission activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false hands every other key to the dialog's normal handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		// Both the down and the up of Back are consumed, but the toast shows only on up, so one
		// press gives one toast.
		if (event.getAction() == KeyEvent.ACTION_UP)
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		return true;
	}
}
