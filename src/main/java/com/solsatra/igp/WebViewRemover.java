/*
 * Detaches the web view from mainView before destroying it, then clears activity.webView so
 * ResumeTask's null check skips it afterward.
 */
package com.solsatra.igp;

/** Removes a web view from the activity. */
class WebViewRemover implements Runnable
{
	WebViewRemover (IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	public void run ()
	{
		try
		{
			activity.mainView.removeView (activity.webView);
			activity.webView.destroy ();
			activity.webView.destroyDrawingCache ();
			activity.webView = null;
		}
		catch (Exception ex)
		{
		}
	}

	final IGPFreemiumActivity activity;
}
