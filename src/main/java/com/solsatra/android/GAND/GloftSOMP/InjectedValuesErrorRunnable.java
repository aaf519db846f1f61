/*
 * Runnable that logs the error under the tag "Injector" and finishes the game activity
 * UtilsWrapper holds. When none is held, only the log line is written.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.app.Activity;
import android.util.Log;

/**
 * Posted when the build's injected values are missing: the game cannot run without them, so it
 * ends.
 */
public class InjectedValuesErrorRunnable implements Runnable {
	public void run() {
		Log.e("Injector", "Injected values are missing, closing the game");
		Activity activity = UtilsWrapper.getActivity();
		if (activity != null)
			activity.finish();
	}
}
