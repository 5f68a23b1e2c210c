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
			int x1 = (int) ((x - VirtualDevice.offsetX) / VirtualDevice.scaleX);
			int y1 = (int) ((y - VirtualDevice.offsetY) / VirtualDevice.scaleY);
			NativeInput.plugin.pointerPressed(x1, y1);
			TouchHandle.pointpress(x1, y1);
			TouchHandle.startHandleKeyBoard(VirtualDevice.lastDirection);
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("onScoll", "e1.x" + e1.getRawX() + "e1.y" + e1.getRawY());
		Log.e("onScoll", "e2.x" + e2.getRawX() + "e2.y" + e2.getRawY());
		int frameId = -1;
		int x = (int) e1.getX();
		int y = (int) e1.getY();
		int x1 = (int) e2.getX();
		int y1 = (int) e2.getY();

		Log.e("x", "x:" + x);
		Log.e("y", "y:" + y);
		Log.e("x1", "x1:" + x1);
		Log.e("y1", "y1:" + y1);

		if (VirtualDevice.scrolling) {
			if (!VirtualDevice.scrolling) {
				return true;
			}
		} else {
			VirtualDevice.scrolling = true;
			Log.v("onScroll", "two?");
			if (e1.getAction() == MotionEvent.ACTION_DOWN) {
				if (TouchHandle.isPointInCenter(x, y)) {

					if ((velocityX < 0) && (velocityY > velocityX)
							&& (velocityY < -velocityX)) // left direction
					{
						frameId = 54;
					} else if ((velocityX > 0) && (velocityY > -velocityX)
							&& (velocityY < velocityX)) // right direction
					{
						frameId = 52;
					} else if ((velocityY < 0) && (velocityX > velocityY)
							&& (velocityX < -velocityY)) // up direction
					{
						frameId = 56;
					} else if ((velocityY > 0) && (velocityX > -velocityY)
							&& (velocityX < velocityY)) // down direction
					{
						frameId = 50;
					}
					if (frameId != -1) {
						VirtualDevice.lastDirection = frameId;
						TouchHandle.downcontor = true;
						TouchHandle.startHandleKeyBoard(VirtualDevice.lastDirection);
						NativeInput.plugin.keyPressed(frameId);
					}
					return true;
				}
			}
		}
		return false;
	}
}
