/*
 * Background runnable that resets ApkInstaller's shared download counters and fetches
 * installer.downloadUrl over HTTP into ApkInstallerConfigs.downloadFolder, posting progress to the
 * UI thread through ApkInstaller.activity. It then installs the file through a PackageInstaller
 * session. A stop and any failure both call installer.onInstallFinished. callback.onSuccess runs
 * only on a stop or after the install is committed. downloadFolder must be set before this runs.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update to the download folder, keeping the progress up to date, then hands the
 * file to the system package installer. A stop through ApkInstallerConfigs.stopDownload ends it
 * early.
 */
final class DownloadApkTask implements Runnable {
	final ApkInstaller installer;
	final ApkInstaller.InstallCallback callback;

	DownloadApkTask(ApkInstaller apkInstaller, ApkInstaller.InstallCallback installCallback) {
		installer = apkInstaller;
		callback = installCallback;
	}

	public void run() {
		// Cleared at the start, so a stop left over from an earlier download does not end this one
		// at once.
		ApkInstallerConfigs.stopDownload = false;
		ApkInstaller.cancelled = false;
		ApkInstaller.downloadedBytes = 0;
		ApkInstaller.downloadProgress = 0;
		try {
			File file = new File(ApkInstallerConfigs.downloadFolder, AutoUpdate.getDownloadFileName());
			installer.downloadPath = file.getPath();
			file.getParentFile().mkdirs();

			HttpURLConnection conn = (HttpURLConnection) new URL(installer.downloadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("User-Agent", ApkInstaller.userAgent);
			// Any answer other than 200 becomes an IOException and ends in the catch below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Response code " + conn.getResponseCode());
			// getContentLength gives -1 when the server sends no length, and then the > 0 check
			// below leaves the progress at 0.
			ApkInstaller.downloadTotalBytes = conn.getContentLength();

			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				// The stop flag is checked before each read, so a stop takes effect once the read
				// in progress returns.
				while (!ApkInstallerConfigs.stopDownload && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					ApkInstaller.downloadedBytes += read;
					if (ApkInstaller.downloadTotalBytes > 0)
						ApkInstaller.downloadProgress = 100L * ApkInstaller.downloadedBytes / ApkInstaller.downloadTotalBytes;
					// A new UpdateProgressTask is posted for every buffer read.
					ApkInstaller.activity.runOnUiThread(new UpdateProgressTask(installer));
				}
			}

			// A stopped download leaves a partial file behind and still calls callback.onSuccess,
			// after onInstallFinished.
			if (ApkInstallerConfigs.stopDownload) {
				AutoUpdate.log("Download stopped by the user");
				installer.onInstallFinished(callback);
				callback.onSuccess();
				return;
			}
			// The dialog is dismissed and installing is cleared before the session starts, so
			// neither is left in place while the system takes over.
			ApkInstaller.activity.runOnUiThread(new DismissDownloadDialogTask(installer));
			ApkInstallerConfigs.installing = false;
			install(file);
			callback.onSuccess();
		} catch (Exception e) {
			AutoUpdate.log(e);
			installer.onInstallFinished(callback);
		}
	}

	/**
	 * Writes the file into a package installer session and commits it; the system fills the
	 * session's status into InstallStatusReceiver's intent.
	 */
	private void install(File file) throws IOException {
		PackageInstaller packageInstaller = ApkInstaller.activity.getPackageManager().getPackageInstaller();
		// MODE_FULL_INSTALL supplies a complete package rather than splits added to the installed
		// one.
		int sessionId = packageInstaller.createSession(
				new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
		try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
			try (InputStream in = new FileInputStream(file);
					OutputStream out = session.openWrite(file.getName(), 0, file.length())) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
				// fsync flushes the written bytes to storage before the session is committed.
				session.fsync(out);
			}
			Intent intent = new Intent(ApkInstaller.activity, InstallStatusReceiver.class);
			// Using sessionId as the request code gives each session its own PendingIntent.
			// FLAG_MUTABLE lets the system add the status extras that InstallStatusReceiver reads.
			session.commit(PendingIntent.getBroadcast(ApkInstaller.activity, sessionId, intent,
					PendingIntent.FLAG_MUTABLE).getIntentSender());
		}
	}
}
