/*
 * Stops the download whenever the downloading dialog goes away, by setting ApkInstaller.cancelled
 * and ApkInstallerConfigs.stopDownload. This includes cancel, which Android routes through
 * dismiss.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final ShowDownloadDialogTask owner;

    DownloadDismissListener(ShowDownloadDialogTask installdownloadDialogTask) {
    	owner = installdownloadDialogTask;            
    }

    public void onDismiss(DialogInterface dialog){

        ApkInstaller.cancelled = true;
        ApkInstallerConfigs.stopDownload = true;
    }
}
