/*
 * Builds and shows the downloading dialog. It creates one shared WebView on first use and reads
 * its default user agent into ApkInstaller.userAgent. It then shows a dialog branded by
 * ApkInstaller.enabled with a maximum of 100.
 */
package com.solsatra.android2d.AutoUpdate;

import android.webkit.WebView;

class ShowDownloadDialogTask implements Runnable {
    final ApkInstaller installer;

    ShowDownloadDialogTask(ApkInstaller apkInstaller){
    	installer = apkInstaller;        
    }

    public void run(){

        if(ApkInstaller.webView == null){

            ApkInstaller.webView = new WebView(ApkInstaller.activity.getBaseContext());
        }
        
        ApkInstaller.userAgent = ApkInstaller.webView.getSettings().getUserAgentString();        
        installer.downloadingDialog = new DownloadingDialog(ApkInstaller.activity, ApkInstaller.enabled);

        installer.downloadingDialog.setMaxProgress(100);
        installer.downloadingDialog.show();
        // Attached after show. From then on, any dismissal stops the download.
        installer.downloadingDialog.setOnDismissListener(new DownloadDismissListener(this));
    }
}
