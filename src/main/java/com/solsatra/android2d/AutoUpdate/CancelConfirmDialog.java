/*
 * Alert used to confirm exiting or cancelling a download. Every way of closing it sets activeFlag
 * to null, so a non-null flag means it has not been closed yet. Focus changes are logged.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class CancelConfirmDialog extends AlertDialog {
    public Boolean activeFlag = new Boolean(false);

    public CancelConfirmDialog(Context context) {
	super(context);
    }

    public void cancel() {
	activeFlag = null;
	super.cancel();
    }

    public void dismiss() {
	activeFlag = null;
	super.dismiss();
    }

    public void hide() {
	activeFlag = null;
	super.hide();
    }

    public void show() {
	super.show();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d("MIDlet", "AlerDialog onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
