/*
 * WebViewClient for the promotion page. It posts ProgressShowTask with the loading text for
 * langIndex when a load starts, ProgressDismissTask when it finishes, and ErrorDialogTask for the
 * WebView when the main page fails.
 */
package com.solsatra.igp;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the loading text while the promotion page loads, and the error message when it fails. */
class PageClient extends WebViewClient
{
	PageClient (IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageStarted (WebView view, String url, Bitmap favicon)
	{
		// WebViewClient callbacks arrive on the UI thread, where runOnUiThread runs the task at
		// once.
		activity.runOnUiThread (new ProgressShowTask (activity, activity.getString (activity.loadingIds[activity.langIndex])));
	}

	@Override
	public void onPageFinished (WebView view, String url)
	{
		activity.runOnUiThread (new ProgressDismissTask (activity));
	}

	/** The system calls this form only when the page itself fails, not one of its images or scripts. */
	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
	{
		activity.runOnUiThread (new ErrorDialogTask (new IGPFreemiumActivity.DialogHost (activity), view));
	}

	/**
	 * Read for langIndex, loadingIds, string lookup and posting to the UI thread.
	 */
	final IGPFreemiumActivity activity;
}
