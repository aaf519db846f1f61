/*
 * Closes the exit confirmation on back, but only once backPressDelay ms have passed since the
 * press that opened it. The first such event just clears backPressed, and the next one cancels.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
	final DownloadingDialog dialog;
	
	BackKeyListener( DownloadingDialog d )
	{
		dialog = d;
	}


	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			long etime = System.currentTimeMillis();
			
			if ((etime-DownloadingDialog.backPressTime) >= DownloadingDialog.backPressDelay)
			{

				if (!DownloadingDialog.backPressed)
				{
					ApkInstaller.forceUpdate = !ApkInstaller.forceUpdate;
					DownloadingDialog.exitDialogShown = false;
					
					// The parameter shadows the field, so this cancels the confirmation dialog,
					// not the downloading one.
					dialog.cancel();									
				}
				else DownloadingDialog.backPressed = false;
			}
		}

		return false;
	}
}
