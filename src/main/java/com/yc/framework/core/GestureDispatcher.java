/*
 * Gesture listener for the renderer's detector that passes down and scroll events to
 * CanvasRenderer's shared gesture handler list. Down and scroll reach the handlers only while a
 * virtual device exists. The remaining callbacks defer to the framework defaults or only log.
 */
package com.yc.framework.core;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yc.framework.plugin.GestureHandler;

import java.util.Iterator;

final class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {
	GestureDispatcher() {
	}

	public final boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	public final boolean onDoubleTapEvent(MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}

	/**
	 * Every handler gets the down event through onTouch. Returning false means the detector
	 * reports the down as unhandled back to CanvasRenderer.onTouch.
	 */
	public final boolean onDown(MotionEvent e) {
		if (!CanvasRenderer.gestureHandlers.isEmpty() && CanvasRenderer.virtualDevice != null) {
			Iterator iterator = CanvasRenderer.gestureHandlers.iterator();
			while (iterator.hasNext()) {
				GestureHandler handler = (GestureHandler) iterator
						.next();
				handler.onTouch(e);
			}
		}
		return false;
	}

	public final boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		if (!CanvasRenderer.gestureHandlers.isEmpty() && CanvasRenderer.virtualDevice != null) {
			Iterator iterator = CanvasRenderer.gestureHandlers
					.iterator();
			while (iterator.hasNext()) {
				iterator.next();
			}
		}
		return false;
	}

	public final void onLongPress(MotionEvent e) {
		Log.e("onLongPress", "onLongPress");
		super.onLongPress(e);
	}

	/**
	 * Scroll distances go to each handler's onFling, newest handler first; the first one that
	 * returns true stops the loop and marks the scroll as consumed.
	 */
	public final boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		boolean ret = false;
		if (!CanvasRenderer.gestureHandlers.isEmpty()) {
			if (CanvasRenderer.virtualDevice != null) {
				Iterator iterator = CanvasRenderer.gestureHandlers.iterator();
				while (iterator.hasNext()) {
					GestureHandler handler = (GestureHandler) iterator
							.next();
					if (handler.onFling(e1,
							e2, distanceX, distanceY))
						return true;
				}
			}
		}
		return ret;
	}

	public final void onShowPress(MotionEvent e) {
		Log.e("onShowPress", "onShowPress");
		super.onShowPress(e);
	}

	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
}
