/*
 * Key listener for the notify dialog that cancels the dialog on Back and leaves other keys to the
 * dialog.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NotifyKeyListener implements DialogInterface.OnKeyListener {
    final ShowNotifyDialogTask owner;

    NotifyKeyListener( ShowNotifyDialogTask d ){

    	owner = d;
    }

    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

        // Back ends the same way as a cancel, through NotifyCancelListener.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        // This runs for both the down and the up of Back, and both are consumed.
        arg0.cancel();
        return true;
    }
}
