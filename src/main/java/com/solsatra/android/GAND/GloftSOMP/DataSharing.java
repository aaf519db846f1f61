/*
 * Stores and reads string values by key through UtilsWrapper, in the preference file named by
 * PREFERENCE_NAME, so they stay apart from the game's other preferences.
 */
package com.solsatra.android.GAND.GloftSOMP;

/**
 * Values shared under fixed keys, kept in a preference file of their own.
 */
public class DataSharing {
	static final String PREFERENCE_NAME = "DataSharing";

	/**
	 * Returns "" when nothing is stored, never null.
	 */
	public static String getSharedValue(String key) {
		return UtilsWrapper.getPreferenceString(key, "", PREFERENCE_NAME);
	}

	public static void setSharedValue(String key, String value) {
		UtilsWrapper.setPreference(key, value, PREFERENCE_NAME);
	}
}
