/*
 * Owns one plugin dispatcher and passes the activity's attach, result and lifecycle calls to it,
 * wrapping pause and resume in a fixed sequence of AndroidUtils hooks.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.Core;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftSOMP.PackageUtils.AndroidUtils;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.PluginDispatcher;

public class PluginHost {
	private PluginDispatcher dispatcher = null;

	public PluginHost() {
		this.dispatcher = new PluginDispatcher();
	}

	public void attach(Activity activity, ViewGroup layout) {
		// The activity reference is stored before any plugin's init runs.
		AndroidUtils.SetActivityRef(activity);
		this.dispatcher.initPlugins(activity, layout);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.dispatcher.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order is pre-pause hook, plugin pause, AndroidUtils pause, plugin post-pause, then
	 * post-pause hook; onResume follows the same pattern.
	 */
	public void onPause() {
		AndroidUtils.onPreNativePause();
		this.dispatcher.onPause();
		AndroidUtils.onPause();
		this.dispatcher.onPostPause();
		AndroidUtils.onPostNativePause();
	}

	public void onResume() {
		AndroidUtils.onPreNativeResume();
		this.dispatcher.onResume();
		AndroidUtils.onResume();
		this.dispatcher.onPostResume();
		AndroidUtils.onPostNativeResume();
	}
}
