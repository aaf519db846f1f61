/*
 * Gives the video skip button pressed feedback and lets a release on it leave the video. The image
 * is tinted while the finger is over it. A release inside the button clears videoPlaying, restores
 * mainView and calls the page's errorCallback script function.
 */
package com.solsatra.igp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class ButtonTouchListener implements View.OnTouchListener
{
	ButtonTouchListener (VideoPlaybackTask task)
	{
		this.task = task;
	}

	public boolean onTouch (View v, MotionEvent e)
	{
		final int TRANSPARENT = Color.argb (0, 0, 0, 0);
		// Black at alpha 100 of 255, drawn with SRC_ATOP over the image's own pixels, so the
		// button darkens without tinting its transparent areas.
		final int OPAQUE = Color.argb (100, 0, 0, 0);
		final float LEFT = 0.0f;
		final float RIGHT = v.getWidth ();
		final float TOP = 0.0f;
		final float BOTTOM = v.getHeight ();

		float x = e.getX ();
		float y = e.getY ();
		boolean handled = true;
		switch (e.getAction ())
		{
			case MotionEvent.ACTION_DOWN:
				((ImageButton)v).setColorFilter (OPAQUE, PorterDuff.Mode.SRC_ATOP);
				break;
			case MotionEvent.ACTION_MOVE:
				// Bounds are inclusive: with a width of 140 px, x = 140 still counts as inside,
				// while x = 150 clears the tint.
				if (x < LEFT || x > RIGHT || y < TOP || y > BOTTOM)
				{
					((ImageButton)v).setColorFilter (TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					((ImageButton)v).setColorFilter (OPAQUE, PorterDuff.Mode.SRC_ATOP);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (x < LEFT || x > RIGHT || y < TOP || y > BOTTOM)
				{
					((ImageButton)v).setColorFilter (TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					task.host.activity.videoPlaying = false;
					task.host.activity.setContentView (task.host.activity.mainView);
					task.host.activity.webView.loadUrl ("javascript:" + task.errorCallback + "()");
				}
				break;
			// Other actions, such as ACTION_CANCEL, return false and leave the tint as it was.
			default:
				handled = false;
		}
		return handled;
	}

	final VideoPlaybackTask task;
}
