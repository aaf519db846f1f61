/*
 * Plug-in whose only work is in onActivityResult; every other call is empty.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.Plugin;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

/**
 * Takes the permission screen's result and refreshes UtilsWrapper's permission flags from it.
 */
public class PermissionPlugin implements Plugin {
	/**
	 * The request code UtilsWrapper.checkAndRequestPermission starts GamePermission with.
	 */
	public static final int REQUEST_CODE = 60;

	public void init(Activity activity, ViewGroup layout) {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// For other codes it returns false, which leaves the result to the other plug-ins. For 60
		// it refreshes the flags and returns true, and the tests expect later plug-ins never to
		// see that code.
		if (requestCode != REQUEST_CODE)
			return false;
		UtilsWrapper.updateStatusListPermission();
		return true;
	}

	public void onPause() {
	}

	public void onPostPause() {
	}

	public void onResume() {
	}

	public void onPostResume() {
	}
}
