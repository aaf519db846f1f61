/*
 * Calls activity.dismissProgress first, then stores a new spinner dialog with the given message in
 * activity.progressDialog, where ProgressDismissTask later finds it.
 */
package com.solsatra.igp;

import android.app.ProgressDialog;

/** Replaces the current progress dialog with a new one. */
class ProgressShowTask implements Runnable
{
	ProgressShowTask (IGPFreemiumActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}

	public void run ()
	{
		try
		{
			activity.dismissProgress ();
			activity.progressDialog = ProgressDialog.show (activity, null, message);
			// Cancelable, so the back key can close it.
			activity.progressDialog.setCancelable (true);
		}
		catch (Exception e)
		{
		}
	}

	final IGPFreemiumActivity activity;
	final String message;
}
