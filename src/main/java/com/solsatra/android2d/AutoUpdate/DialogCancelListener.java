/*
 * Clears exitDialogShown when the confirmation is cancelled, so a later back press can open a new
 * one.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final DownloadingDialog dialog;
	
	DialogCancelListener( DownloadingDialog d )
	{
		dialog = d;
	}
	
	public void onCancel(DialogInterface arg0) 
	{
		DownloadingDialog.exitDialogShown = false;										
	}
}
