/*
 * Dismisses activity.progressDialog if present and clears the field, so a later run finds null and
 * skips the dismiss; it then hints a garbage collection.
 */
package com.solsatra.igp;

/** Dismisses the current progress dialog. */
class ProgressDismissTask implements Runnable
{
	ProgressDismissTask (IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	public void run ()
	{
		try
		{
			if (activity.progressDialog != null) activity.progressDialog.dismiss ();
			activity.progressDialog = null;
			System.gc ();
		}
		catch (Exception e)
		{
		}
	}

	final IGPFreemiumActivity activity;
}
