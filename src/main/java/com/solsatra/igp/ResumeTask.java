/*
 * Runs on the UI thread once KeyguardWaitThread sees the device unlocked.
 */
package com.solsatra.igp;

/** Resumes video and web view on activity resume. */
class ResumeTask implements Runnable
{
	ResumeTask (KeyguardWaitThread thread)
	{
		this.thread = thread;
	}

	public void run ()
	{
		// Video resumes only while videoPlaying is set and a view exists; the error and back-key
		// paths set videoView to null.
		if (thread.activity.videoPlaying && thread.activity.videoView != null)
		{
			try
			{
				thread.activity.videoView.resume ();
			}
			catch (Exception e)
			{
			}
		}
		// WebViewRemover sets webView to null, so this skips a removed view; otherwise the view
		// resumes, its timers restart and the page's onResume() script function is called.
		if (thread.activity.webView != null)
		{
			thread.activity.webView.onResume ();
			thread.activity.webView.resumeTimers ();
			thread.activity.webView.loadUrl ("javascript:onResume()");
		}
	}

	final KeyguardWaitThread thread;
}
