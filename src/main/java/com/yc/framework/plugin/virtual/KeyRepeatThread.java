package com.yc.framework.plugin.virtual;

import android.os.SystemClock;
import android.util.Log;

import com.yc.framework.core.NativeInput;

/**
 * Polls every 40 ms and sends the deferred releases recorded by KeyDispatcher.
 */
final class KeyRepeatThread extends Thread {
	final KeyDispatcher owner;

	KeyRepeatThread(KeyDispatcher owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		while (true) {
			for (int i = 0; i < owner.lastKeyCode.length; i++) { // each key that went up, 120 ms after it did
				synchronized (owner) { // with the key events: a press in between voids the release
					final int code = owner.lastKeyCode[i];
					if (VirtualDevice.keyDown[i] && code != 0
							&& SystemClock.uptimeMillis() - owner.lastKeyTime[i] >= 120L) {
						NativeInput.plugin.keyReleased(code);
						Log.d(VirtualDevice.class.getSimpleName(), "Dispatch physical key event type: UP ["
								+ code + "]");
						VirtualDevice.keyDown[i] = false;
						owner.lastKeyCode[i] = 0; // released: the next press of this key is not released at once
					}
				}
			}
			SystemClock.sleep(40L);
		}
	}
}
