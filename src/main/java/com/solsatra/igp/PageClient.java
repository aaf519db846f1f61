package com.solsatra.igp;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
		activity.runOnUiThread (new ProgressShowTask (activity, activity.getString (activity.loadingIds[activity.langIndex])));
	}

	@Override
	public void onPageFinished (WebView view, String url)
	{
		activity.runOnUiThread (new ProgressDismissTask (activity));
	}

	@Override
	public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
	{
		// Only the page itself failing counts, not one of its images or scripts.
		if (!request.isForMainFrame ()) return;
		activity.runOnUiThread (new ErrorDialogTask (new IGPFreemiumActivity.DialogHost (activity), view));
	}

	final IGPFreemiumActivity activity;
}
