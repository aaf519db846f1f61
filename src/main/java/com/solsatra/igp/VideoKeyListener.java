/*
 * Treats the back key as leaving the video. It clears videoPlaying, restores mainView, stops and
 * drops the VideoView, and calls the page's errorCallback, the same function used by the skip
 * button and by errors.
 */
package com.solsatra.igp;

import android.view.KeyEvent;
import android.view.View;

class VideoKeyListener implements View.OnKeyListener
{
	VideoKeyListener (VideoPlaybackTask task)
	{
		this.task = task;
	}

	public boolean onKey (View v, int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			task.host.activity.videoPlaying = false;
			task.host.activity.setContentView (task.host.activity.mainView);
			task.host.activity.videoView.stopPlayback ();
			task.host.activity.videoView = null;
			task.host.activity.webView.loadUrl ("javascript:" + task.errorCallback + "()");
			handled = true;
		}
		// Any other key returns false and keeps its default handling.
		return handled;
	}

	final VideoPlaybackTask task;
}
