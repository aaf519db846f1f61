/*
 * Starts installing the update from link, or from the stored link when AutoUpdate.isInfoInvalid
 * rejects it, and passes a StartUpdateListener as the callback.
 */
package com.solsatra.android2d.AutoUpdate;

final class StartUpdateTask implements Runnable {
    final String link;

    StartUpdateTask( String gameUrlPath ){
        link = gameUrlPath;
    }

    public void run() {

        ApkInstaller installer = new ApkInstaller(AutoUpdate.getActivity(), true);
        String tlink = link;
        if(AutoUpdate.isInfoInvalid(tlink))
        {
            tlink = AutoUpdate.LoadDownloadLink();
        }


        // Drops anything before the first "http": "x http…" becomes "http…".
        tlink = tlink.substring(tlink.indexOf("http"));
        installer.installApp(tlink, new StartUpdateListener(this));
    }
}
