/*
 * Static helpers for the auto-update flow. They start version checks and updates on background
 * threads, and store the download link, size and update status in the AUTOUPDATE preferences,
 * keyed by installed version. They also gather connectivity and SIM details. getContext returns
 * null until setContext runs, while getActivity falls back to SUtils on first use. lastCheckTime
 * limits version checks to one start every 20 seconds.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.buongiorno.sharedatalib.R;
import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AutoUpdate {
	public static int gameLaunches;
	static boolean networkRoaming;
	static int lastError = -6;
	static String statusMessage = "";
	public static boolean downloading = false;
	public static boolean wifiOnly = false;
	/**
	 * Holds when the last version check thread started; 0 means none yet, so the first check
	 * always runs.
	 */
	private static long lastCheckTime = 0;
	
	private static Context context = null;
	private static Activity activity = null;

	static String networkOperator = null;
	static String networkOperatorName = null;
	static String simOperator = null;
	static String simOperatorName = null;
	static String networkCountryIso = null;
	static String simCountryIso = null;

	public static boolean versionCheckFinished = false;

	/**
	 * Seeds UtilsWrapper's context from the static one only when it is unset; if setContext has
	 * not run, null is passed.
	 */
	public AutoUpdate() {
		if(UtilsWrapper.getContext() == null)
		{
			UtilsWrapper.setContext(AutoUpdate.context);
		}
	}

	public static void Init() {

	}

	/**
	 * Returns at once; the update runs on a new thread.
	 */
	public static void StartUpdateGame(String gameUrlPath) {
		log("StartUpdateGame IS CALLED, gameUrlPath = " + gameUrlPath);
		new Thread(new StartUpdateTask(gameUrlPath)).start();
	}

	/**
	 * Only the presence of the IS_DEMO extra counts; its value is ignored.
	 */
	public static boolean isDemoGame() {
		return (getActivity().getIntent().hasExtra("IS_DEMO"));
	}


	/**
	 * On some devices the AutoUpdate download dialog title is shown in a very big font;
	 * this sets the title text size used by the dialog.
	 */
	public static void setDownloadDialogTitleFontSize(float textSize){
		AutoUpdateConfigs.titleTextSize = textSize;
	}
	
	/**
	 * Mapping ignores case: "cn" gives ZH and "es_latam" gives EC, and other codes pass through
	 * unchanged. The value takes effect on the next setLanguageAutoUpdate call.
	 */
	public static void SetGameLanguage(String lang) {
		log("SetGameLanguage IS CALLED, lang = " + lang);
		if (lang.equalsIgnoreCase("CN"))
			ApkInstaller.language = "ZH";
		else if (lang.equalsIgnoreCase("ES_LATAM"))
			ApkInstaller.language = "EC";
		else
			ApkInstaller.language = lang;
	}

	public static boolean isDownloading() {
		return downloading;
	}

	
	/**
	 * Checks for an update using the URL-UPDATE application property.
	 * */
	public static void CheckVersionUpdateStatus() {

		CheckVersionUpdateStatus(UtilsWrapper.getAppProperty("URL-UPDATE"));
	}
	
	public static void CheckVersionUpdateStatus(String gameUrlPath) {
		log("CheckVersionUpdateStatus IS CALLED, gameUrlPath = " + gameUrlPath);

		String appName = getDownloadFileName();
		log("appName: " + appName);

		// Uses the location reported as sdCard, or a fixed path otherwise. The folder is
		// reassigned here on every call, so the suffix below is added only once.
		final Map<String, File> externalLocations = ExternalStorage
				.getAllStorageLocations();
		File externalCard = externalLocations
				.get("sdCard");
		if (externalCard != null) {
			ApkInstallerConfigs.downloadFolder = externalCard.getPath();
		} else {
			ApkInstallerConfigs.downloadFolder = "/storage/sdcard0";
		}

		// Example: a card at /storage/sdcard0 and package com.example.game give
		// /storage/sdcard0/Android/data/com.example.game/files/download/.
		ApkInstallerConfigs.downloadFolder += "/Android/data/"
				+ SUtils.getApplicationContext().getPackageName()
				+ "/files/download/";

		log("SD externalCard Path: " + ApkInstallerConfigs.downloadFolder);

		final File file = new File(ApkInstallerConfigs.downloadFolder + appName);
		log("file_path: " + ApkInstallerConfigs.downloadFolder + appName);

		// A leftover download is deleted on every call, even when the time limit below skips the
		// check.
		if (file.exists()) {
			log("file_path: file.exists()");
			file.delete();
		}

		gameLaunches = UtilsWrapper.getPreferenceInt(
				"PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		// Example: with lastCheckTime at 0 the first call always starts the check; a second call
		// 5000 ms later is skipped, and one 20000 ms later runs again.
		if ((System.currentTimeMillis() - lastCheckTime) >= 20000) {
			lastCheckTime = System.currentTimeMillis();
			new Thread(new CheckVersionTask(gameUrlPath)).start();
		}

	}

	/**
	 * The name the download is saved under. Example: "My Game!" becomes "MyGame!", then
	 * "MyGame_", then "MyGame_.apk", and finally "MyGame_.bin".
	 */
	static String getDownloadFileName() {
		String appName = getActivity().getString(R.string.app_name);
		// Spaces are removed before the character filter, so they disappear instead of becoming
		// underscores; letters, digits, dots and hyphens are kept.
		appName = appName.replaceAll(" ", "");
		appName = appName.replaceAll("[^a-zA-Z0-9.-]", "_");
		appName = appName + ".apk";
		// The pattern is a regular expression, so its dot matches any character before "apk".
		appName = appName.replaceAll(".apk", ".bin");
		return appName;
	}

	/**
	 * Returns whether the version update check has finished.
	 */
	public static boolean GetCheckVersionUpdateStatus() {
		log("GetCheckVersionUpdateStatus IS CALLED, isCheckVersionUpdateStatusFinished = " + versionCheckFinished);
		return versionCheckFinished;
	}

	/**
	 * Clears the finished flag of the version update check.
	 */
	public static void ResetCheckVersionUpdateStatus() {
		log("ResetCheckVersionUpdateStatus IS CALLED");
		versionCheckFinished = false;
	}

	/**
	 * 
	 * Check if WIFI is connected
	 * 
	 * @return - true if WIFI is connected, false otherwise
	 */
	public static boolean IsConnectedWifi() {

		// Any exception, including a missing context, gives false, and so does having no active
		// network.
		boolean res = false;
		try {
			final ConnectivityManager conMgr = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				if (netInfo != null) {
					res = netInfo.isConnected()
							&& netInfo.getType() == ConnectivityManager.TYPE_WIFI;
				}
			}
		} catch (Exception ex) {
		}
		return res;
	}

	public static void setContext(Context context) {
		AutoUpdate.context = context;
	}

	public static Context getContext() {
		return AutoUpdate.context;
	}


	/**
	 * Exceptions are logged with their stack trace; other objects are logged through toString.
	 */
	public static void log(Object o) {
		if (o == null) {
			Log.d("AUTO UPDATE", "can't Log.d o, is null");
		} else if (o instanceof Exception) {
			Log.d("AUTO UPDATE", o.toString(), (Exception) o);
		} else {
			Log.d("AUTO UPDATE", o.toString());
		}
		
	}

	/**
	 * Joins lines with no separator, so line breaks are lost. A null stream gives an empty string.
	 * On a read error the error is printed and the text read so far is returned, and the stream is
	 * closed in every case.
	 */
	static String convertStreamToString(InputStream inputStream)
			throws IOException {
		String string = "";
		if (inputStream != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				inputStream.close();
			}
			string = sb.toString();
		}
		return string;
	}

	/**
	 * Null, empty, whitespace-only and the literal text "null" all count as invalid.
	 */
	static boolean isInfoInvalid(String obj2Check) {
		return obj2Check == null
				|| obj2Check.length() == 0
				|| obj2Check.equals("null")
				|| obj2Check.trim().length() == 0;
	}

	/**
	 * The key carries the installed version, so a link saved under one version is not read after
	 * the version changes.
	 */
	public static void saveDownloadLink(String downloadLink) {
		String version = SUtils.getVersionInstalled();
		
		log("saveDownloadLink IS CALLED, version is installed= " + version + " downloadLink = " + downloadLink);
		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_LINK" + version,
				downloadLink, "AUTOUPDATE");
	}

	public static String LoadDownloadLink() {
		log("LoadDownloadLink IS CALLED");
		String version = SUtils.getVersionInstalled();
		String downloadLink = UtilsWrapper.getPreferenceString(
				"PREFERENCE_DOWNLOAD_LINK" + version, null, "AUTOUPDATE");
		// A missing link is returned as an empty string, never null.
		if (downloadLink == null)
			downloadLink = "";
		log("LoadDownloadLink, version= " + version + " downloadLink = " + downloadLink);
		return downloadLink;
	}

	/**
	 * Sends a POST with 15 second connect and read timeouts only to read the content length. The
	 * length stays -1 when the server omits it or the request throws an IOException, and -1 is
	 * still stored, replacing any earlier size.
	 */
	public static void saveDownloadSize(String downloadLink) {

		int total = -1;
		try {
			URL url = new URL(downloadLink);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.connect();
			total = conn.getContentLength();
			conn.disconnect();
		} catch (IOException e) {
			log("saveDownloadSize : Could not access the download link "
					+ downloadLink);
		}

		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_SIZE", total,
				"AUTOUPDATE");
	}

	/**
	 * Gives 0 when no size was ever saved, and -1 after a failed size request.
	 */
	public static int loadDownloadSize() {
		return UtilsWrapper.getPreferenceInt("PREFERENCE_DOWNLOAD_SIZE", 0,
				"AUTOUPDATE");

	}

	/**
	 * Saves the update status for the installed version; negative values are
	 * stored as 0.
	 * 
	 * @param updateStatus
	 * 
	 */
	public static void setStatusUpdate(int updateStatus) {
		log("setStatusUpdate IS CALLED,  updateStatus = " + updateStatus);

		// Stored under the same per-version key that SetStatus writes and GetStatus reads.
		String version = SUtils.getVersionInstalled();

		if (updateStatus < 0)
			updateStatus = 0;

		UtilsWrapper.setPreference("PREFERENCE_UPATE_STATUS_" + version,
				updateStatus, "AUTOUPDATE");
	}

	/**
	 * Unlike setStatusUpdate, it stores negative values as given, and it first sets UtilsWrapper's
	 * context if that is missing.
	 */
	public static void SetStatus(int status) {

		log("SetStatus IS CALLED, updateStatus = " + status);
		if(UtilsWrapper.getContext() == null)
		{
			UtilsWrapper.setContext(SUtils.getApplicationContext());
		}
		UtilsWrapper.setPreference(
				"PREFERENCE_UPATE_STATUS_" + SUtils.getVersionInstalled(),
				status, "AUTOUPDATE");
	}

	/**
	 * Returns the saved update status for the installed version.
	 * 
	 * @return the update status
	 * 
	 **/
	public static int GetStatus() {
		// Both branches below overwrite this initial value.
		int status = 3;
		String version = SUtils.getVersionInstalled();

		log("GetStatus IS CALLED");

		int forceToUpdate = UtilsWrapper
				.getPreferenceInt("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_"
						+ version, 0, "AUTOUPDATE");
		// A force-update flag of 3 for this version overrides the stored status.
		if (forceToUpdate == 3) {
			status = 3;
		} else {

			status = UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_"
					+ version, 0,
					"AUTOUPDATE");

			int gameLaunches = UtilsWrapper.getPreferenceInt(
					"PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
			log("GetStatus, status = " + status + " version= " + version
					+ " counter= " + gameLaunches);

			// only for AutoUpdate enabled
			if (AutoUpdateConfigs.autoUpdateEnabled && status == 1) {
				// Example: with auto-update enabled, a stored status of 1 stays 1 only while the
				// launch counter is 0; with 2 launches it becomes 0. Other statuses are returned
				// unchanged.
				if (gameLaunches == 0)
					status = 1;
				else
					status = 0;
			}
		}
		return status;
	}

	public static void setActivity(Activity activity) {
		AutoUpdate.activity = activity;
	}

	/**
	 * Caches SUtils' activity on first use; after that the cached one is returned, even if SUtils
	 * later holds a different one.
	 */
	public static Activity getActivity() {
		Activity activityres = null;
		if (AutoUpdate.activity != null) {
			activityres = AutoUpdate.activity;
		} else {
			AutoUpdate.activity = SUtils.getActivity();
			activityres = AutoUpdate.activity;
		}

		return activityres;
	}

	/**
	 * Each operator string is fetched only while it is null, and is replaced by the SIM state
	 * label when blank. The country codes are kept as returned, and roaming is refreshed on every
	 * call.
	 */
	public static void InitDeviceValues() {
		TelephonyManager tMgr = (TelephonyManager) UtilsWrapper.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String def = "";

		// Only absent, PIN-locked and PUK-locked SIMs get their own label; every other state,
		// including a ready SIM, gives SIM_ERROR_UNKNOWN.
		switch (tMgr.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			def = "SIM_ABSENT";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			def = "SIM_PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			def = "SIM_PUK_REQUIRED";
			break;
		default:
			def = "SIM_ERROR_UNKNOWN";
		}

		if (networkOperator == null)
			networkOperator = tMgr.getNetworkOperator();
		if (networkOperator.trim().length() == 0)
			networkOperator = def;
		if (networkOperatorName == null)
			networkOperatorName = tMgr.getNetworkOperatorName();
		if (networkOperatorName.trim().length() == 0)
			networkOperatorName = def;
		if (simOperator == null)
			simOperator = tMgr.getSimOperator();
		if (simOperator.trim().length() == 0)
			simOperator = def;
		if (simOperatorName == null)
			simOperatorName = tMgr.getSimOperatorName();
		if (simOperatorName.trim().length() == 0)
			simOperatorName = def;
		if (networkCountryIso == null)
			networkCountryIso = tMgr.getNetworkCountryIso();
		if (simCountryIso == null)
			simCountryIso = tMgr.getSimCountryIso();
		networkRoaming = tMgr.isNetworkRoaming();
	}

}
