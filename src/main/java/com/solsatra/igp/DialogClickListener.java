/*
 * Routes a press of the error dialog's button to activity.onDialogClosed, the same handler used on
 * cancel.
 */
package com.solsatra.igp;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
	DialogClickListener (ErrorDialogTask task)
	{
		this.task = task;
	}

	public void onClick (DialogInterface di, int id)
	{
		task.owner.activity.onDialogClosed ();
	}

	final ErrorDialogTask task;
}
