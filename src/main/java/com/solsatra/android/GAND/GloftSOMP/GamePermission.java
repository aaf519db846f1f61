/*
 * Runs a permission gate for the game. It receives permission names through the launching intent,
 * asks the system for them and, when some stay denied, shows a localized dialog before it finishes
 * with RESULT_OK. checkPermissions picks a row of localized string ids and filters the incoming
 * list against per-permission levels held in UtilsWrapper. It then either requests the whole list
 * or goes straight to a dialog when a needed permission was denied before and no rationale may be
 * shown. onRequestPermissionsResult records each outcome in UtilsWrapper flags and preferences,
 * and recheckPermissions filters again to either show a dialog or finish. The static fields
 * languageIndex and requiredPermissions carry state between these steps.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Five permissions get special handling: READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE,
 * ACCESS_COARSE_LOCATION, SEND_SMS and GET_ACCOUNTS. Any other name passed in is still requested,
 * but it is never filtered into a dialog or recorded after the result.
 */
public class GamePermission extends Activity {

	public static boolean requestPending = false;

	/**
	 * Row of languageStringIds used by every dialog. It is static, so it lives across instances of
	 * this activity. checkPermissions always leaves it in the range 0 to 16, with 0 (English) as
	 * the fallback.
	 */
	public static int languageIndex = 0;
	/**
	 * Codes are compared with the uppercased language. Position i must match row i of
	 * languageStringIds. "SP" selects the row built from the _ES resources, and "ES_LATAM" is
	 * reached only from the input "EC".
	 */
	public static String languageCodes[] = { 
		"EN", "FR", "DE", "IT",
		"SP", "JP", "KR", "BR",
		"PT", "RU", "PL", "TR",
		"AR", "TH", "VI", "SC", 
		"ES_LATAM"
	};

	/**
	 * Every row holds 25 ids in one fixed column order, from 0 SETTING to 24 CANNOT_GO_BACK. The
	 * dialogs read columns 0, 1, 2, 4, 11, 12 to 16, 17 and 24 by number, so a new column must be
	 * added to every row at the same position. A new language needs a code in languageCodes and a
	 * row here at the same index.
	 */
	public static int languageStringIds[][] = {
		
		// EN
		{ R.string.GP_SETTING_EN, R.string.GP_CONTINUE_EN, R.string.GP_EXIT_EN, R.string.GP_RETRY_EN, R.string.GP_DENIED_EN, R.string.GP_DESCRIPTION_DENY_EN, 
			R.string.GP_PHONE_EN, R.string.GP_STORAGE_EN, R.string.GP_LOCATION_EN, R.string.GP_SMS_EN, R.string.GP_CONTACTS_EN, R.string.GP_DESCRIPTION_EXIT_EN, 
			R.string.GP_DENY_PHONE_EN, R.string.GP_DENY_STORAGE_EN, R.string.GP_DENY_LOCATION_EN, R.string.GP_DENY_SMS_EN, R.string.GP_DENY_CONTACTS_EN, R.string.GP_DESCRIPTION_CONTINUE_EN, 
			R.string.GP_EXPLAIN_PHONE_EN, R.string.GP_EXPLAIN_STORAGE_EN, R.string.GP_EXPLAIN_LOCATION_EN, R.string.GP_EXPLAIN_SMS_EN, R.string.GP_EXPLAIN_CONTACTS_EN, R.string.GP_DESCRIPTION_ALLOW_EN, R.string.GP_CANNOT_GO_BACK_EN },
		// FR
		{ R.string.GP_SETTING_FR, R.string.GP_CONTINUE_FR, R.string.GP_EXIT_FR, R.string.GP_RETRY_FR, R.string.GP_DENIED_FR, R.string.GP_DESCRIPTION_DENY_FR, 
			R.string.GP_PHONE_FR, R.string.GP_STORAGE_FR, R.string.GP_LOCATION_FR, R.string.GP_SMS_FR, R.string.GP_CONTACTS_FR, R.string.GP_DESCRIPTION_EXIT_FR, 
			R.string.GP_DENY_PHONE_FR, R.string.GP_DENY_STORAGE_FR, R.string.GP_DENY_LOCATION_FR, R.string.GP_DENY_SMS_FR, R.string.GP_DENY_CONTACTS_FR, R.string.GP_DESCRIPTION_CONTINUE_FR, 
			R.string.GP_EXPLAIN_PHONE_FR, R.string.GP_EXPLAIN_STORAGE_FR, R.string.GP_EXPLAIN_LOCATION_FR, R.string.GP_EXPLAIN_SMS_FR, R.string.GP_EXPLAIN_CONTACTS_FR, R.string.GP_DESCRIPTION_ALLOW_FR, R.string.GP_CANNOT_GO_BACK_FR },
		// DE
		{ R.string.GP_SETTING_DE, R.string.GP_CONTINUE_DE, R.string.GP_EXIT_DE, R.string.GP_RETRY_DE, R.string.GP_DENIED_DE, R.string.GP_DESCRIPTION_DENY_DE, 
			R.string.GP_PHONE_DE, R.string.GP_STORAGE_DE, R.string.GP_LOCATION_DE, R.string.GP_SMS_DE, R.string.GP_CONTACTS_DE, R.string.GP_DESCRIPTION_EXIT_DE, 
			R.string.GP_DENY_PHONE_DE, R.string.GP_DENY_STORAGE_DE, R.string.GP_DENY_LOCATION_DE, R.string.GP_DENY_SMS_DE, R.string.GP_DENY_CONTACTS_DE, R.string.GP_DESCRIPTION_CONTINUE_DE, 
			R.string.GP_EXPLAIN_PHONE_DE, R.string.GP_EXPLAIN_STORAGE_DE, R.string.GP_EXPLAIN_LOCATION_DE, R.string.GP_EXPLAIN_SMS_DE, R.string.GP_EXPLAIN_CONTACTS_DE, R.string.GP_DESCRIPTION_ALLOW_DE, R.string.GP_CANNOT_GO_BACK_DE },
		// IT
		{ R.string.GP_SETTING_IT, R.string.GP_CONTINUE_IT, R.string.GP_EXIT_IT, R.string.GP_RETRY_IT, R.string.GP_DENIED_IT, R.string.GP_DESCRIPTION_DENY_IT, 
			R.string.GP_PHONE_IT, R.string.GP_STORAGE_IT, R.string.GP_LOCATION_IT, R.string.GP_SMS_IT, R.string.GP_CONTACTS_IT, R.string.GP_DESCRIPTION_EXIT_IT, 
			R.string.GP_DENY_PHONE_IT, R.string.GP_DENY_STORAGE_IT, R.string.GP_DENY_LOCATION_IT, R.string.GP_DENY_SMS_IT, R.string.GP_DENY_CONTACTS_IT, R.string.GP_DESCRIPTION_CONTINUE_IT, 
			R.string.GP_EXPLAIN_PHONE_IT, R.string.GP_EXPLAIN_STORAGE_IT, R.string.GP_EXPLAIN_LOCATION_IT, R.string.GP_EXPLAIN_SMS_IT, R.string.GP_EXPLAIN_CONTACTS_IT, R.string.GP_DESCRIPTION_ALLOW_IT, R.string.GP_CANNOT_GO_BACK_IT },
		// SP
		{ R.string.GP_SETTING_ES, R.string.GP_CONTINUE_ES, R.string.GP_EXIT_ES, R.string.GP_RETRY_ES, R.string.GP_DENIED_ES, R.string.GP_DESCRIPTION_DENY_ES, 
			R.string.GP_PHONE_ES, R.string.GP_STORAGE_ES, R.string.GP_LOCATION_ES, R.string.GP_SMS_ES, R.string.GP_CONTACTS_ES, R.string.GP_DESCRIPTION_EXIT_ES, 
			R.string.GP_DENY_PHONE_ES, R.string.GP_DENY_STORAGE_ES, R.string.GP_DENY_LOCATION_ES, R.string.GP_DENY_SMS_ES, R.string.GP_DENY_CONTACTS_ES, R.string.GP_DESCRIPTION_CONTINUE_ES, 
			R.string.GP_EXPLAIN_PHONE_ES, R.string.GP_EXPLAIN_STORAGE_ES, R.string.GP_EXPLAIN_LOCATION_ES, R.string.GP_EXPLAIN_SMS_ES, R.string.GP_EXPLAIN_CONTACTS_ES, R.string.GP_DESCRIPTION_ALLOW_ES, R.string.GP_CANNOT_GO_BACK_ES },
		// JP
		{ R.string.GP_SETTING_JP, R.string.GP_CONTINUE_JP, R.string.GP_EXIT_JP, R.string.GP_RETRY_JP, R.string.GP_DENIED_JP, R.string.GP_DESCRIPTION_DENY_JP, 
			R.string.GP_PHONE_JP, R.string.GP_STORAGE_JP, R.string.GP_LOCATION_JP, R.string.GP_SMS_JP, R.string.GP_CONTACTS_JP, R.string.GP_DESCRIPTION_EXIT_JP, 
			R.string.GP_DENY_PHONE_JP, R.string.GP_DENY_STORAGE_JP, R.string.GP_DENY_LOCATION_JP, R.string.GP_DENY_SMS_JP, R.string.GP_DENY_CONTACTS_JP, R.string.GP_DESCRIPTION_CONTINUE_JP, 
			R.string.GP_EXPLAIN_PHONE_JP, R.string.GP_EXPLAIN_STORAGE_JP, R.string.GP_EXPLAIN_LOCATION_JP, R.string.GP_EXPLAIN_SMS_JP, R.string.GP_EXPLAIN_CONTACTS_JP, R.string.GP_DESCRIPTION_ALLOW_JP, R.string.GP_CANNOT_GO_BACK_JP },
		// KR
		{ R.string.GP_SETTING_KR, R.string.GP_CONTINUE_KR, R.string.GP_EXIT_KR, R.string.GP_RETRY_KR, R.string.GP_DENIED_KR, R.string.GP_DESCRIPTION_DENY_KR, 
			R.string.GP_PHONE_KR, R.string.GP_STORAGE_KR, R.string.GP_LOCATION_KR, R.string.GP_SMS_KR, R.string.GP_CONTACTS_KR, R.string.GP_DESCRIPTION_EXIT_KR, 
			R.string.GP_DENY_PHONE_KR, R.string.GP_DENY_STORAGE_KR, R.string.GP_DENY_LOCATION_KR, R.string.GP_DENY_SMS_KR, R.string.GP_DENY_CONTACTS_KR, R.string.GP_DESCRIPTION_CONTINUE_KR, 
			R.string.GP_EXPLAIN_PHONE_KR, R.string.GP_EXPLAIN_STORAGE_KR, R.string.GP_EXPLAIN_LOCATION_KR, R.string.GP_EXPLAIN_SMS_KR, R.string.GP_EXPLAIN_CONTACTS_KR, R.string.GP_DESCRIPTION_ALLOW_KR, R.string.GP_CANNOT_GO_BACK_KR },
		// BR
		{ R.string.GP_SETTING_BR, R.string.GP_CONTINUE_BR, R.string.GP_EXIT_BR, R.string.GP_RETRY_BR, R.string.GP_DENIED_BR, R.string.GP_DESCRIPTION_DENY_BR, 
			R.string.GP_PHONE_BR, R.string.GP_STORAGE_BR, R.string.GP_LOCATION_BR, R.string.GP_SMS_BR, R.string.GP_CONTACTS_BR, R.string.GP_DESCRIPTION_EXIT_BR, 
			R.string.GP_DENY_PHONE_BR, R.string.GP_DENY_STORAGE_BR, R.string.GP_DENY_LOCATION_BR, R.string.GP_DENY_SMS_BR, R.string.GP_DENY_CONTACTS_BR, R.string.GP_DESCRIPTION_CONTINUE_BR, 
			R.string.GP_EXPLAIN_PHONE_BR, R.string.GP_EXPLAIN_STORAGE_BR, R.string.GP_EXPLAIN_LOCATION_BR, R.string.GP_EXPLAIN_SMS_BR, R.string.GP_EXPLAIN_CONTACTS_BR, R.string.GP_DESCRIPTION_ALLOW_BR, R.string.GP_CANNOT_GO_BACK_BR },
		// PT
		{ R.string.GP_SETTING_PT, R.string.GP_CONTINUE_PT, R.string.GP_EXIT_PT, R.string.GP_RETRY_PT, R.string.GP_DENIED_PT, R.string.GP_DESCRIPTION_DENY_PT, 
			R.string.GP_PHONE_PT, R.string.GP_STORAGE_PT, R.string.GP_LOCATION_PT, R.string.GP_SMS_PT, R.string.GP_CONTACTS_PT, R.string.GP_DESCRIPTION_EXIT_PT, 
			R.string.GP_DENY_PHONE_PT, R.string.GP_DENY_STORAGE_PT, R.string.GP_DENY_LOCATION_PT, R.string.GP_DENY_SMS_PT, R.string.GP_DENY_CONTACTS_PT, R.string.GP_DESCRIPTION_CONTINUE_PT, 
			R.string.GP_EXPLAIN_PHONE_PT, R.string.GP_EXPLAIN_STORAGE_PT, R.string.GP_EXPLAIN_LOCATION_PT, R.string.GP_EXPLAIN_SMS_PT, R.string.GP_EXPLAIN_CONTACTS_PT, R.string.GP_DESCRIPTION_ALLOW_PT, R.string.GP_CANNOT_GO_BACK_PT },
		// RU
		{ R.string.GP_SETTING_RU, R.string.GP_CONTINUE_RU, R.string.GP_EXIT_RU, R.string.GP_RETRY_RU, R.string.GP_DENIED_RU, R.string.GP_DESCRIPTION_DENY_RU, 
			R.string.GP_PHONE_RU, R.string.GP_STORAGE_RU, R.string.GP_LOCATION_RU, R.string.GP_SMS_RU, R.string.GP_CONTACTS_RU, R.string.GP_DESCRIPTION_EXIT_RU, 
			R.string.GP_DENY_PHONE_RU, R.string.GP_DENY_STORAGE_RU, R.string.GP_DENY_LOCATION_RU, R.string.GP_DENY_SMS_RU, R.string.GP_DENY_CONTACTS_RU, R.string.GP_DESCRIPTION_CONTINUE_RU, 
			R.string.GP_EXPLAIN_PHONE_RU, R.string.GP_EXPLAIN_STORAGE_RU, R.string.GP_EXPLAIN_LOCATION_RU, R.string.GP_EXPLAIN_SMS_RU, R.string.GP_EXPLAIN_CONTACTS_RU, R.string.GP_DESCRIPTION_ALLOW_RU, R.string.GP_CANNOT_GO_BACK_RU },
		// PL
		{ R.string.GP_SETTING_PL, R.string.GP_CONTINUE_PL, R.string.GP_EXIT_PL, R.string.GP_RETRY_PL, R.string.GP_DENIED_PL, R.string.GP_DESCRIPTION_DENY_PL, 
			R.string.GP_PHONE_PL, R.string.GP_STORAGE_PL, R.string.GP_LOCATION_PL, R.string.GP_SMS_PL, R.string.GP_CONTACTS_PL, R.string.GP_DESCRIPTION_EXIT_PL, 
			R.string.GP_DENY_PHONE_PL, R.string.GP_DENY_STORAGE_PL, R.string.GP_DENY_LOCATION_PL, R.string.GP_DENY_SMS_PL, R.string.GP_DENY_CONTACTS_PL, R.string.GP_DESCRIPTION_CONTINUE_PL, 
			R.string.GP_EXPLAIN_PHONE_PL, R.string.GP_EXPLAIN_STORAGE_PL, R.string.GP_EXPLAIN_LOCATION_PL, R.string.GP_EXPLAIN_SMS_PL, R.string.GP_EXPLAIN_CONTACTS_PL, R.string.GP_DESCRIPTION_ALLOW_PL, R.string.GP_CANNOT_GO_BACK_PL },
		// TR
		{ R.string.GP_SETTING_TR, R.string.GP_CONTINUE_TR, R.string.GP_EXIT_TR, R.string.GP_RETRY_TR, R.string.GP_DENIED_TR, R.string.GP_DESCRIPTION_DENY_TR, 
			R.string.GP_PHONE_TR, R.string.GP_STORAGE_TR, R.string.GP_LOCATION_TR, R.string.GP_SMS_TR, R.string.GP_CONTACTS_TR, R.string.GP_DESCRIPTION_EXIT_TR, 
			R.string.GP_DENY_PHONE_TR, R.string.GP_DENY_STORAGE_TR, R.string.GP_DENY_LOCATION_TR, R.string.GP_DENY_SMS_TR, R.string.GP_DENY_CONTACTS_TR, R.string.GP_DESCRIPTION_CONTINUE_TR, 
			R.string.GP_EXPLAIN_PHONE_TR, R.string.GP_EXPLAIN_STORAGE_TR, R.string.GP_EXPLAIN_LOCATION_TR, R.string.GP_EXPLAIN_SMS_TR, R.string.GP_EXPLAIN_CONTACTS_TR, R.string.GP_DESCRIPTION_ALLOW_TR, R.string.GP_CANNOT_GO_BACK_TR },
		// AR
		{ R.string.GP_SETTING_AR, R.string.GP_CONTINUE_AR, R.string.GP_EXIT_AR, R.string.GP_RETRY_AR, R.string.GP_DENIED_AR, R.string.GP_DESCRIPTION_DENY_AR, 
			R.string.GP_PHONE_AR, R.string.GP_STORAGE_AR, R.string.GP_LOCATION_AR, R.string.GP_SMS_AR, R.string.GP_CONTACTS_AR, R.string.GP_DESCRIPTION_EXIT_AR, 
			R.string.GP_DENY_PHONE_AR, R.string.GP_DENY_STORAGE_AR, R.string.GP_DENY_LOCATION_AR, R.string.GP_DENY_SMS_AR, R.string.GP_DENY_CONTACTS_AR, R.string.GP_DESCRIPTION_CONTINUE_AR, 
			R.string.GP_EXPLAIN_PHONE_AR, R.string.GP_EXPLAIN_STORAGE_AR, R.string.GP_EXPLAIN_LOCATION_AR, R.string.GP_EXPLAIN_SMS_AR, R.string.GP_EXPLAIN_CONTACTS_AR, R.string.GP_DESCRIPTION_ALLOW_AR, R.string.GP_CANNOT_GO_BACK_AR },
		// TH
		{ R.string.GP_SETTING_TH, R.string.GP_CONTINUE_TH, R.string.GP_EXIT_TH, R.string.GP_RETRY_TH, R.string.GP_DENIED_TH, R.string.GP_DESCRIPTION_DENY_TH, 
			R.string.GP_PHONE_TH, R.string.GP_STORAGE_TH, R.string.GP_LOCATION_TH, R.string.GP_SMS_TH, R.string.GP_CONTACTS_TH, R.string.GP_DESCRIPTION_EXIT_TH, 
			R.string.GP_DENY_PHONE_TH, R.string.GP_DENY_STORAGE_TH, R.string.GP_DENY_LOCATION_TH, R.string.GP_DENY_SMS_TH, R.string.GP_DENY_CONTACTS_TH, R.string.GP_DESCRIPTION_CONTINUE_TH, 
			R.string.GP_EXPLAIN_PHONE_TH, R.string.GP_EXPLAIN_STORAGE_TH, R.string.GP_EXPLAIN_LOCATION_TH, R.string.GP_EXPLAIN_SMS_TH, R.string.GP_EXPLAIN_CONTACTS_TH, R.string.GP_DESCRIPTION_ALLOW_TH, R.string.GP_CANNOT_GO_BACK_TH },
		// VI
		{ R.string.GP_SETTING_VI, R.string.GP_CONTINUE_VI, R.string.GP_EXIT_VI, R.string.GP_RETRY_VI, R.string.GP_DENIED_VI, R.string.GP_DESCRIPTION_DENY_VI, 
			R.string.GP_PHONE_VI, R.string.GP_STORAGE_VI, R.string.GP_LOCATION_VI, R.string.GP_SMS_VI, R.string.GP_CONTACTS_VI, R.string.GP_DESCRIPTION_EXIT_VI, 
			R.string.GP_DENY_PHONE_VI, R.string.GP_DENY_STORAGE_VI, R.string.GP_DENY_LOCATION_VI, R.string.GP_DENY_SMS_VI, R.string.GP_DENY_CONTACTS_VI, R.string.GP_DESCRIPTION_CONTINUE_VI, 
			R.string.GP_EXPLAIN_PHONE_VI, R.string.GP_EXPLAIN_STORAGE_VI, R.string.GP_EXPLAIN_LOCATION_VI, R.string.GP_EXPLAIN_SMS_VI, R.string.GP_EXPLAIN_CONTACTS_VI, R.string.GP_DESCRIPTION_ALLOW_VI, R.string.GP_CANNOT_GO_BACK_VI },
		// SC
		{ R.string.GP_SETTING_SC, R.string.GP_CONTINUE_SC, R.string.GP_EXIT_SC, R.string.GP_RETRY_SC, R.string.GP_DENIED_SC, R.string.GP_DESCRIPTION_DENY_SC, 
			R.string.GP_PHONE_SC, R.string.GP_STORAGE_SC, R.string.GP_LOCATION_SC, R.string.GP_SMS_SC, R.string.GP_CONTACTS_SC, R.string.GP_DESCRIPTION_EXIT_SC, 
			R.string.GP_DENY_PHONE_SC, R.string.GP_DENY_STORAGE_SC, R.string.GP_DENY_LOCATION_SC, R.string.GP_DENY_SMS_SC, R.string.GP_DENY_CONTACTS_SC, R.string.GP_DESCRIPTION_CONTINUE_SC, 
			R.string.GP_EXPLAIN_PHONE_SC, R.string.GP_EXPLAIN_STORAGE_SC, R.string.GP_EXPLAIN_LOCATION_SC, R.string.GP_EXPLAIN_SMS_SC, R.string.GP_EXPLAIN_CONTACTS_SC, R.string.GP_DESCRIPTION_ALLOW_SC, R.string.GP_CANNOT_GO_BACK_SC },
		// ES_LATAM
		{ R.string.GP_SETTING_ES_LATAM, R.string.GP_CONTINUE_ES_LATAM, R.string.GP_EXIT_ES_LATAM, R.string.GP_RETRY_ES_LATAM, R.string.GP_DENIED_ES_LATAM, R.string.GP_DESCRIPTION_DENY_ES_LATAM, 
			R.string.GP_PHONE_ES_LATAM, R.string.GP_STORAGE_ES_LATAM, R.string.GP_LOCATION_ES_LATAM, R.string.GP_SMS_ES_LATAM, R.string.GP_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_EXIT_ES_LATAM, 
			R.string.GP_DENY_PHONE_ES_LATAM, R.string.GP_DENY_STORAGE_ES_LATAM, R.string.GP_DENY_LOCATION_ES_LATAM, R.string.GP_DENY_SMS_ES_LATAM, R.string.GP_DENY_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_CONTINUE_ES_LATAM, 
			R.string.GP_EXPLAIN_PHONE_ES_LATAM, R.string.GP_EXPLAIN_STORAGE_ES_LATAM, R.string.GP_EXPLAIN_LOCATION_ES_LATAM, R.string.GP_EXPLAIN_SMS_ES_LATAM, R.string.GP_EXPLAIN_CONTACTS_ES_LATAM, R.string.GP_DESCRIPTION_ALLOW_ES_LATAM, R.string.GP_CANNOT_GO_BACK_ES_LATAM },

	};

	/**
	 * Set by checkPermissions to the missing permissions whose level is at least 1, or null if
	 * there are none. showPermissionDialog and recheckPermissions filter this field rather than
	 * their own arguments.
	 */
	public static String requiredPermissions[];
	
	public static boolean unusedFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null array makes checkPermissions skip all of its work.
		String[] permissions = getIntent().getExtras().getStringArray("permission");
		checkPermissions(permissions);
		// Cleared only after checkPermissions returns, which may be while a dialog or the system
		// prompt is still on screen. UtilsWrapper.checkAndRequestPermission waits on this flag.
		UtilsWrapper.waitingForPermission = false;
	}

	public void checkPermissions(String[] permissions) {
		if (permissions != null) {
			// "EN" is also what remains if an exception is thrown before any reassignment. For
			// example, a null device language makes toUpperCase throw, and the catch leaves "EN".
			String language = "EN";
			try {
				String gameLanguage = UtilsWrapper.getPreferenceString("save_game_language", "", getPackageName());
				Log.d("Permission", "gamelanguage:" + gameLanguage);
				if (gameLanguage != null && !gameLanguage.equals("")) {
					// A saved language is only uppercased, so it must already be one of
					// languageCodes, or "EC" or "ES", to pick a row other than English.
					language = gameLanguage.toUpperCase();
				} else {
					// Device languages are mapped onto the table's codes. For example, "ko"
					// becomes "KO", then "KR", which is row 6. A code with no mapping, such as
					// "fr", stays "FR", which is row 1.
					language = UtilsWrapper.getDeviceLanguage().toUpperCase();
					if (language.equals("KO"))
						language = "KR";
					if (language.equals("JA"))
						language = "JP";
					if (language.equals("ZH"))
						language = "SC";
				}
			} catch (Exception ex) {
			}
			// These two mappings apply to both the saved and the device language: "es" becomes
			// "ES", then "SP", row 4, and "EC" becomes row 16.
			if (language.equals("EC"))
				language = "ES_LATAM";
			if (language.equals("ES"))
				language = "SP";
			// Linear search with -1 as the not-found marker. An unknown code such as "XX" ends at
			// -1 and is reset to 0, so English strings are shown.
			languageIndex = -1;
			for (int i = 0; i < languageCodes.length; i++) {
				if (language.equals(languageCodes[i])) {
					languageIndex = i;
					break;
				}
			}
			if (languageIndex == -1)
				languageIndex = 0;
			Log.d("Permission", "languageIndex:" + languageIndex);
			requiredPermissions = null;
			// Threshold 0: a missing permission is listed only when its level is at least 1.
			requiredPermissions = filterNeededPermissions(permissions, 0);
			// A null result means no missing permission has a level of 1 or more. In that case the
			// system request below still runs for the full list.
			if (requiredPermissions != null) {
				// If any listed permission was denied earlier and no rationale may be shown for
				// it, the system prompt is skipped and the dialog opens at once.
				if (!isRequestAllowed(requiredPermissions)) {
					showPermissionDialog(requiredPermissions);
					return;
				} 
			}
			// Requests the full incoming array, not only requiredPermissions, so already granted
			// or level-0 permissions are included too. Request code 0 is not checked in
			// onRequestPermissionsResult.
			requestPermissions(permissions, 0);
		}
	}
	
	// False as soon as one permission was denied before and no rationale may be shown for it any more.
	public boolean isRequestAllowed(String[] permissions) {
		// An empty array falls through the loop and returns true.
		for (int i = 0; i < permissions.length; i++) {
			// Reads the denied flag stored under the permission's own name.
			// onRequestPermissionsResult writes it as the inverse of the grant. If nothing is
			// stored yet, the default false keeps the request allowed.
			boolean isPermissionDenied = UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, permissions[i]);
			if (!shouldShowRequestPermissionRationale(permissions[i]) && isPermissionDenied) {
				return false;
			}
		}
		return true;
    }

	public void showPermissionDialog(String[] permissions) {
		String message = "";
		// Filters the static requiredPermissions, not the permissions argument, with threshold 1.
		// A permission therefore reaches the first branch only when its level is at least 2,
		// while a level of exactly 1 gets the explanatory branch.
		String listNeedAllowAgain[] = filterNeededPermissions(requiredPermissions, 1);
		// The back-key text is loaded before branching because both key listeners receive it.
		String cannotGoBackText = getString(languageStringIds[languageIndex][24]);
		Log.d("Permission", "Show redirect dialog with language:" + languageCodes[languageIndex]);
		// Settings branch: a single positive button with the DENIED title and the column-11
		// message. The dialog cannot be cancelled by touch or cancel, so the button and the key
		// listener are the only ways out.
		if (listNeedAllowAgain != null) {
			message += getString(languageStringIds[languageIndex][11]);
			AlertDialog alert = new AlertDialog.Builder(this)
					.setPositiveButton(getString(languageStringIds[languageIndex][0]), new OpenSettingsListener(this))
					.setIcon(getDrawable(R.drawable.icon))
					.setTitle(getString(languageStringIds[languageIndex][4]))
					.setMessage(message)
					.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.setOnKeyListener(new RedirectKeyListener(this, cannotGoBackText));
			alert.show();
		} else {
			// Explanatory branch: it lists the argument, not requiredPermissions. Each of the five
			// known permissions adds its deny text, and "\n\n" is added after every entry, even
			// unknown ones. For example, [phone, storage] yields column 12, a blank line, column
			// 13, a blank line, then the column-17 text.
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
					message += getString(languageStringIds[languageIndex][12]);
				if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					message += getString(languageStringIds[languageIndex][13]);
				if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
					message += getString(languageStringIds[languageIndex][14]);
				if (permissions[i].equals(Manifest.permission.SEND_SMS))
					message += getString(languageStringIds[languageIndex][15]);
				if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
					message += getString(languageStringIds[languageIndex][16]);
				message += "\n\n";
			}
			message += getString(languageStringIds[languageIndex][17]);
			// Two buttons, exit (column 2) and continue (column 1), each given this activity. As
			// in the other branch, cancelling is disabled.
			AlertDialog alert = new AlertDialog.Builder(this)
					.setNegativeButton(getString(languageStringIds[languageIndex][2]), new ExitAppListener(this))
					.setPositiveButton(getString(languageStringIds[languageIndex][1]), new ContinueRequestListener(this))
					.setIcon(getDrawable(R.drawable.icon))
					.setTitle(getString(languageStringIds[languageIndex][4]))
					.setMessage(message)
					.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.setOnKeyListener(new PermissionKeyListener(this, cannotGoBackText));
			alert.show();
		}
	}
	
	/**
	 * Called after each permission result. checkSelfPermission is evaluated again inside the
	 * filter, so grants made since checkPermissions drop out of the list.
	 */
	public void recheckPermissions() {
		Log.d("Permission", "checkListNeedAllowAgain()");
		if (requiredPermissions != null) 
			Log.d("Permission", "listPermissionRequire" + requiredPermissions.length);
		else 
			Log.d("Permission", "listPermissionRequire is null");
		// Uses threshold 0 again, so the dialog keeps coming back until every listed permission is
		// granted or its level stays at 0.
		String listNeedAllow[] = filterNeededPermissions(requiredPermissions, 0);
		// Non-null means some listed permission is still not granted and has a level of at least
		// 1.
		if (listNeedAllow != null) {
			Log.d("Permission", "listNeedAllow.length=" + listNeedAllow.length);
			for (int i = 0; i < listNeedAllow.length; i++)
				Log.d("Permission", "Need Allow:" + listNeedAllow[i]);
			// The filtered list only decides which permissions the explanatory branch names. The
			// choice of branch is still computed from requiredPermissions inside
			// showPermissionDialog.
			showPermissionDialog(listNeedAllow);
		} else {
			Log.d("Permission", "listNeedAllow is null");
			// If requiredPermissions was null, the filter also returns null and the activity ends
			// here with OK.
			setResult(RESULT_OK);
			// RESULT_OK is set whenever nothing is left to ask for, whether the permissions were
			// granted or filtered out by their levels.
			finish();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Without a UtilsWrapper context, the activity ends without storing any result, without
		// setting a result code and without rechecking.
		if (UtilsWrapper.getContext() == null) {
			finish();
		} else {
			// permissions and grantResults are parallel arrays, so index i describes the same
			// permission in both. If both are empty, nothing is logged or stored, and
			// recheckPermissions still runs below.
			for (int i = 0; i < permissions.length; i++)
				Log.d("Permission", "Permission: " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "ALLOWED" : "DENIED"));
			for (int i = 0; i < permissions.length; i++) {
				// Each known permission updates its UtilsWrapper flag, then stores the denied flag
				// as its inverse under the permission's name. That stored flag is what
				// isRequestAllowed reads on a later check.
				if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						UtilsWrapper.hasPhonePermission = true;
					else
						UtilsWrapper.hasPhonePermission = false;
					UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasPhonePermission, permissions[i]);
				}
				if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						UtilsWrapper.hasStoragePermission = true;
					else
						UtilsWrapper.hasStoragePermission = false;
					UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasStoragePermission, permissions[i]);
				}
				if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						UtilsWrapper.hasLocationPermission = true;
					else
						UtilsWrapper.hasLocationPermission = false;
					UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasLocationPermission, permissions[i]);
				}
				if (permissions[i].equals(Manifest.permission.SEND_SMS)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						UtilsWrapper.hasSmsPermission = true;
					else
						UtilsWrapper.hasSmsPermission = false;
					UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasSmsPermission, permissions[i]);
				}
				if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						UtilsWrapper.hasAccountPermission = true;
					else
						UtilsWrapper.hasAccountPermission = false;
					UtilsWrapper.setPreference("game_permission_denied", !UtilsWrapper.hasAccountPermission, permissions[i]);
				}
			}
			// Runs only after every outcome has been stored, so the following filter and dialog
			// see the updated flags.
			recheckPermissions();
		}
	}
	
	// Returns the not yet granted permissions whose required level exceeds the given threshold, or null if there are none.
	public String[] filterNeededPermissions(String[] permissions, int minLevel) {
		// allPerms stays null unless at least one permission passes. It is assigned as the last
		// step, so an exception part way through also yields null.
		String allPerms[] = null;
		List<String> listPerms = new ArrayList<String>();
		try {
			if (permissions != null) {
				// The output keeps the input order, and a name given twice is added twice. For
				// example, with phone at level 2, storage at level 1 and both missing, threshold 0
				// gives [phone, storage] and threshold 1 gives [phone].
				for (String permission : permissions) {
					// A granted permission is skipped whatever its level, so each call reflects
					// the grants current at that moment.
					if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
							// Each permission is gated by its own UtilsWrapper level. A strict ">" means
							// that a level equal to the threshold excludes the permission.
							if (UtilsWrapper.phonePermissionLevel > minLevel) {
								listPerms.add(Manifest.permission.READ_PHONE_STATE);
								Log.d("Permission", "Require Permission:" + Manifest.permission.READ_PHONE_STATE);
							}
						}
						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Same rule as for the phone permission, using the storage level.
							if (UtilsWrapper.storagePermissionLevel > minLevel) {
								listPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								Log.d("Permission", "Require Permission:" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
							}
						}
						if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							// Same rule, using the location level.
							if (UtilsWrapper.locationPermissionLevel > minLevel) {
								listPerms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
								Log.d("Permission", "Require Permission:" + Manifest.permission.ACCESS_COARSE_LOCATION);
							}
						}
						if (permission.equals(Manifest.permission.SEND_SMS)) {
							// Same rule, using the SMS level.
							if (UtilsWrapper.smsPermissionLevel > minLevel) {
								listPerms.add(Manifest.permission.SEND_SMS);
								Log.d("Permission", "Require Permission:" + Manifest.permission.SEND_SMS);
							}
						}
						if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
							// Same rule, using the account level.
							if (UtilsWrapper.accountPermissionLevel > minLevel) {
								listPerms.add(Manifest.permission.GET_ACCOUNTS);
								Log.d("Permission", "Require Permission:" + Manifest.permission.GET_ACCOUNTS);
							}
						}
					}
				}
			}
			// An empty match returns null rather than an empty array, and every caller tests for
			// null.
			if (listPerms.size() > 0) {
				allPerms = listPerms.toArray(new String[listPerms.size()]);
			}
		} catch(Exception e) {
			// The stack trace is printed and the method returns null.
			e.printStackTrace();
		}
		return allPerms;
	}
}
