/*
 * On a playback error, dismisses the loading dialog, clears videoPlaying and returns to mainView.
 * It drops activity.videoView so ResumeTask will not resume it, then calls the page's
 * errorCallback script function.
 */
package com.solsatra.igp;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	VideoErrorListener (VideoPlaybackTask task, ProgressDialog progressDialog)
	{
		this.task = task;
		this.progressDialog = progressDialog;
	}

	public boolean onError (MediaPlayer mp, int what, int extra)
	{
		if (progressDialog.isShowing ()) progressDialog.dismiss ();
		task.host.activity.videoPlaying = false;
		task.host.activity.setContentView (task.host.activity.mainView);
		task.host.activity.videoView = null;
		task.host.activity.webView.loadUrl ("javascript:" + task.errorCallback + "()");
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// VideoCompletionListener.
		return true;
	}

	final VideoPlaybackTask task;
	final ProgressDialog progressDialog;
}
