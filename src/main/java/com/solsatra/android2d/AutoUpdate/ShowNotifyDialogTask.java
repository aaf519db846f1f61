/*
 * Shows ApkInstaller.ioErrorMessage in an alert titled with the app name. Its key, Ok and cancel
 * handlers come from the Notify listener classes, each bound to this task to reach installer and
 * listener.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.AlertDialog;
import android.text.Html;

import com.buongiorno.sharedatalib.R;

class ShowNotifyDialogTask implements Runnable {
    final ApkInstaller installer;
    final ApkInstaller.InstallCallback listener;

    ShowNotifyDialogTask( ApkInstaller d, ApkInstaller.InstallCallback callback ){

        installer = d;
        listener = callback;
    }

    public void run(){
        // Not cancelable, so back and outside touches do nothing by themselves. The cancel
        // listener fires only on an explicit cancel() call.
        new AlertDialog.Builder(ApkInstaller.activity).setMessage(Html.fromHtml(ApkInstaller.ioErrorMessage))
        .setCancelable(false)
        .setOnKeyListener(new NotifyKeyListener(this))
        .setNeutralButton("Ok", new NotifyClickListener(this))
        .setOnCancelListener(new NotifyCancelListener(this))
        .setTitle(ApkInstaller.activity.getString(R.string.app_name))
        .show();
    }
}
