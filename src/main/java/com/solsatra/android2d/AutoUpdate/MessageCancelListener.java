/*
 * Reports a cancel of the error message dialog to the task's callback as success, the same as
 * pressing Ok.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class MessageCancelListener implements DialogInterface.OnCancelListener {
    final ShowMessageTask owner;

    MessageCancelListener( ShowMessageTask d ){
        owner = d;
    }

    public void onCancel(DialogInterface arg0) {

        owner.listener.onSuccess();
    }
}
