/*
 * Both ways of closing the dialog, its button and cancel, end in activity.onDialogClosed through
 * the two listener classes.
 */
package com.solsatra.igp;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

/** Hides the web view and shows a message dialog. */
class ErrorDialogTask implements Runnable
{
	ErrorDialogTask (IGPFreemiumActivity.DialogHost owner, WebView webView)
	{
		this.owner = owner;
		this.webView = webView;
	}

	public void run ()
	{
		// INVISIBLE keeps the web view's layout space, unlike GONE.
		webView.setVisibility (View.INVISIBLE); // Hide the WebView.
		try
		{
			// buttonIds and messageIds are indexed by the same langIndex, so both need an entry
			// for each language index in use.
			AlertDialog.Builder builder = new AlertDialog.Builder (owner.activity).setPositiveButton (
			    owner.activity.getString (owner.activity.buttonIds[owner.activity.langIndex]),
			    new DialogClickListener (this)
			)
			    .setOnCancelListener (new DialogCancelListener (this))
			    .setMessage (owner.activity.getString (owner.activity.messageIds[owner.activity.langIndex]));
			AlertDialog dialog = builder.create ();
			// Touching outside does nothing, but the back key still cancels and reaches
			// DialogCancelListener.
			dialog.setCanceledOnTouchOutside (false);
			/* Show the dialog. */
			dialog.show ();
		}
		catch (Exception e)
		{
		}
	}

	final IGPFreemiumActivity.DialogHost owner;
	final WebView webView;
}
