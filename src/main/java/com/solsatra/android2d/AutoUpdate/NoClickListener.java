/*
 * No on the exit confirmation flips forceUpdate back, clears exitDialogShown and cancels only the
 * confirmation, so the download continues.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener {
	final DownloadingDialog dialog;
	
	NoClickListener( DownloadingDialog d )
	{
		dialog = d;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {

		ApkInstaller.forceUpdate = !ApkInstaller.forceUpdate;
		DownloadingDialog.exitDialogShown = false;
		
		arg0.cancel();		
	}
}
