/*
 * Button handler on GamePermission's dialog that starts a new system request for
 * GamePermission.requiredPermissions with request code 0, so the answer goes back to that
 * activity.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.content.DialogInterface;

/**
 * Asks the system again for the permissions the game still needs.
 */
class ContinueRequestListener implements DialogInterface.OnClickListener {
	final GamePermission activity;

	ContinueRequestListener(GamePermission activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.requestPermissions(GamePermission.requiredPermissions, 0);
	}
}
