/*
 * Turns gestures into game input. A press inside the scaled frame becomes a pointer press in frame
 * coordinates. A fling that starts at a point TouchHandle reports as central becomes a directional
 * key press. Both paths read VirtualDevice's shared scaling and direction fields and also drive
 * TouchHandle.
 */
package com.yc.framework.plugin.virtual;

import android.util.Log;
import android.view.MotionEvent;

import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.GestureHandler;

import javax.microedition.lcdui.TouchHandle;

final class GestureDispatcher implements GestureHandler {

	@Override
	public boolean onTouch(final MotionEvent event) {
		final int etype = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		if (etype == MotionEvent.ACTION_DOWN && VirtualDevice.destRect.contains(x, y)) {
			// Maps screen to frame coordinates by removing the padding and dividing by the scale;
			// with offsetX 0 and scaleX 2.0, x 100 becomes 50.
			int frameX = (int) ((x - VirtualDevice.offsetX) / VirtualDevice.scaleX);
			int frameY = (int) ((y - VirtualDevice.offsetY) / VirtualDevice.scaleY);
			NativeInput.plugin.pointerPressed(frameX, frameY);
			TouchHandle.pointpress(frameX, frameY);
			TouchHandle.startHandleKeyBoard(VirtualDevice.lastDirection);
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("onScoll", "e1.x" + e1.getRawX() + "e1.y" + e1.getRawY());
		Log.e("onScoll", "e2.x" + e2.getRawX() + "e2.y" + e2.getRawY());
		int directionKey = -1;
		int x = (int) e1.getX();
		int y = (int) e1.getY();
		int endX = (int) e2.getX();
		int endY = (int) e2.getY();

		Log.e("x", "x:" + x);
		Log.e("y", "y:" + y);
		Log.e("x1", "x1:" + endX);
		Log.e("y1", "y1:" + endY);

		if (VirtualDevice.scrolling) {
			if (!VirtualDevice.scrolling) {
				return true;
			}
		} else {
			// A fling is classified only while scrolling is false; this method sets the flag and
			// never clears it.
			VirtualDevice.scrolling = true;
			Log.v("onScroll", "two?");
			if (e1.getAction() == MotionEvent.ACTION_DOWN) {
				if (TouchHandle.isPointInCenter(x, y)) {

					// The larger velocity component picks the direction: velocityX -300 with
					// velocityY 100 gives left, while an exact diagonal matches no branch and
					// leaves directionKey at -1.
					if ((velocityX < 0) && (velocityY > velocityX)
							&& (velocityY < -velocityX)) // left direction
					{
						directionKey = 54;
					} else if ((velocityX > 0) && (velocityY > -velocityX)
							&& (velocityY < velocityX)) // right direction
					{
						directionKey = 52;
					} else if ((velocityY < 0) && (velocityX > velocityY)
							&& (velocityX < -velocityY)) // up direction
					{
						directionKey = 56;
					} else if ((velocityY > 0) && (velocityX > -velocityY)
							&& (velocityX < velocityY)) // down direction
					{
						directionKey = 50;
					}
					if (directionKey != -1) {
						VirtualDevice.lastDirection = directionKey;
						TouchHandle.downcontor = true;
						TouchHandle.startHandleKeyBoard(VirtualDevice.lastDirection);
						NativeInput.plugin.keyPressed(directionKey);
					}
					// Returns true for a central fling even when no direction matched.
					return true;
				}
			}
		}
		return false;
	}
}
