/*
 * Static entry points: SetActivityRef stores the activity in SUtils, onPause and onResume call
 * JNIBridge's native hooks, and the four pre- and post-native hooks do nothing.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils;

import android.app.Activity;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;

/**
 * Keeps the game activity for SUtils and tells the engine when the game pauses and resumes.
 */
public class AndroidUtils {
	public static void SetActivityRef(Activity activity) {
		SUtils.setActivity(activity);
	}

	public static void onPause() {
		JNIBridge.NativeOnPause();
	}

	public static void onResume() {
		JNIBridge.NativeOnResume();
	}

	public static void onPreNativePause() {
	}

	public static void onPostNativePause() {
	}

	public static void onPreNativeResume() {
	}

	public static void onPostNativeResume() {
	}
}
