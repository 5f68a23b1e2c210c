/*
 * Translates touch events into pointer calls on the game, converting screen positions into frame
 * coordinates with VirtualDevice's offsets and scale.
 */
package com.yc.framework.plugin.virtual;

import android.view.MotionEvent;

import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.TouchHandler;

final class TouchDispatcher implements TouchHandler {

	@Override
	public boolean onTouch(final MotionEvent event) {
		boolean handled = false;
		final int etype = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		int secondX = 0;
		int secondY = 0;
		// Second-pointer coordinates stay 0 unless the event carries more than one pointer.
		if (event.getPointerCount() > 1) {
			secondX = (int) ((event.getX(1) - VirtualDevice.offsetX) / VirtualDevice.scaleX);
			secondY = (int) ((event.getY(1) - VirtualDevice.offsetY) / VirtualDevice.scaleY);
		}
		// Only the first pointer's position is tested. Events whose first pointer lies outside the
		// frame, releases included, are left unhandled, and second-pointer events are dropped with
		// them.
		if (VirtualDevice.destRect.contains(x, y)) {
			int frameX = (int) ((x - VirtualDevice.offsetX) / VirtualDevice.scaleX);
			int frameY = (int) ((y - VirtualDevice.offsetY) / VirtualDevice.scaleY);
			switch (etype) {
			case MotionEvent.ACTION_DOWN:
				NativeInput.plugin.pointerPressed(frameX, frameY);
				break;
			case MotionEvent.ACTION_UP: {
				NativeInput.plugin.pointerReleased(frameX, frameY);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				NativeInput.plugin.pointerDragged(frameX, frameY);
				break;
			}
			case MotionEvent.ACTION_POINTER_2_DOWN:
				NativeInput.plugin.secondPointerPressed(secondX, secondY);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				NativeInput.plugin.secondPointerReleased(secondX, secondY);
				break;
			default: {
				break;
			}
			}
			// Any action inside the frame, including ignored ones, counts as handled.
			handled = true;
		}
		return handled;
	}
}
