package com.yc.framework.core;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yc.framework.plugin.GestureHandler;

import java.util.Iterator;

final class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {
	GestureDispatcher() {
	}

	public final boolean onDoubleTap(MotionEvent paramMotionEvent) {
		return super.onDoubleTap(paramMotionEvent);
	}

	public final boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
		return super.onDoubleTapEvent(paramMotionEvent);
	}

	public final boolean onDown(MotionEvent paramMotionEvent) {
		if (!CanvasRenderer.gestureHandlers.isEmpty() && CanvasRenderer.virtualDevice != null) {
			Iterator localIterator = CanvasRenderer.gestureHandlers.iterator();
			while (localIterator.hasNext()) {
				GestureHandler localGestureHandler = (GestureHandler) localIterator
						.next();
				localGestureHandler.onTouch(paramMotionEvent);
			}
		}
		return false;
	}

	public final boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		if (!CanvasRenderer.gestureHandlers.isEmpty() && CanvasRenderer.virtualDevice != null) {
			Iterator localIterator = CanvasRenderer.gestureHandlers
					.iterator();
			while (localIterator.hasNext()) {
				localIterator.next();
			}
		}
		return false;
	}

	public final void onLongPress(MotionEvent paramMotionEvent) {
		Log.e("onLongPress", "onLongPress");
		super.onLongPress(paramMotionEvent);
	}

	public final boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		boolean ret = false;
		if (!CanvasRenderer.gestureHandlers.isEmpty()) {
			if (CanvasRenderer.virtualDevice != null) {
				Iterator localIterator = CanvasRenderer.gestureHandlers.iterator();
				while (localIterator.hasNext()) {
					GestureHandler localGestureHandler = (GestureHandler) localIterator
							.next();
					if (localGestureHandler.onFling(paramMotionEvent1,
							paramMotionEvent2, paramFloat1, paramFloat2))
						return true;
				}
			}
		}
		return ret;
	}

	public final void onShowPress(MotionEvent paramMotionEvent) {
		Log.e("onShowPress", "onShowPress");
		super.onShowPress(paramMotionEvent);
	}

	public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
		return super.onSingleTapConfirmed(paramMotionEvent);
	}

	public final boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return super.onSingleTapUp(paramMotionEvent);
	}
}
