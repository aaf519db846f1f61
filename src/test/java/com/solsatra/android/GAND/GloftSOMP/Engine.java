/*
 * Returns, in log order, the messages Robolectric's ShadowLog holds under JNIBridge.TAG, so tests
 * can compare the calls that reached the engine as a list of strings.
 */
package com.solsatra.android.GAND.GloftSOMP;

import com.solsatra.android.GAND.GloftSOMP.PackageUtils.JNIBridge;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the engine stand-in has heard, from its log. */
public class Engine {
	public static List<String> log() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JNIBridge.TAG))
			messages.add(item.msg);
		return messages;
	}
}
