/*
 * Ok handler for the error message dialog. It calls the owning ShowMessageTask's callback
 * onSuccess, whatever button index arrives.
 */
package com.solsatra.android2d.AutoUpdate;

import android.content.DialogInterface;

class MessageClickListener implements DialogInterface.OnClickListener {
    final ShowMessageTask owner;

    MessageClickListener( ShowMessageTask d ){

        owner = d;
    }

    public void onClick(DialogInterface arg0, int arg1) {

        owner.listener.onSuccess();
    }
}
