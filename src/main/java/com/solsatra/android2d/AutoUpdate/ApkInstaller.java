/*
 * Runs one APK update download. The constructor applies the chosen language, queues a dialog task
 * on the UI thread and loads the localized texts. installApp then starts the download on a worker
 * thread, or queues a notify task when there is no connectivity. onInstallFinished clears the
 * installing flag and queues the closing UI tasks. Progress, texts, the cancel flag and the
 * activity are public static fields, so they are shared with the task classes and hold whatever
 * the last installer set.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftSOMP.R;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.util.Locale;

public class ApkInstaller {

	public static boolean cancelled = false;
	public static int downloadTotalBytes, downloadedBytes;
	public static long downloadProgress;
	public static String downloadingText = null;
	public static String downloadFinishText = null;
	public static String ioErrorTitle = null;
	public static String exceptionErrorText = null;
	public static String unusedText = null;
	public static String defaultText = null;
	public static String defaultTitle = null;
	public static boolean enabled = true;
	public static boolean forceUpdate = false;
	public static String language = null;
	public static String ioErrorMessage = null;

	static WebView webView = null;
	static String userAgent = null;
	
	String downloadPath = "";
	String downloadUrl = "";
	DownloadingDialog downloadingDialog = null;
	
	public static Activity activity;
	
	

	public interface InstallCallback {
		void onSuccess();

		void onFailure(String error);
	}

	/**
	 * A null activity falls back to SUtils' activity. The dialog task is queued before the strings
	 * load, and enabled is set last.
	 */
	ApkInstaller(Activity _activity, boolean _enabled) {
				
		activity = _activity;
		if (activity == null)
		{
			activity = SUtils.getActivity();
		}
		
		showDialog();
		loadLocalizedStrings();

		enabled = _enabled;
	}
	/**
	 * Does nothing while language is null. Otherwise it replaces the process default locale and
	 * the activity's resource configuration, and later getString calls then use them.
	 */
	public static void setLanguageAutoUpdate() {
		if (language != null) {
			Locale lang = new Locale(language);
			Locale.setDefault(lang);
			Configuration config = new Configuration();

			config.locale = lang;

			activity.getBaseContext().getResources().updateConfiguration(
					config, null);
		}
	}

	private void showDialog() {
		// An install is marked in progress before the dialog task is queued on the UI thread.
		ApkInstallerConfigs.installing = true;
		setLanguageAutoUpdate();
		activity.runOnUiThread(new ShowDownloadDialogTask(this));
	}

	public void installApp(String urlPath, final InstallCallback installCallback) {
		if (!UtilsWrapper.hasConnectivity()) {
			activity.runOnUiThread(new ShowNotifyDialogTask(this,
					installCallback));
		} else {
			Log.d("ApkInstaller",
					"********* ApkInstaller: InstallApp *********");
			Log.d("ApkInstaller", "********* UrlPath: " + urlPath);
			Log.d("ApkInstaller", "********* UserAgent: " + userAgent);
			// Line breaks are stripped from the URL before the download thread uses downloadUrl.
			this.downloadUrl = urlPath.replaceAll("\n", "");

			Thread thread = new Thread(new DownloadApkTask(this, installCallback));
			// Priority 7 is above the default of 5 and below the maximum of 10.
			thread.setPriority(7);
			thread.start();

		}

	}

	/**
	 * Each text comes from its string resource, and an empty result reads the same resource again.
	 * ioErrorTitle uses the same resource as ioErrorMessage.
	 */
	public void loadLocalizedStrings() {
		String string = activity.getString(R.string.string_autoupdate_error_io_exception);
		ioErrorMessage = string.equals("") ? activity.getString(R.string.string_autoupdate_error_io_exception)
				: string;
		string = activity.getString(R.string.string_autoupdate_error_io_exception);
		ioErrorTitle = string.equals("") ? activity.getString(R.string.string_autoupdate_error_io_exception)
				: string;
		string = activity.getString(R.string.string_autoupdate_error_exception);
		exceptionErrorText = string.equals("") ? activity.getString(R.string.string_autoupdate_error_exception)
				: string;
		string = activity.getString(R.string.string_autoupdate_downloading);
		downloadingText = string.equals("") ? activity.getString(R.string.string_autoupdate_downloading) : string;

		string = activity.getString(R.string.string_autoupdate_download_finish_dialog_successfull);
		downloadFinishText = string.equals("") ? activity.getString(R.string.string_autoupdate_download_finish_dialog_successfull)
				: string;

	}

	/**
	 * Dismissal is queued only when a dialog exists, and the result message is skipped while
	 * cancelled is set.
	 */
	public void onInstallFinished(InstallCallback installCallback) {
		ApkInstallerConfigs.installing = false;
		if (activity != null && downloadingDialog != null) {
			activity.runOnUiThread(new DismissDownloadDialogTask(this));
		}

		if (!cancelled) {
			activity.runOnUiThread(new ShowMessageTask(this, installCallback));
		}
	}

	
}
