package com.yc.framework.plugin.virtual;

import android.os.SystemClock;
import android.util.Log;

import com.yc.framework.core.NativeInput;

final class KeyRepeatThread extends Thread {
	final KeyDispatcher owner;

	KeyRepeatThread(KeyDispatcher owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		while (true) {
			if (VirtualDevice.keyDown[Math.abs(owner.lastKeyCode)] && owner.lastKeyCode != 0
					&& SystemClock.uptimeMillis() - owner.lastKeyTime >= 120L) {
				NativeInput.plugin.keyReleased(owner.lastKeyCode);
				Log.d(VirtualDevice.class.getSimpleName(), "Dispatch physical key event type: UP ["
						+ owner.lastKeyCode + "]");
				VirtualDevice.keyDown[Math.abs(owner.lastKeyCode)] = false;
				owner.lastKeyCode = 0; // released: the next press of this key is not released at once
			}
			SystemClock.sleep(40L);
		}
	}
}
