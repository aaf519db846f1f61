/*
 * Contract for each loadable plugin: init with the activity and layout, then lifecycle callbacks;
 * onActivityResult returns true to claim a result.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public interface Plugin {
	void init(Activity activity, ViewGroup layout);
	
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	
	void onPause();

	void onPostPause();
	
	void onResume();
	
	void onPostResume();
}
