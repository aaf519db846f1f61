/*
 * When the video ends, dismisses the loading dialog if still showing, clears videoPlaying, puts
 * mainView back and calls the page's completionCallback script function. Unlike
 * VideoErrorListener, it leaves activity.videoView set.
 */
package com.solsatra.igp;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	VideoCompletionListener (VideoPlaybackTask task, ProgressDialog progressDialog)
	{
		this.task = task;
		this.progressDialog = progressDialog;
	}

	public void onCompletion (MediaPlayer mp)
	{
		if (progressDialog.isShowing ()) progressDialog.dismiss ();
		task.host.activity.videoPlaying = false;
		task.host.activity.setContentView (task.host.activity.mainView);
		task.host.activity.webView.loadUrl ("javascript:" + task.completionCallback + "()");
	}

	final VideoPlaybackTask task;
	final ProgressDialog progressDialog;
}
