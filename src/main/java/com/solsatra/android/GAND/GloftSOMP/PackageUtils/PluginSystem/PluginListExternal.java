/*
 * Fully qualified names of plugins loaded after the internal list, in this order.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem;

public class PluginListExternal {
	public static String[] classNames = { 
		"com.solsatra.android.GAND.GloftSOMP.AndroidLayerUtils",
		"com.solsatra.igp.InGamePromotionPlugin"
	};
}
