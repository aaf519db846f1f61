/*
 * Install callback for StartUpdateTask. Failure finishes the activity, while success clears
 * AutoUpdate.downloading and calls Utils.exit(0) when the status is 2, 3 or 5.
 */
package com.solsatra.android2d.AutoUpdate;

import android.util.Log;

import com.buongiorno.wrapper.util.Utils;

class StartUpdateListener implements ApkInstaller.InstallCallback {
    final StartUpdateTask owner;

    StartUpdateListener(StartUpdateTask instance){
        owner = instance;
    }

    public void onFailure(String message) {
        Log.d("AUTO UPDATE", "StartUpdateGame onSuccess");
        AutoUpdate.getActivity().finish();
    }

    public void onSuccess() {
        AutoUpdate.downloading = false;
        if (AutoUpdate.GetStatus() == 2 || AutoUpdate.GetStatus() == 3 || AutoUpdate.GetStatus() == 5){
            Log.d("AUTO UPDATE", "StartUpdateGame onCancel");
            Utils.exit(0);
        }
    }
}
