/*
 * Object exposed to the page's JavaScript under NAME, where only methods marked
 * @JavascriptInterface can be called.
 */
package com.solsatra.igp;

import android.webkit.JavascriptInterface;

/** The calls the promotion page makes from JavaScript, as window.IGP. */
class PageInterface
{
	/**
	 * Becomes the property name on window, because the activity registers the interface with it.
	 */
	static final String NAME = "IGP";

	PageInterface (IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	/** Plays the video, then calls the page's function named completionCallback, or errorCallback on error, Back or skip. */
	@JavascriptInterface
	public void playVideo (String videoUrl, String errorCallback, String completionCallback)
	{
		// Forwards straight to the activity, which moves the work to the UI thread.
		activity.playVideo (videoUrl, errorCallback, completionCallback);
	}

	final IGPFreemiumActivity activity;
}
