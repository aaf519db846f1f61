/*
 * Static holder for the game activity, set through AndroidUtils.SetActivityRef, with helpers that
 * read through it. Until the activity is set, getApplicationContext returns null and so does
 * getVersionInstalled. getOverriddenSetting reads a plain key=value text file line by line.
 */
package com.solsatra.android.GAND.GloftSOMP.GLUtils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Hands out the game activity kept by AndroidUtils.SetActivityRef, its application context and
 * version, and the QA settings file's overrides.
 */
public class SUtils {
	private static Activity activity = null;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return activity == null ? null : activity.getApplicationContext();
	}

	/**
	 * The installed package's versionName, or null when it cannot be read.
	 */
	public static String getVersionInstalled() {
		try {
			// Before setActivity the context is null, so the next line throws
			// NullPointerException, which the catch turns into null.
			Context context = getApplicationContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The file holds one KEY=VALUE a line. Returns the value of the first line with the key, or
	 * null when the file or the key is missing.
	 */
	public static String getOverriddenSetting(String file, String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The line is split at the first '=', so a value may contain '='. i > 0 skips
				// lines that have no '=' or start with one. Both sides are trimmed, so
				// "LANGUAGE_WITH_VOLUME = 1" gives "1".
				int i = line.indexOf('=');
				if (i > 0 && line.substring(0, i).trim().equals(key))
					return line.substring(i + 1).trim();
			}
		} catch (Exception e) {
		}
		// A missing or unreadable file falls into the empty catch and ends here, the same as an
		// absent key.
		return null;
	}
}
