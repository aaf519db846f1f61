/*
 * Once the media is prepared, dismisses the loading dialog if it is still showing and starts
 * playback in activity.videoView.
 */
package com.solsatra.igp;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
	VideoPreparedListener (VideoPlaybackTask task, ProgressDialog progressDialog)
	{
		this.task = task;
		this.progressDialog = progressDialog;
	}

	public void onPrepared (MediaPlayer mp)
	{
		if (progressDialog.isShowing ()) progressDialog.dismiss ();
		task.host.activity.videoView.start ();
	}

	final VideoPlaybackTask task;
	final ProgressDialog progressDialog;
}
