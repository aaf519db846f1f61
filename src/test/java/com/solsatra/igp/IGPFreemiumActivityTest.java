/*
 * Robolectric tests that drive IGPFreemiumActivity from the outside and check what it shows and
 * what it sends back to its page. Each test gets a fresh activity from start(), which sets the
 * marketing site and the language first and then creates the screen from a view intent. Because
 * Robolectric's WebView only records calls, the tests call the captured WebViewClient and
 * JavaScript interface directly, then read the page's callbacks from the last URL loaded. The
 * rewards test swaps the site for a local StubServer that serves files written into a temporary
 * folder.
 */
package com.solsatra.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.solsatra.android.GAND.GloftSOMP.MainActivity;
import com.solsatra.android.GAND.GloftSOMP.R;
import com.solsatra.android.GAND.GloftSOMP.UtilsWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IGPFreemiumActivityTest {
	/**
	 * Root folder served by the StubServer in the rewards test; fetch writes the answer file
	 * beneath it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ActivityController<IGPFreemiumActivity> controller;
	IGPFreemiumActivity igp;

	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		UtilsWrapper.SetMarketingSite("http://127.0.0.1:9");
		// French is chosen so that the tests can check the French texts: "Chargement..." for
		// loading, and IGP_ERROR_FR and IGP_BUTTON_FR for the error dialog.
		UtilsWrapper.setGameLanguage("fr");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://igp.example/redir/page.html?game=ABCD"));
		// Only onCreate runs here; resumeAndWait later drives start().resume() when a test needs
		// it.
		controller = Robolectric.buildActivity(IGPFreemiumActivity.class, intent).create();
		igp = controller.get();
	}

	/**
	 * The page's JavaScript callbacks reach it as loadUrl("javascript:name()"), so the last loaded
	 * URL shows which callback the activity fired.
	 */
	String lastUrl() {
		return shadowOf(igp.webView).getLastLoadedUrl();
	}

	@Test
	public void pageLoadsThroughTheSiteWithLoadingTextAndErrorClosesTheScreen() {
		assertEquals("http://127.0.0.1:9/redir/page.html?game=ABCD", lastUrl());
		assertTrue(igp.webView.getSettings().getJavaScriptEnabled());
		PageClient client = (PageClient) shadowOf(igp.webView).getWebViewClient();
		client.onPageStarted(igp.webView, lastUrl(), null);
		assertTrue(igp.progressDialog.isShowing());
		assertEquals("Chargement...", shadowOf(igp.progressDialog).getMessage().toString());
		client.onPageFinished(igp.webView, lastUrl());
		// Finishing the page both dismisses the loading dialog and clears the field to null.
		assertNull(igp.progressDialog);

		client.onReceivedError(igp.webView, -2, "offline", lastUrl());
		assertEquals(View.INVISIBLE, igp.webView.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(igp.getString(R.string.IGP_ERROR_FR), shadowOf(dialog).getMessage().toString());
		assertEquals(igp.getString(R.string.IGP_BUTTON_FR), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The click handling is posted to the main looper, so it has to be idled before
		// isFinishing can turn true.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(igp.isFinishing());

		WebView webView = igp.webView;
		// Destroying clears igp.webView, so the view is kept in a local first to check that
		// destroy reached it.
		controller.pause().stop().destroy();
		assertNull(igp.webView);
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void backOnTheErrorMessageClosesTheScreen() {
		((PageClient) shadowOf(igp.webView).getWebViewClient()).onReceivedError(igp.webView, -2, "offline", lastUrl());
		// Backing out of the error dialog must close the screen just as its button does.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(igp.isFinishing());
	}

	/**
	 * Asks for a video with the names of its error and done callbacks; idling lets the activity's
	 * posted work build the video view before it is returned.
	 */
	VideoView play() {
		((PageInterface) shadowOf(igp.webView).getJavascriptInterface(PageInterface.NAME)).playVideo("http://127.0.0.1:9/v.mp4", "onVideoError", "onVideoDone");
		ShadowLooper.idleMainLooper();
		return igp.videoView;
	}

	/**
	 * True once the video flag is cleared and the content's first child is the page view again,
	 * which means the video layout is gone.
	 */
	boolean backOnPage() {
		ViewGroup content = igp.findViewById(android.R.id.content);
		return !igp.videoPlaying && content.getChildAt(0) == igp.mainView;
	}

	@Test
	public void videoPlaysOnceReadyAndCompletionCallsThePage() {
		VideoView video = play();
		assertTrue(igp.videoPlaying);
		assertEquals("http://127.0.0.1:9/v.mp4", shadowOf(video).getVideoURIString());
		// The loading dialog stays up until the player reports that it is prepared.
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Chargement...", shadowOf(progress).getMessage().toString());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(progress.isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// Completion restores the page and calls the done callback named in playVideo.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(backOnPage());
		assertEquals("javascript:onVideoDone()", lastUrl());
	}

	@Test
	public void errorBackAndSkipCallTheErrorCallback() {
		shadowOf(play()).getOnErrorListener().onError(null, 1, 0);
		assertTrue(backOnPage());
		assertEquals("javascript:onVideoError()", lastUrl());

		VideoView video = play();
		// Resetting the last URL shows that the error callback checked below is a new call and not
		// the one left by the previous step.
		igp.webView.loadUrl("about:blank");
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(backOnPage());
		assertEquals("javascript:onVideoError()", lastUrl());

		play();
		igp.webView.loadUrl("about:blank");
		// The skip button is the second child of the video layout.
		ImageButton skip = (ImageButton) igp.videoLayout.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// Pressing the button tints it, so a color filter is now set.
		skip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNotNull(skip.getColorFilter());
		// Releasing outside the bounds, at (-5, -5), must not skip: the video keeps playing.
		skip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -5, -5, 0));
		assertTrue(igp.videoPlaying);
		// Releasing inside skips, and a skip reports through the error callback just as back does.
		skip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(backOnPage());
		assertEquals("javascript:onVideoError()", lastUrl());
	}

	/**
	 * The onResume callback arrives only after some delay, so this polls up to 100 times 20 ms,
	 * about 2 s, idling the main looper on each pass so that posted work can run.
	 */
	void resumeAndWait() throws Exception {
		igp.webView.loadUrl("about:blank");
		controller.start().resume();
		for (int i = 0; i < 100 && !"javascript:onResume()".equals(lastUrl()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("javascript:onResume()", lastUrl());
	}

	@Test
	public void pauseStopsVideoAndPageAndResumeRestartsThemOnceUnlocked() throws Exception {
		VideoView video = play();
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		resumeAndWait();
		// Pausing must pause both the playing video and the web view.
		controller.pause().stop();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertTrue(shadowOf(igp.webView).wasOnPauseCalled());
		resumeAndWait();
		assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
		assertTrue(shadowOf(igp.webView).wasOnResumeCalled());
	}

	/** Records what the game hears, and lets the test wait for the last report. */
	static class Rewards implements IGPFreemiumActivity.RewardCallback {
		/**
		 * Reports in the order they arrive; an item reads as "id type amount install destGameCode
		 * creation".
		 */
		final List<String> heard = new ArrayList<String>();
		/**
		 * Only onMessage and onStatus count down, so every item reported before the final message
		 * ends up in the list.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void onItem(int id, String type, int amount, int install, String destGameCode, String creation) {
			heard.add(id + " " + type + " " + amount + " " + install + " " + destGameCode + " " + creation);
		}

		public void onMessage(String title, String description) {
			heard.add(title + ": " + description);
			done.countDown();
		}

		public void onStatus(int status, String message) {
			heard.add(status + " " + message);
			done.countDown();
		}
	}

	/**
	 * Writes the answer as the file the server will return, or deletes it so that the request gets
	 * a 404, then waits up to 10 s for the final report.
	 */
	List<String> fetch(StubServer server, String answer) throws Exception {
		// The server maps the request path to this file, so fetchRewards has to ask for
		// /redir/rewards.php on the marketing site.
		File file = new File(folder.getRoot(), "redir/rewards.php");
		file.getParentFile().mkdirs();
		if (answer == null)
			file.delete();
		else
			Files.write(file.toPath(), answer.getBytes("UTF-8"));
		Rewards rewards = new Rewards();
		IGPFreemiumActivity.fetchRewards("ABCD", 2, rewards);
		assertTrue(rewards.done.await(10, TimeUnit.SECONDS));
		return rewards.heard;
	}

	@Test
	public void rewardsAreFetchedThroughTheSiteAndEachAnswerReported() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the site
		// address.
		StubServer server = new StubServer(0, folder.getRoot());
		UtilsWrapper.SetMarketingSite("http://127.0.0.1:" + server.getPort());
		try {
			// Each item is reported with isInstall as its install value, followed by the message
			// as "title: content".
			assertEquals(Arrays.asList("7 coins 100 1 XYZ 2026-12-01", "1 gems 5 0 ABCD 2026-12-02", "Gift: For you"),
					fetch(server, "{\"status\":0,\"items\":[{\"id\":7,\"type\":\"coins\",\"amount\":100,\"isInstall\":1,\"destGameCode\":\"XYZ\",\"creation\":\"2026-12-01\"},"
							+ "{\"id\":1,\"type\":\"gems\",\"amount\":5,\"isInstall\":0,\"destGameCode\":\"ABCD\",\"creation\":\"2026-12-02\"}],"
							+ "\"message\":{\"title\":\"Gift\",\"content\":\"For you\"}}"));
			// An empty item list is reported as status 0 with a fixed text.
			assertEquals(Arrays.asList("0 No items retrieved."), fetch(server, "{\"status\":0,\"items\":[]}"));
			// A status other than 0 passes its message string straight through.
			assertEquals(Arrays.asList("3 Not eligible"), fetch(server, "{\"status\":3,\"message\":\"Not eligible\"}"));
			// A body that is not JSON gives -1 with the exception text appended.
			assertTrue(fetch(server, "not json").get(0).startsWith("-1 Exception occured: "));
			// A missing file makes the server answer 404, which is reported as a null response.
			assertEquals(Arrays.asList("-1 Response is null. Check your network connection."), fetch(server, null));
		} finally {
			// Stopped in finally so that the port is released even when an assertion fails.
			server.stop();
		}
	}
}
