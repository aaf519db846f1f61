/*
 * Starts the main activity under Robolectric and checks three things: setup registers it as the
 * current activity with both SUtils and MainActivity, resuming reaches the Engine log as
 * NativeOnResume, and a Back key-down is passed on as NativeKeyAction with key code 4 and a
 * pressed flag of true.
 */
package com.solsatra.android.GAND.GloftSOMP;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithPluginsAttachedAndBackReachesTheEngine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, SUtils.getActivity());
		assertSame(activity, MainActivity.getActivityContext());
		assertTrue(Engine.log().contains("NativeOnResume"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Engine.log().contains("NativeKeyAction 4 true"));
	}
}
