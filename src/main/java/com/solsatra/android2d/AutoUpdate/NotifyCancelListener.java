/*
 * When the I/O error notice is cancelled, this dismisses and drops the installer's downloading
 * dialog, then reports success to the task's callback.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class NotifyCancelListener implements DialogInterface.OnCancelListener {
    final ShowNotifyDialogTask owner;

    NotifyCancelListener( ShowNotifyDialogTask d ){

    	owner = d;
    }

    public void onCancel(DialogInterface arg0) {

        owner.installer.downloadingDialog.dismiss();
        owner.installer.downloadingDialog = null;
        owner.listener.onSuccess();
    }
}
