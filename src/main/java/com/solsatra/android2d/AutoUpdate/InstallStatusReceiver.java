/*
 * Receiver for PackageInstaller session results. It reads EXTRA_STATUS, treats a missing status as
 * STATUS_FAILURE, and either starts the intent the system supplies or logs the status with its
 * message.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * Gets the status of the installer session that DownloadApkTask commits. When the system needs the
 * user to confirm the install, it starts the system's confirmation screen; any other status is
 * logged.
 */
public class InstallStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
			context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			AutoUpdate.log("Install status " + status + " " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
		}
	}
}
