/*
 * UI-thread runnable that dismisses the downloading dialog and clears the reference, so later
 * progress updates skip it.
 */
package com.solsatra.android2d.AutoUpdate;

class DismissDownloadDialogTask implements Runnable {
	final ApkInstaller installer;

	DismissDownloadDialogTask(ApkInstaller apkInstaller) {
		installer = apkInstaller;
	}

	public void run() {
		if (installer.downloadingDialog != null) {
			installer.downloadingDialog.dismiss();
			installer.downloadingDialog = null;
		}
	}
}
