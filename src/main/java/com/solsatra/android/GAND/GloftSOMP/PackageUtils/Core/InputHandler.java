/*
 * Turns the main view's key and touch events into native calls and reports whether each one was
 * consumed. Menu and Back go to native code on both press and release. Volume key releases go to
 * native code only when a test config override turns this on. Touch events become one native call
 * per pointer, with code 0 for down, 1 for move, 2 for up and 3 for cancel.
 */
package com.solsatra.android.GAND.GloftSOMP.PackageUtils.Core;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftSOMP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftSOMP.PackageUtils.JNIBridge;

/**
 * The InputHandler is the object that will handle any input events received by the app main view
 * All methods will receive the input event and decide if the event needs to be consumed
 * by native code, or if the default behaviour for it should be applied
 */

public class InputHandler {

	public InputHandler() {

	}

	/**
	 * Generic motion events are never consumed, so the view's default handling always runs.
	 */
	public boolean onGenericMotion(MotionEvent ev) {
		return false;
	}

	/**
	 * Only Menu and Back presses are forwarded, with true marking the press, and reported as
	 * consumed; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			JNIBridge.NativeKeyAction(keyCode, true);
			r = true;
			break;
		default:
			r = false;
			break;
		}
		return r;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                JNIBridge.NativeKeyAction(keyCode, false);
                handled = true;
                break;
            default:
                // The override file is read again on every release of a key other than Menu or
                // Back.
                String languageWithVolume = SUtils
                        .getOverriddenSetting(
                                "/sdcard/solsatra/games/GloftSOMP/qaTestingConfigs.txt",
                                "LANGUAGE_WITH_VOLUME");
                // Volume releases are forwarded only when the override equals "1". Handled stays
                // false, so the system's own volume handling still runs.
                if (languageWithVolume != null && languageWithVolume.equals("1")) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                            || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        JNIBridge.NativeVolumeAction(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                        break;
                    }
                }
                break;

        }
        return handled;
	}

	public boolean onTouch(MotionEvent e) {
		boolean r = true;

		// For down and up events the action index names the pointer that changed; its id stays the
		// same across events, while indices can shift.
		int actionPointerIndex = e.getActionIndex();
		int actionPointerId = e.getPointerId(actionPointerIndex);

		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			JNIBridge.NativeOnTouch(0,
				e.getX(actionPointerIndex),
				e.getY(actionPointerIndex),
				actionPointerId);
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			JNIBridge.NativeOnTouch(2,
				e.getX(actionPointerIndex),
				e.getY(actionPointerIndex),
				actionPointerId);
			break;

		case MotionEvent.ACTION_MOVE:
			// A move event holds the current position of every active pointer, so each pointer is
			// reported with its own id.
			int pointerCount = e.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				JNIBridge.NativeOnTouch(1,
					e.getX(i),
					e.getY(i),
					e.getPointerId(i));
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			JNIBridge.NativeOnTouch(3,
				e.getX(actionPointerIndex),
				e.getY(actionPointerIndex),
				actionPointerId);
			break;

		case MotionEvent.ACTION_OUTSIDE:
		default:
			r = false;
			break;
		}

		return r;
	}
}
