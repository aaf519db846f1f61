/*
 * Button handler on GamePermission's dialog that sends the user to the system's per-app screen and
 * then finishes GamePermission.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's page in the system settings, where the permissions denied for good can be
 * allowed, and closes the permission screen.
 */
class OpenSettingsListener implements DialogInterface.OnClickListener {
	final GamePermission activity;

	OpenSettingsListener(GamePermission activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Uri.fromParts builds package:<this package name>, which is the form
		// ACTION_APPLICATION_DETAILS_SETTINGS needs to pick the app.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
		activity.finish();
	}
}
