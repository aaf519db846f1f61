/*
 * Exercises the auto-update flow against a local StubServer that serves files from a temporary
 * folder. It covers the version check with its saved link and size, the download and its progress
 * dialog, the hand-off to the package installer and its status receiver, cancelling through the
 * Back confirmation, the error notices and the status rules. Setup resets the static state of
 * AutoUpdate, names a SIM operator, turns on a Wi-Fi connection and writes a 30000-byte game.apk.
 * Network work runs on other threads, so the tests poll with waitFor, which idles the main looper
 * so that posted dialog work can run.
 */
package com.solsatra.android2d.AutoUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSOMP.MainActivity;
import com.solsatra.android.GAND.GloftSOMP.R;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MainActivity game;
	StubServer server;
	String base;
	/**
	 * Each byte is its index cut to a byte, so the downloaded copy can be compared exactly.
	 */
	byte[] apk = new byte[30000];

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AutoUpdate.setActivity(game);
		ApkInstaller.webView = null;
		DownloadingDialog.exitDialogShown = false;
		AutoUpdate.networkOperator = AutoUpdate.networkOperatorName = AutoUpdate.simOperator = AutoUpdate.simOperatorName = null;
		// A check that runs soon after the previous one does nothing, so lastCheckTime is zeroed
		// to let the next check run.
		ReflectionHelpers.setStaticField(AutoUpdate.class, "lastCheckTime", 0L);
		AutoUpdate.ResetCheckVersionUpdateStatus();
		// The operator name fills the SIM_OPERATOR_NAME placeholder in check addresses.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Operator");
		connect(true);
		// Port 0 lets the system choose a free port, which is then read back into base.
		server = new StubServer(0, folder.getRoot());
		base = "http://127.0.0.1:" + server.getPort();
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		Files.write(folder.newFile("game.apk").toPath(), apk);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Switches between an active Wi-Fi network and no network at all.
	 */
	void connect(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Polls up to 400 times at 25 ms, about 10 s, idling the main looper each time; the final idle
	 * and assert fail the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Serves the answer as /check.txt and runs one full check, clearing the throttle and the
	 * previous status first.
	 */
	void check(String answer) throws Exception {
		Files.write(new File(folder.getRoot(), "check.txt").toPath(), answer.getBytes());
		ReflectionHelpers.setStaticField(AutoUpdate.class, "lastCheckTime", 0L);
		AutoUpdate.ResetCheckVersionUpdateStatus();
		AutoUpdate.CheckVersionUpdateStatus(base + "/check.txt");
		waitFor(AutoUpdate::GetCheckVersionUpdateStatus);
	}

	DownloadingDialog downloadingDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof DownloadingDialog)
				return (DownloadingDialog) dialog;
		return null;
	}

	@Test
	public void checkSavesTheNewerLinkWithItsSizeAndFillsTheAddress() throws Exception {
		// The address placeholders are filled before the request: SERIALKEY with the serial key
		// and SIM_OPERATOR_NAME with Operator, while NETWORK_OPERATOR_NAME ends as
		// SIM_ERROR_UNKNOWN in this setup.
		new File(folder.getRoot(), "check/0000-0000-0000-0000/Operator").mkdirs();
		Files.write(new File(folder.getRoot(), "check/0000-0000-0000-0000/Operator/SIM_ERROR_UNKNOWN.txt").toPath(),
				("[VERSION_AVAILABLE]=1.3.0[DOWNLOAD_URL]" + base + "/game.apk").getBytes());
		String address = base + "/check/SERIALKEY/SIM_OPERATOR_NAME/NETWORK_OPERATOR_NAME.txt?roaming=IS_NETWORK_ROAMING";
		AutoUpdate.CheckVersionUpdateStatus(address);
		waitFor(AutoUpdate::GetCheckVersionUpdateStatus);
		// 1.3.0 is newer than 1.2.6, so the link is saved along with the size of the file behind
		// it, 30000.
		assertEquals(base + "/game.apk", AutoUpdate.LoadDownloadLink());
		assertEquals(apk.length, AutoUpdate.loadDownloadSize());

		AutoUpdate.ResetCheckVersionUpdateStatus();
		// A new check deletes a leftover download at once, and because lastCheckTime was not
		// reset, it never reports completion.
		File old = new File(ApkInstallerConfigs.downloadFolder, AutoUpdate.getDownloadFileName());
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		AutoUpdate.CheckVersionUpdateStatus(address);
		assertFalse(old.exists());
		Thread.sleep(300);
		assertFalse(AutoUpdate.GetCheckVersionUpdateStatus());

		// 1.10.0 counts as newer than 1.2.6, so versions are compared part by part as numbers, not
		// as text.
		check("[VERSION_AVAILABLE]=1.10.0[DOWNLOAD_URL]" + base + "/game.apk");
		assertEquals(base + "/game.apk", AutoUpdate.LoadDownloadLink());
	}

	@Test
	public void checkLeavesTheLinkEmptyForSameOrOlderVersionsAndErrors() throws Exception {
		// The same version, an older version, "0" and an error text each clear the earlier saved
		// link to empty.
		String[] answers = { "[VERSION_AVAILABLE]=1.2.6[DOWNLOAD_URL]" + base + "/game.apk",
				"[VERSION_AVAILABLE]=1.2.5[DOWNLOAD_URL]" + base + "/game.apk", "0", "Error: unknown game" };
		for (String answer : answers) {
			AutoUpdate.saveDownloadLink("old");
			check(answer);
			assertEquals(answer, "", AutoUpdate.LoadDownloadLink());
		}
		// The check without arguments takes its address from URL-UPDATE; the static properties are
		// cleared afterwards.
		UtilsWrapper.properties.put("URL-UPDATE", base + "/check.txt");
		Files.write(new File(folder.getRoot(), "check.txt").toPath(), ("[VERSION_AVAILABLE]=1.2.7[DOWNLOAD_URL]" + base + "/game.apk").getBytes());
		ReflectionHelpers.setStaticField(AutoUpdate.class, "lastCheckTime", 0L);
		AutoUpdate.CheckVersionUpdateStatus();
		waitFor(() -> AutoUpdate.LoadDownloadLink().length() > 0);
		UtilsWrapper.properties.clear();
	}

	@Test
	public void downloadShowsProgressThenHandsTheFileToTheInstaller() throws Exception {
		check("[VERSION_AVAILABLE]=1.3.0[DOWNLOAD_URL]" + base + "/game.apk");
		PackageInstaller installer = game.getPackageManager().getPackageInstaller();
		// With an empty link, the download uses the link saved by the check.
		AutoUpdate.StartUpdateGame("");
		waitFor(() -> installer.getAllSessions().size() == 1);
		waitFor(() -> !AutoUpdate.isDownloading());
		DownloadingDialog dialog = downloadingDialog();
		assertEquals(game.getString(R.string.string_autoupdate_downloading),
				((TextView) dialog.findViewById(R.id.tv_downloading_text)).getText().toString());
		assertEquals("GloftSOMP", ((TextView) dialog.findViewById(R.id.tv_downloading_title)).getText().toString());
		// Progress ends at 100, then the dialog is dismissed and installing is cleared.
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.probar_downloading_dialog_progressbar)).getProgress());
		assertFalse(dialog.isShowing());
		assertFalse(ApkInstallerConfigs.installing);
		File file = new File(ApkInstallerConfigs.downloadFolder, AutoUpdate.getDownloadFileName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The installer reports back through a broadcast to InstallStatusReceiver, which logs it
		// under AUTO UPDATE; in this run no activity is started.
		waitFor(() -> ShadowLog.getLogsForTag("AUTO UPDATE").stream().anyMatch(log -> log.msg.startsWith("Install status")));
		assertEquals(InstallStatusReceiver.class.getName(),
				shadowOf(game.getApplication()).getBroadcastIntents().get(0).getComponent().getClassName());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}

	@Test
	public void installStatusAskingForTheUserStartsTheConfirmation() {
		// Pending user action makes the receiver start the Intent given in EXTRA_INTENT, and it
		// needs NEW_TASK because it starts that activity from a non-activity context.
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		game.sendBroadcast(new Intent(game, InstallStatusReceiver.class)
				.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
				.putExtra(Intent.EXTRA_INTENT, confirm));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(confirm.getAction(), started.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void backAsksToConfirmNoGoesOnAndYesStopsWithNoMessage() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// This raw server announces 20000 bytes but sends only 10000 until it is released, which
		// holds the download halfway so that Back can be tried during it.
		ServerSocket slow = new ServerSocket(0);
		new Thread(() -> {
			try (Socket socket = slow.accept()) {
				socket.getInputStream().read(new byte[4096]);
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
				out.write(new byte[10000]);
				out.flush();
				release.await();
				out.write(new byte[10000]);
			} catch (Exception e) {
			}
		}).start();
		ApkInstallerConfigs.downloadFolder = folder.getRoot().getPath();
		// The session count is taken beforehand, to show later that cancelling opens no session.
		int sessions = game.getPackageManager().getPackageInstaller().getAllSessions().size();
		AutoUpdate.StartUpdateGame("http://127.0.0.1:" + slow.getLocalPort() + "/game.apk");
		waitFor(() -> ApkInstaller.downloadedBytes == 10000 && downloadingDialog() != null);
		DownloadingDialog dialog = downloadingDialog();

		// Back opens the cancel confirmation; the negative button keeps the dialog and the
		// download going.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.string_autoupdate_confirmation_cancel), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		assertFalse(ApkInstallerConfigs.stopDownload);

		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button confirms the cancel and sets stopDownload.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ApkInstallerConfigs.stopDownload);
		// Releasing the rest of the data lets the loop reach stopDownload; the dialog closes, no
		// further alert appears and no installer session is added.
		release.countDown();
		waitFor(() -> !ApkInstallerConfigs.installing);
		assertFalse(dialog.isShowing());
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(sessions, game.getPackageManager().getPackageInstaller().getAllSessions().size());
		slow.close();
	}

	@Test
	public void confirmSpeaksOfExitForTheForcedStatuses() {
		DownloadingDialog dialog = new DownloadingDialog(game, true);
		dialog.show();
		// Status 5 counts as forced, so the confirmation speaks of exiting; the static status is
		// set back to 0 afterwards.
		AutoUpdate.SetStatus(5);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(game.getString(R.string.string_autoupdate_confirmation_exit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		AutoUpdate.SetStatus(0);
	}

	@Test
	public void noConnectivityBringsTheNoticeWhoseOkOrBackEndsTheFlow() throws Exception {
		connect(false);
		ApkInstallerConfigs.downloadFolder = folder.getRoot().getPath();
		// Run once with OK and once with Back, and either way the I/O error notice closes and
		// downloading ends.
		for (int way = 0; way < 2; way++) {
			ShadowAlertDialog.reset();
			AutoUpdate.StartUpdateGame(base + "/game.apk");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.string_autoupdate_error_io_exception), shadowOf(notice).getMessage().toString());
			if (way == 0)
				notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			else
				notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			waitFor(() -> !AutoUpdate.isDownloading());
			assertFalse(notice.isShowing());
		}
	}

	@Test
	public void failedDownloadBringsTheErrorMessageWhoseOkEndsTheFlow() throws Exception {
		ApkInstallerConfigs.downloadFolder = folder.getRoot().getPath();
		// One link is missing on the stub, and the other points at port 1, where nothing is
		// expected to listen; both lead to the general error message without installing.
		for (String link : new String[] { base + "/missing.apk", "http://127.0.0.1:1/game.apk" }) {
			ShadowAlertDialog.reset();
			AutoUpdate.StartUpdateGame(link);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.string_autoupdate_error_exception), shadowOf(message).getMessage().toString());
			assertFalse(ApkInstallerConfigs.installing);
			message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			waitFor(() -> !AutoUpdate.isDownloading());
		}
	}

	@Test
	public void statusRules() {
		AutoUpdate.SetStatus(2);
		assertEquals(2, AutoUpdate.GetStatus());
		// A non-zero force-to-update value stored for this version's key overrides the status that
		// was set.
		UtilsWrapper.setPreference("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_1.2.6", 3, "AUTOUPDATE");
		assertEquals(3, AutoUpdate.GetStatus());
		UtilsWrapper.setPreference("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_1.2.6", 0, "AUTOUPDATE");
		AutoUpdateConfigs.autoUpdateEnabled = true;
		AutoUpdate.SetStatus(1);
		assertEquals(1, AutoUpdate.GetStatus());
		// With auto update enabled, two recorded game launches turn status 1 into 0.
		UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", 2, "AUTOUPDATE");
		assertEquals(0, AutoUpdate.GetStatus());
		AutoUpdateConfigs.autoUpdateEnabled = false;
		// setStatusUpdate(-4) leaves GetStatus at 0, while SetStatus(-4) stores -4 as given.
		AutoUpdate.setStatusUpdate(-4);
		assertEquals(0, AutoUpdate.GetStatus());
		AutoUpdate.SetStatus(-4);
		assertEquals(-4, AutoUpdate.GetStatus());
	}
}
