/*
 * Builds a new map of named storage roots on each call, so a caller may change it. It holds a
 * single entry.
 */
package com.solsatra.android2d.AutoUpdate;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage {
	/**
	 * The storage locations by name; "sdCard" is the external storage directory.
	 */
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> locations = new HashMap<String, File>();
		locations.put("sdCard", Environment.getExternalStorageDirectory());
		return locations;
	}
}
