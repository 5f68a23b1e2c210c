/*
 * Logs each trackball event's action code and raw screen coordinates, and returns false for every
 * event without taking any other action.
 */
package com.yc.framework.plugin.virtual;

import android.util.Log;
import android.view.MotionEvent;

import com.yc.framework.plugin.TrackballHandler;

final class TrackballDispatcher implements TrackballHandler {

	@Override
	public boolean onTrackball(final MotionEvent event) {
		final int code = event.getAction();
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();

		Log.d(VirtualDevice.class.getSimpleName(), "Trackball event type:"
				+ code + "[" + x + "][" + y + "]");
		return false;
	}
}
