/*
 * Click handler for the notify dialog's button whose only action is to cancel the dialog.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class NotifyClickListener implements DialogInterface.OnClickListener {
    final ShowNotifyDialogTask owner;

    NotifyClickListener( ShowNotifyDialogTask d ){

    	owner = d;
    }

    public void onClick(DialogInterface arg0, int arg1) {

        // Ok ends the same way as a cancel, through NotifyCancelListener.
        arg0.cancel();
    }
}
