/*
 * Global switches for the update flow: title text size, the Wi-Fi-only restriction and whether
 * auto-update is on.
 */
package com.solsatra.android2d.AutoUpdate;

public class AutoUpdateConfigs {
    public static float titleTextSize = 0.f;         // the size of the game title in downloading dialog
	public static boolean wifiOnly = false;             // if autoupdate is wifi only
	public static boolean autoUpdateEnabled = false;
}
