/*
 * Static state shared between the version check, the download thread and the download dialogs.
 */
package com.solsatra.android2d.AutoUpdate;

public class ApkInstallerConfigs {
	public static String downloadFolder = null;	// where the update is downloaded, set by the version check
	public static boolean installing = false;	// while the downloading dialog is up
	public static boolean stopDownload = false;	// set to stop a running download
}
