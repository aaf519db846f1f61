/*
 * Checks the keyguard state in a loop on this background thread. Once input is no longer
 * restricted, it posts ResumeTask to the UI thread, because ResumeTask touches views.
 */
package com.solsatra.igp;

import android.app.KeyguardManager;
import android.content.Context;

/** Waits until the device is unlocked. */
class KeyguardWaitThread extends Thread
{
	KeyguardWaitThread (IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run ()
	{
		KeyguardManager km = (KeyguardManager)activity.getSystemService (Context.KEYGUARD_SERVICE);
		for (;;) if (!km.inKeyguardRestrictedInputMode ()) break;
		activity.runOnUiThread (new ResumeTask (this));
	}

	final IGPFreemiumActivity activity;
}
