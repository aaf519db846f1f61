/*
 * Yes on the confirmation marks the install cancelled, stops the download and clears forceUpdate.
 * It then dismisses the downloading dialog, which also fires its dismiss listener, and clears
 * exitDialogShown.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class YesClickListener implements DialogInterface.OnClickListener {
	final DownloadingDialog dialog;
	
	YesClickListener( DownloadingDialog d )
	{
		dialog = d;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		
		ApkInstaller.cancelled = true;
		ApkInstallerConfigs.stopDownload = true;
		ApkInstaller.forceUpdate = false;
		
		dialog.dialogInstance.dismiss();
		dialog.dialogInstance = null;
		DownloadingDialog.exitDialogShown = false;
	}
}
