/*
 * Shows ApkInstaller.exceptionErrorText in an alert titled with the app name. Both Ok and cancel
 * end in listener.onSuccess, so the caller continues the same way whichever the user picks.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.AlertDialog;
import android.text.Html;

import com.buongiorno.sharedatalib.R;

class ShowMessageTask implements Runnable {
    final ApkInstaller installer;
    final ApkInstaller.InstallCallback listener;

    ShowMessageTask (ApkInstaller apkInstaller, ApkInstaller.InstallCallback installCallback){
        installer = apkInstaller;
        listener = installCallback;
    }

    public void run() {

        // Html.fromHtml parses the text, so tags and entities in it are interpreted.
        new AlertDialog.Builder(ApkInstaller.activity).setMessage(Html.fromHtml(ApkInstaller.exceptionErrorText))
        .setNeutralButton("Ok", new MessageClickListener(this))
        .setOnCancelListener(new MessageCancelListener(this))
        .setTitle(ApkInstaller.activity.getString(R.string.app_name)).show();
    }
}
