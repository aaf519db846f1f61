/*
 * Activity that shows the promotion page in a JavaScript-enabled WebView and plays the videos the
 * page asks for. onCreate loads the intent's data through the marketing redirection site.
 * PageClient shows the loading text and error UI around that load. PageInterface lets the page
 * call playVideo, which hands playback to VideoPlaybackTask on the UI thread. langIndex picks
 * localized strings from the three id arrays. fetchRewards and getHttpResponse are static and need
 * no activity instance.
 */
package com.solsatra.igp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solsatra.android.GAND.GloftSOMP.R;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The in-game promotion screen: the promotion page, given in the intent's data, and its videos. */
public class IGPFreemiumActivity extends Activity
{
	/** The game's language codes; langIndex, buttonIds, messageIds and loadingIds follow them. */
	static String[] langCodes = UtilsWrapper.languageCodes;

	/**
	 * Read by onPause to decide whether the VideoView needs pausing.
	 */
	boolean videoPlaying = false;
	FrameLayout mainView;
	WebView webView;
	VideoView videoView;
	RelativeLayout videoLayout;
	ProgressDialog progressDialog;
	/**
	 * Must stay within the arrays' 23 entries, because PageClient reads loadingIds[langIndex] with
	 * no check.
	 */
	int langIndex;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		langIndex = UtilsWrapper.getGameLanguageIndex ();
		mainView = new FrameLayout (this);
		webView = new WebView (this);
		// JavaScript must be on for the page to reach the interface registered below.
		webView.getSettings ().setJavaScriptEnabled (true);
		webView.setWebViewClient (new PageClient (this));
		// Registered before loadUrl, so window.IGP already exists when the page's scripts first
		// run.
		webView.addJavascriptInterface (new PageInterface (this), PageInterface.NAME);
		mainView.addView (webView);
		setContentView (mainView);
		webView.loadUrl (UtilsWrapper.GetMarketingRedirectionSite (getIntent ().getDataString ()));
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();
		// A new thread is started on every resume.
		new KeyguardWaitThread (this).start ();
	}

	@Override
	protected void onPause ()
	{
		super.onPause ();
		if (videoPlaying && videoView != null) videoView.pause ();
		if (webView != null)
		{
			webView.onPause ();
			// pauseTimers stops JavaScript and layout timers for every WebView in the process, not
			// just this one.
			webView.pauseTimers ();
		}
	}

	@Override
	protected void onDestroy ()
	{
		dismissProgress ();
		// onDestroy runs on the UI thread, where runOnUiThread runs the task at once, so the
		// WebView is removed before super.onDestroy.
		runOnUiThread (new WebViewRemover (this));
		super.onDestroy ();
	}

	/** Closes the screen. */
	void onDialogClosed ()
	{
		finish ();
	}

	void dismissProgress ()
	{
		// Runs the task on the caller's thread instead of posting it, unlike the copy PageClient
		// posts.
		new ProgressDismissTask (this).run ();
	}

	/** Plays a video full screen on the UI thread, with the skip button. */
	void playVideo (String videoUrl, String errorCallback, String completionCallback)
	{
		// PageInterface calls arrive on the WebView's JavaScript thread, so playback is moved to
		// the UI thread. The skip-button bitmap is decoded on the calling thread for each video.
		runOnUiThread (new VideoPlaybackTask (new VideoHost (this, this), videoUrl, errorCallback, completionCallback,
		    BitmapFactory.decodeResource (getResources (), R.drawable.igp_skip_button)));
	}

	/** Fetches the game's rewards on a new thread and reports them through the callback. */
	public static void fetchRewards (String gameCode, int langIndex, RewardCallback callback)
	{
		// Each call starts its own thread and returns at once.
		new Thread (new RewardsFetchTask (gameCode, langIndex, callback)).start ();
	}

	/** GET of the address through the marketing site: the body, or null on failure. */
	static String getHttpResponse (String url)
	{
		try
		{
			// The address goes through GetMarketingRedirectionSite first, the same as the page in
			// onCreate.
			HttpURLConnection connection = (HttpURLConnection)new URL (UtilsWrapper.GetMarketingRedirectionSite (url)).openConnection ();
			connection.setConnectTimeout (15000);
			connection.setReadTimeout (15000);
			// Any status other than 200 yields null, the same as a thrown exception, so a caller
			// cannot tell the two apart.
			if (connection.getResponseCode () != HttpURLConnection.HTTP_OK) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			try (InputStream in = connection.getInputStream ())
			{
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read (buffer)) != -1;) out.write (buffer, 0, n);
			}
			// The whole body is buffered in memory before it is decoded as UTF-8.
			return out.toString ("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** What the game hears from a rewards fetch. */
	public interface RewardCallback
	{
		void onItem (int id, String type, int amount, int install, String destGameCode, String creation);

		void onMessage (String title, String description);

		void onStatus (int status, String message);
	}

	/** The activity that owns a dialog. */
	static class DialogHost
	{
		DialogHost (IGPFreemiumActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * PageClient passes this to ErrorDialogTask so the error dialog can reach the activity.
		 */
		final IGPFreemiumActivity activity;
	}

	/** The activity and context a video plays in. */
	static class VideoHost
	{
		/**
		 * playVideo passes the activity as both the activity and the context.
		 */
		VideoHost (IGPFreemiumActivity activity, Context context)
		{
			this.activity = activity;
			this.context = context;
		}

		final IGPFreemiumActivity activity;
		final Context context;
	}

	/**
	 * The three arrays have 23 entries each. Adding a language means adding a string id to each
	 * array at the same position. They are instance fields, so PageClient reaches loadingIds
	 * through the activity.
	 */
	final int[] buttonIds = {
		R.string.IGP_BUTTON_EN, R.string.IGP_BUTTON_DE, R.string.IGP_BUTTON_FR, R.string.IGP_BUTTON_IT, R.string.IGP_BUTTON_SP,
		R.string.IGP_BUTTON_BR, R.string.IGP_BUTTON_PT, R.string.IGP_BUTTON_JP, R.string.IGP_BUTTON_CN, R.string.IGP_BUTTON_KR,
		R.string.IGP_BUTTON_RU, R.string.IGP_BUTTON_TR, R.string.IGP_BUTTON_PL, R.string.IGP_BUTTON_CZ, R.string.IGP_BUTTON_NL,
		R.string.IGP_BUTTON_TH, R.string.IGP_BUTTON_VI, R.string.IGP_BUTTON_AR, R.string.IGP_BUTTON_ID, R.string.IGP_BUTTON_ZT,
		R.string.IGP_BUTTON_SC, R.string.IGP_BUTTON_ZH, R.string.IGP_BUTTON_ES_LATAM
	};
	final int[] messageIds = {
		R.string.IGP_ERROR_EN, R.string.IGP_ERROR_DE, R.string.IGP_ERROR_FR, R.string.IGP_ERROR_IT, R.string.IGP_ERROR_SP,
		R.string.IGP_ERROR_BR, R.string.IGP_ERROR_PT, R.string.IGP_ERROR_JP, R.string.IGP_ERROR_CN, R.string.IGP_ERROR_KR,
		R.string.IGP_ERROR_RU, R.string.IGP_ERROR_TR, R.string.IGP_ERROR_PL, R.string.IGP_ERROR_CZ, R.string.IGP_ERROR_NL,
		R.string.IGP_ERROR_TH, R.string.IGP_ERROR_VI, R.string.IGP_ERROR_AR, R.string.IGP_ERROR_ID, R.string.IGP_ERROR_ZT,
		R.string.IGP_ERROR_SC, R.string.IGP_ERROR_ZH, R.string.IGP_ERROR_ES_LATAM
	};
	final int[] loadingIds = {
		R.string.IGP_LOADING_EN, R.string.IGP_LOADING_DE, R.string.IGP_LOADING_FR, R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP,
		R.string.IGP_LOADING_BR, R.string.IGP_LOADING_PT, R.string.IGP_LOADING_JP, R.string.IGP_LOADING_CN, R.string.IGP_LOADING_KR,
		R.string.IGP_LOADING_RU, R.string.IGP_LOADING_TR, R.string.IGP_LOADING_PL, R.string.IGP_LOADING_CZ, R.string.IGP_LOADING_NL,
		R.string.IGP_LOADING_TH, R.string.IGP_LOADING_VI, R.string.IGP_LOADING_AR, R.string.IGP_LOADING_ID, R.string.IGP_LOADING_ZT,
		R.string.IGP_LOADING_SC, R.string.IGP_LOADING_ZH, R.string.IGP_LOADING_ES_LATAM
	};
}
