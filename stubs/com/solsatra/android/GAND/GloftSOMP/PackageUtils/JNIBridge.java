// Stand-in for the game's native engine, which is not part of this source: each call is logged
// with its arguments under the tag JNIBridge, nothing more.
package com.solsatra.android.GAND.GloftSOMP.PackageUtils;

import android.util.Log;

public class JNIBridge {
	public static final String TAG = "JNIBridge";

	public static void NativeKeyAction(int keyCode, boolean down) {
		Log.i(TAG, "NativeKeyAction " + keyCode + " " + down);
	}

	public static void NativeVolumeAction(boolean up) {
		Log.i(TAG, "NativeVolumeAction " + up);
	}

	public static void NativeOnTouch(int action, float x, float y, int pointerId) {
		Log.i(TAG, "NativeOnTouch " + action + " " + x + " " + y + " " + pointerId);
	}

	public static void NativeOnPause() {
		Log.i(TAG, "NativeOnPause");
	}

	public static void NativeOnResume() {
		Log.i(TAG, "NativeOnResume");
	}
}
