// Stand-in for the outside wrapper library's Utils, which no registry serves: the package info is
// left as it is, and exit ends the process.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public class Utils {
	public static void filterPackageInfo(PackageInfo info) {
	}

	public static void exit(int status) {
		System.exit(status);
	}
}
