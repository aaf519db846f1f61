/*
 * Drives the GamePermission screen and the UtilsWrapper permission helpers under Robolectric, with
 * the main activity already running as host. Each test first zeroes the five static permission
 * levels and then builds the game. It then either builds GamePermission straight from an intent
 * carrying a "permission" extra, or lets UtilsWrapper start it for a result. The tests follow a
 * request through the grant results to the denial flag stored per permission, then to the
 * explanation or settings dialog in the saved game language, and to the result or finish of both
 * activities. The levels decide which permissions still count as needed and which dialog appears.
 */
package com.solsatra.android.GAND.GloftSOMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	static final String SMS = Manifest.permission.SEND_SMS;
	/**
	 * In the grant arrays passed to onRequestPermissionsResult below, this value marks a denial
	 * and 0 marks a grant.
	 */
	static final int DENIED = PackageManager.PERMISSION_DENIED;

	/**
	 * The host activity is rebuilt for every test, and it is expected to finish when the user
	 * quits from a permission dialog.
	 */
	MainActivity game;

	@Before
	public void start() {
		// The levels are static and carry over between tests, so they are zeroed before the
		// activity is created; at level 0 nothing counts as blocking.
		UtilsWrapper.phonePermissionLevel = UtilsWrapper.storagePermissionLevel = UtilsWrapper.locationPermissionLevel = UtilsWrapper.smsPermissionLevel = UtilsWrapper.accountPermissionLevel = 0;
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Builds the screen only up to create(), so whatever onCreate does (a system request or a
	 * dialog) can be inspected before the screen ever resumes.
	 */
	GamePermission screen(String... permissions) {
		// The "permission" extra is a String array, and it is the list the screen works on.
		Intent intent = new Intent(game, GamePermission.class).putExtra("permission", permissions);
		return Robolectric.buildActivity(GamePermission.class, intent).create().get();
	}

	@Test
	public void requestFromTheGameStartsTheScreenAndEndsOkOnceGranted() throws Exception {
		// checkAndRequestPermission blocks its caller, so it runs on its own thread; the loop
		// below polls up to 100 times at 50 ms, about 5 s, for the game to start the screen.
		Thread caller = new Thread(() -> UtilsWrapper.checkAndRequestPermission(new String[] { PHONE, SMS }));
		caller.start();
		ShadowActivity shadowGame = shadowOf(game);
		for (int i = 0; i < 100 && shadowGame.peekNextStartedActivityForResult() == null; i++)
			Thread.sleep(50);
		ShadowActivity.IntentForResult started = shadowGame.getNextStartedActivityForResult();
		// Request code 60 marks the permission screen, and the caller is still blocked because the
		// screen has not been created yet.
		assertEquals(60, started.requestCode);
		assertTrue(caller.isAlive());

		// Creating the screen from the captured intent lets the blocked caller return, and it must
		// do so within 5 s.
		GamePermission screen = Robolectric.buildActivity(GamePermission.class, started.intent).create().get();
		caller.join(5000);
		assertFalse(caller.isAlive());
		assertArrayEquals(new String[] { PHONE, SMS }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

		// The shadow grant makes the real permission check agree with the result array below,
		// where PHONE is granted and SMS is denied.
		shadowOf(game.getApplication()).grantPermissions(PHONE);
		screen.onRequestPermissionsResult(0, new String[] { PHONE, SMS }, new int[] { 0, DENIED });
		assertTrue(UtilsWrapper.hasPhonePermission);
		assertFalse(UtilsWrapper.hasSmsPermission);
		// Denials are stored as game_permission_denied, with the permission as the third argument;
		// PHONE reads false even with a default of true, so the grant wrote false for it.
		assertTrue(UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, SMS));
		assertFalse(UtilsWrapper.getPreferenceBoolean("game_permission_denied", true, PHONE));
		// With every level at 0 the SMS denial does not block, so the screen still finishes with
		// RESULT_OK.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void deniedWithLevelBringsTheExplanationDialogInTheSavedLanguage() {
		// French as the game language and level 1 for PHONE make a denial bring up the explanation
		// dialog instead of finishing.
		UtilsWrapper.setGameLanguage("fr");
		UtilsWrapper.phonePermissionLevel = 1;
		GamePermission screen = screen(PHONE);
		screen.onRequestPermissionsResult(0, new String[] { PHONE }, new int[] { DENIED });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Continuer", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Quitter", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The message only has to start with the French phone text, since more text may follow it.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(screen.getString(R.string.GP_DENY_PHONE_FR)));

		// Back is sent as both a down and an up; the dialog stays open, and a toast in the saved
		// language says that going back is not possible.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.GP_CANNOT_GO_BACK_FR), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// The previous request is kept so that a new request after Continue can be told apart by
		// identity.
		ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Button clicks post their work to the main looper, so the looper is idled before
		// checking.
		ShadowLooper.idleMainLooper();
		assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
		assertArrayEquals(new String[] { PHONE }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

		// Quit ends both the screen and the game behind it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertTrue(game.isFinishing());
	}

	/**
	 * Sets up a lasting denial in the given language, with level 2 plus a stored denial flag for
	 * PHONE, so the screen skips the system request and goes straight to the settings dialog.
	 */
	GamePermission deniedForGoodIn(String language) {
		UtilsWrapper.setGameLanguage(language);
		UtilsWrapper.phonePermissionLevel = 2;
		UtilsWrapper.setPreference("game_permission_denied", true, PHONE);
		return screen(PHONE);
	}

	@Test
	public void deniedForGoodBringsTheSettingsDialog() {
		GamePermission screen = deniedForGoodIn("es");
		// No system request was made at all.
		assertNull(shadowOf(screen).getLastRequestedPermission());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ajustes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.GP_CANNOT_GO_BACK_ES), ShadowToast.getTextOfLatestToast());

		// The Settings button opens this app's details page through a package: URI and then
		// finishes the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + screen.getPackageName(), settings.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void languageWithNoRowFallsBackToEnglish() {
		// The code "nl" has no entry in the dialog texts, so the English labels are used.
		deniedForGoodIn("nl");
		assertEquals("Settings", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void statusAndRealRequestFollowGrantsAndTheManifest() {
		shadowOf(game.getApplication()).grantPermissions(PHONE);
		// Refreshes the hasXxxPermission flags from the real grants.
		UtilsWrapper.updateStatusListPermission();
		assertTrue(UtilsWrapper.hasPhonePermission);
		assertFalse(UtilsWrapper.hasSmsPermission);
		// The list that is really requested drops granted permissions and those the app does not
		// declare (CAMERA here), and it is null rather than empty when nothing is left.
		assertArrayEquals(new String[] { SMS },
				UtilsWrapper.getListPermissionRealRequest(new String[] { PHONE, SMS, Manifest.permission.CAMERA }));
		assertNull(UtilsWrapper.getListPermissionRealRequest(new String[] { PHONE }));
	}

	@Test
	public void filterKeepsOnlyLevelsAboveTheThreshold() {
		// The screen is built with an unrelated permission only to get an instance whose helper
		// methods are then called directly.
		GamePermission screen = screen(Manifest.permission.INTERNET);
		UtilsWrapper.phonePermissionLevel = 1;
		UtilsWrapper.smsPermissionLevel = 2;
		String[] both = { PHONE, SMS };
		// A permission is kept when its level is above the threshold: at 0 both stay (levels 1 and
		// 2), at 1 only SMS stays (2 > 1), and at 2 none stay, which gives null.
		assertArrayEquals(both, screen.filterNeededPermissions(both, 0));
		assertArrayEquals(new String[] { SMS }, screen.filterNeededPermissions(both, 1));
		assertNull(screen.filterNeededPermissions(both, 2));
		shadowOf(game.getApplication()).grantPermissions(SMS);
		// A granted permission is dropped whatever its level.
		assertNull(screen.filterNeededPermissions(new String[] { SMS }, 0));
	}

	@Test
	public void requestIsRefusedOnlyForAStoredDenialWithoutRationale() {
		GamePermission screen = screen(Manifest.permission.INTERNET);
		// A request is refused only when some permission in the list has a stored denial and no
		// rationale is due; once the system asks for a rationale, the request is allowed again.
		assertTrue(screen.isRequestAllowed(new String[] { PHONE }));
		UtilsWrapper.setPreference("game_permission_denied", true, PHONE);
		assertFalse(screen.isRequestAllowed(new String[] { SMS, PHONE }));
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		assertTrue(screen.isRequestAllowed(new String[] { PHONE }));
	}
}
