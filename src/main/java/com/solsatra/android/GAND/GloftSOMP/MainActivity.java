/*
 * Launcher activity that wires the game together once and then forwards events. onCreate publishes
 * itself through activityContext, UtilsWrapper and AutoUpdate, sets an empty FrameLayout as the
 * content and lets a PluginHost attach the plug-ins to it. Later pause, resume and activity
 * results go to that host. Keys, touches and generic motion go to the InputHandler first.
 */
package com.solsatra.android.GAND.GloftSOMP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solsatra.android.GAND.GloftSOMP.PackageUtils.Core.InputHandler;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.Core.PluginHost;
import com.solsatra.android2d.AutoUpdate.AutoUpdate;

/**
 * The game's launcher activity: hands itself to the utilities, attaches the plug-ins to its layout
 * and passes lifecycle, results and input on to the plug-in host and the input handler.
 */
public class MainActivity extends Activity {
	/**
	 * Static, so it keeps the most recently created instance until the next onCreate replaces it.
	 */
	public static Context activityContext = null;

	private PluginHost pluginHost = null;
	private InputHandler inputHandler = null;

	public static Context getActivityContext() {
		return activityContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		UtilsWrapper.setContext(this);
		AutoUpdate.setContext(this);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		pluginHost = new PluginHost();
		pluginHost.attach(this, layout);
		inputHandler = new InputHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The host runs after the framework's own handling. The tests expect the plug-ins'
		// onPause, then the engine's pause, then onPostPause, in that order.
		pluginHost.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pluginHost.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The host passes the result to the plug-ins. In the tests, request code 60 stops at
		// PermissionPlugin and other codes reach later plug-ins.
		pluginHost.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The framework default runs only when the handler does not consume the key. The tests
		// expect Menu and Back to be consumed, and letters and volume not.
		return inputHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return inputHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return inputHandler.onTouch(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return inputHandler.onGenericMotion(event) || super.onGenericMotionEvent(event);
	}
}
