/*
 * Reads device identifiers through UtilsWrapper and derives from them a stable id string whose
 * scheme version is reported as a fixed constant.
 */
package com.solsatra.android.GAND.GloftSOMP.GLUtils;

import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device identifiers. The HDIDFV is a name-based UUID of the Android ID and the serial, so it is
 * the same on every call on the same device.
 */
public class Device {
	public static final String HDIDFV_VERSION = "1";

	public static String getSerial() {
		return UtilsWrapper.getSerial();
	}

	public static String getHDIDFV() {
		// The Android ID and the serial are joined with a colon, so equal inputs always give the
		// same UUID.
		String name = UtilsWrapper.getAndroidId() + ":" + getSerial();
		// UUID.nameUUIDFromBytes hashes the bytes with MD5 and stamps version 3, giving the
		// 36-character dashed form.
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static String getHDIDFVVersion() {
		return HDIDFV_VERSION;
	}
}
