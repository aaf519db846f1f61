/*
 * Replaces the activity's content with a full-screen VideoView, plus an optional skip button, and
 * shows a localized loading dialog until the video is prepared. The listeners share this task and
 * the dialog, and VideoPreparedListener dismisses the dialog and starts playback. Completion, an
 * error, the back key and a release on the skip button each clear videoPlaying, restore mainView
 * and call one of the page's script callbacks. videoPlaying stays true until one of those paths
 * runs, and ResumeTask checks it.
 */
package com.solsatra.igp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/** Plays a video from a URL inside the activity. */
class VideoPlaybackTask implements Runnable
{
	VideoPlaybackTask (IGPFreemiumActivity.VideoHost host, String videoUrl,
	                   String errorCallback, String completionCallback,
	                   Bitmap buttonBitmap)
	{
		this.host = host;
		this.videoUrl = videoUrl;
		this.errorCallback = errorCallback;
		this.completionCallback = completionCallback;
		this.buttonBitmap = buttonBitmap;
	}

	public void run ()
	{
		// Set up the video view and show a progress dialog until it is prepared.
		host.activity.videoPlaying = true;
		// Creates views and calls setContentView, so this has to run on the UI thread.
		host.activity.videoLayout = new RelativeLayout (host.context);
		host.activity.setContentView (host.activity.videoLayout);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams (
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.MATCH_PARENT
		);
		videoParams.addRule (RelativeLayout.CENTER_IN_PARENT);
		host.activity.videoView = new VideoView (host.context);
		host.activity.videoLayout.addView (host.activity.videoView, videoParams);
		// Text comes from loadingIds at langIndex; cancelling the dialog only closes it and does
		// not stop loading.
		final ProgressDialog progressDialog = ProgressDialog.show (host.activity, null, host.activity.getString (host.activity.loadingIds[host.activity.langIndex]));
		progressDialog.setCancelable (true);
		// With a null controller there are no on-screen playback controls, so the back key, the
		// skip button, an error or the end of the video are the ways out.
		host.activity.videoView.setMediaController (null);
		host.activity.videoView.setVideoURI (Uri.parse (videoUrl));
		// Focus lets the VideoView receive the back key for VideoKeyListener.
		host.activity.videoView.requestFocus ();
		host.activity.videoView.setOnPreparedListener (new VideoPreparedListener (this, progressDialog));
		host.activity.videoView.setOnErrorListener (new VideoErrorListener (this, progressDialog));
		host.activity.videoView.setOnCompletionListener (new VideoCompletionListener (this, progressDialog));
		host.activity.videoView.setOnKeyListener (new VideoKeyListener (this));

		// Skip button.
		if (buttonBitmap != null)
		{
			// The skip button exists only when a bitmap is given.
			ImageButton button = new ImageButton (host.context);
			button.setImageBitmap (buttonBitmap);
			button.setBackgroundColor (Color.TRANSPARENT);
			button.setScaleType (ImageView.ScaleType.FIT_XY);
			button.setPadding (0, 0, 0, 0);
			// 70 dp converted for this screen and truncated: at density 2.0 the button is 140 px
			// square, at 1.5 it is 105 px.
			final int pixelSize = (int)TypedValue.applyDimension (
			    TypedValue.COMPLEX_UNIT_DIP,
			    70,
			    host.activity.getResources().getDisplayMetrics()
			);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (pixelSize, pixelSize);
			// Pinned to the top-right corner and drawn over the video, since it is added after it.
			layoutParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
			host.activity.videoLayout.addView (button, layoutParams);
			button.setOnTouchListener (new ButtonTouchListener (this));
		}
	}

	final IGPFreemiumActivity.VideoHost host;
	final String videoUrl;
	final String errorCallback;
	final String completionCallback;
	final Bitmap buttonBitmap;
}
