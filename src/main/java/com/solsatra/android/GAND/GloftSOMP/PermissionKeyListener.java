/*
 * Inherits RedirectKeyListener unchanged, so the two differ in type only.
 */
package com.solsatra.android.GAND.GloftSOMP;

/**
 * The explanation dialog's keys, handled as the settings dialog's are.
 */
class PermissionKeyListener extends RedirectKeyListener {
	PermissionKeyListener(GamePermission activity, String text) {
		super(activity, text);
	}
}
