/*
 * Robolectric tests that drive MainActivity and compare the ordered messages under JNIBridge.TAG,
 * read through Engine.log, with what should reach the engine. Setup swaps the plug-in class lists
 * so that RecordingPlugin is the only external plug-in, builds and resumes the activity, then
 * clears the log, so each test asserts only on what follows. Teardown puts the lists back and
 * deletes the QA settings file so that no test's state reaches the next.
 */
package com.solsatra.android.GAND.GloftSOMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftSOMP.PackageUtils.JNIBridge;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.Plugin;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.PluginDispatcher;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.PluginListExternal;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.PluginSystem.PluginListInternal;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameInputTest {
	/** A plug-in that logs each call under the engine's tag, so that both land in one ordered log. */
	public static class RecordingPlugin implements Plugin {
		public void init(Activity a, ViewGroup g) { log("init"); }
		/**
		 * Reports every result as handled, so a result that reaches it goes no further.
		 */
		public boolean onActivityResult(int code, int result, Intent data) { log("result " + code); return true; }
		public void onPause() { log("onPause"); }
		public void onPostPause() { log("onPostPause"); }
		public void onResume() { log("onResume"); }
		public void onPostResume() { log("onPostResume"); }
		/**
		 * Each entry starts with the class's simple name, so a SecondPlugin instance logs as
		 * SecondPlugin.
		 */
		void log(String what) { Log.i(JNIBridge.TAG, getClass().getSimpleName() + " " + what); }
	}

	/**
	 * A second plug-in type, so the dispatcher test can name one class twice and in both lists.
	 */
	public static class SecondPlugin extends RecordingPlugin {
	}

	/**
	 * The QA settings file the volume test writes. It is deleted after every test so its volume
	 * setting cannot reach the others.
	 */
	static final String QA_FILE = "/sdcard/solsatra/games/GloftSOMP/qaTestingConfigs.txt";

	String[] internal, external;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		// Saved so restore can put them back, because these static lists are shared by every test
		// in the run.
		internal = PluginListInternal.classNames;
		external = PluginListExternal.classNames;
		PluginListExternal.classNames = new String[] { RecordingPlugin.class.getName() };
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Cleared after setup so the creation and resume calls are not in the expected lists.
		ShadowLog.clear();
	}

	@After
	public void restore() {
		PluginListInternal.classNames = internal;
		PluginListExternal.classNames = external;
		new File(QA_FILE).delete();
	}

	@Test
	public void menuAndBackReachTheEngineAndAreConsumed() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		// 82 and 4 are the values of KEYCODE_MENU and KEYCODE_BACK. The boolean reads true for
		// Menu's key-down and false for Back's key-up. Letters and volume leave no log entry
		// without the QA setting.
		assertEquals(Arrays.asList("NativeKeyAction 82 true", "NativeKeyAction 4 false"), Engine.log());
	}

	@Test
	public void volumeReachesTheEngineOnlyWithTheQaSetting() throws Exception {
		new File(QA_FILE).getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(QA_FILE)) {
			// The setting sits on the second line, so the reader has to scan past an unrelated
			// key.
			writer.write("OTHER=0\nLANGUAGE_WITH_VOLUME=1\n");
		}
		// Volume still returns false, which leaves the key to the system. The log shows up as true
		// and down as false.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(Arrays.asList("NativeVolumeAction true", "NativeVolumeAction false"), Engine.log());
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, so four numbers make a two-pointer event.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids start at 5 so the last field in the log, the pointer id, cannot be mistaken for
			// the pointer index.
			properties[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The arguments after the coordinates are meta state, button state, x and y precision,
		// device id, edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReportTheChangedPointerAndMovesEveryPointer() {
		// Pointer index 1 shifted into the action's index bits, marking the second pointer as the
		// one that goes down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 420)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 420, 30, 440)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 421, 31, 441)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 421, 31, 441)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 422)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 423)));
		assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 14, 424)));
		// Down, pointer down, pointer up and up report only the pointer that changed, while move
		// reports every pointer. The codes are 0 for both downs, 1 for move, 2 for both ups and 3
		// for cancel. ACTION_OUTSIDE is neither consumed nor logged.
		assertEquals(Arrays.asList("NativeOnTouch 0 10.0 420.0 5", "NativeOnTouch 0 30.0 440.0 6",
				"NativeOnTouch 1 11.0 421.0 5", "NativeOnTouch 1 31.0 441.0 6", "NativeOnTouch 2 31.0 441.0 6",
				"NativeOnTouch 2 12.0 422.0 5", "NativeOnTouch 3 13.0 423.0 5"), Engine.log());
	}

	@Test
	public void pauseAndResumeReachTheEngineAndPluginsInOrder() {
		// In each half, the engine call falls between the plug-in's first hook and its post hook.
		controller.pause().resume();
		assertEquals(Arrays.asList("RecordingPlugin onPause", "NativeOnPause", "RecordingPlugin onPostPause",
				"RecordingPlugin onResume", "NativeOnResume", "RecordingPlugin onPostResume"), Engine.log());
	}

	@Test
	public void permissionResultRefreshesFlagsAndStopsTheLaterPlugins() {
		// The flags start opposite to what the grants give, so the refresh shows: phone is granted
		// and SMS is not.
		UtilsWrapper.hasPhonePermission = false;
		UtilsWrapper.hasSmsPermission = true;
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		Intent permissionScreen = new Intent(activity, GamePermission.class);
		// 60 is PermissionPlugin.REQUEST_CODE. The empty log below shows that RecordingPlugin
		// never saw it.
		activity.startActivityForResult(permissionScreen, 60);
		shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, null);
		assertTrue(UtilsWrapper.hasPhonePermission);
		assertFalse(UtilsWrapper.hasSmsPermission);
		assertEquals(new ArrayList<String>(), Engine.log());

		Intent other = new Intent(activity, GamePermission.class);
		// Any other code gets past PermissionPlugin and reaches RecordingPlugin.
		activity.startActivityForResult(other, 61);
		shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("RecordingPlugin result 61"), Engine.log());
	}

	@Test
	public void dispatcherLoadsInternalFirstSkipsMissingAndNonPluginsAndRegistersOnce() {
		// The internal list mixes a real plug-in, a missing class and a class that is not a
		// Plugin.
		PluginListInternal.classNames = new String[] { SecondPlugin.class.getName(), "no.such.Plugin", String.class.getName() };
		PluginListExternal.classNames = new String[] { RecordingPlugin.class.getName(), SecondPlugin.class.getName() };
		PluginDispatcher dispatcher = new PluginDispatcher();
		// A null layout is passed, which the recording plug-ins ignore.
		dispatcher.initPlugins(activity, null);
		dispatcher.onPause();
		// Internal names load before external ones. SecondPlugin, named in both lists, is
		// initialised twice but gets onPause only once, so it is registered once.
		List<String> expected = Arrays.asList("SecondPlugin init", "RecordingPlugin init", "SecondPlugin init",
				"SecondPlugin onPause", "RecordingPlugin onPause");
		assertEquals(expected, Engine.log());
	}
}
