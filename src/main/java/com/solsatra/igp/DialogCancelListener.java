/*
 * Routes a cancelled error dialog, for example by the back key, to activity.onDialogClosed.
 */
package com.solsatra.igp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
	DialogCancelListener (ErrorDialogTask task)
	{
		this.task = task;
	}

	public void onCancel (DialogInterface dialog)
	{
		task.owner.activity.onDialogClosed ();
	}

	final ErrorDialogTask task;
}
