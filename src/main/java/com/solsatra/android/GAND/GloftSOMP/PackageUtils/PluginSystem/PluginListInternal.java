/*
 * Fully qualified names of the plugins the dispatcher loads first.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem;

public class PluginListInternal {
	/**
	 * Array order is load, init and callback order; a name whose class cannot be found is skipped
	 * at load time.
	 */
	public static String[] classNames = {
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.VirtualKeyboardPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.LogoViewPlugin",
		"com.solsatra.android.GAND.GloftSOMP.GLUtils.TrackingPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.AppDetectionPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.PermissionPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.ClipboardPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.AudioListenerPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.QALogsPlugin",
		"com.solsatra.android.GAND.GloftSOMP.PackageUtils.AdBlockerPlugin"
	};
}
