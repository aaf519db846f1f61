/*
 * UI-thread runnable that copies ApkInstaller's shared percent and byte count into the downloading
 * dialog, and does nothing once the dialog is gone.
 */
package com.solsatra.android2d.AutoUpdate;

class UpdateProgressTask implements Runnable {
	final ApkInstaller installer;

	UpdateProgressTask(ApkInstaller apkInstaller) {
		installer = apkInstaller;
	}

	public void run() {
		if (installer.downloadingDialog != null) {
			// The percent runs from 0 to 100, so the maximum is set to 100 on every update.
			installer.downloadingDialog.setMaxProgress(100);
			installer.downloadingDialog.updateProgress((int) ApkInstaller.downloadProgress, ApkInstaller.downloadedBytes);
		}
	}
}
