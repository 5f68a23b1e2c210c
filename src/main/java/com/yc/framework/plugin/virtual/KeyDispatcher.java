/*
 * Forwards physical key events to the game with a deferred release. A key-up only records its time
 * and code, and KeyRepeatThread dispatches the release 120 ms later unless a key-down arrives
 * first. Both classes synchronize on this dispatcher and share VirtualDevice.keyDown. A key
 * pressed again within that window therefore continues as one press with repeats, not a release
 * and a new press.
 */
package com.yc.framework.plugin.virtual;

import android.util.Log;
import android.view.KeyEvent;

import com.yc.framework.core.NativeInput;
import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.KeyHandler;

final class KeyDispatcher implements KeyHandler {

    /** Last released physical button code of each key index (0: none waits for release). */
    final int[] lastKeyCode = new int[VirtualDevice.keyDown.length];

    /** Last released button time of each key index. */
    final long[] lastKeyTime = new long[VirtualDevice.keyDown.length];

    /** Physical button state monitoring thread. */
    private final Thread repeatThread = new KeyRepeatThread(this);

    @Override
    public synchronized boolean onKey(final KeyEvent event) {
        boolean handled = false;
        // Starts the release-checking thread on the first key event of any kind.
        if (!repeatThread.isAlive()) {
            repeatThread.start();
            Log.d(VirtualDevice.class.getSimpleName(),
                    "Dispatch physical key state daemon thread start.");
        }
        int code = event.getKeyCode();
        final int action = event.getAction();

        // Back pauses and exits the game when an activity instance exists; without one it is
        // mapped like any other key.
        if (code == KeyEvent.KEYCODE_BACK)
        {
            if (YiCaiGameActivity.activityInstance!=null){
                ((YiCaiGameActivity)YiCaiGameActivity.activityInstance).manager.pauseApp();
                ((YiCaiGameActivity)YiCaiGameActivity.activityInstance).exitGame();
                return true;
            }
        }

        code = NativeInput.plugin.mapKeyCode(code);
        final long time = event.getEventTime();
        // Mapped codes may be negative, so the absolute value indexes the state arrays: code -5
        // uses index 5, and 0 or anything at least keyDown.length is rejected.
        final int index = Math.abs(code);
        if (code == 0 || index >= VirtualDevice.keyDown.length) {
            return false;
        } else {
            switch (action) {
            // Dispatch on keyUp.
            case KeyEvent.ACTION_UP:
                // The release is only scheduled here; keyDown stays true until the repeat thread
                // sees that 120 ms have passed.
                lastKeyTime[index] = time;
                lastKeyCode[index] = code;
                handled = true;
                break;

            // Dispatch on keyDown.
            case KeyEvent.ACTION_DOWN:
                lastKeyCode[index] = 0; // pressed again: its earlier release is void
                if (VirtualDevice.keyDown[index]) {
                    // Button still held down: dispatch a repeat.
                    if (NativeInput.plugin.isKeyRepeatEnabled()) {
                        NativeInput.plugin.keyRepeated(code);

                        Log.d(VirtualDevice.class.getSimpleName(),
                                "Dispatch physical key event type: REPEAT ["
                                        + code + "]");
                    }
                } else {
                    VirtualDevice.keyDown[index] = true;
                    NativeInput.plugin.keyPressed(code);

                    Log.d(VirtualDevice.class.getSimpleName(),
                            "Dispatch physical key event type: DOWN [" + code
                                    + "]");
                }
                handled = true;
                break;

            default:
                Log.d(VirtualDevice.class.getSimpleName(),
                        "Unkown key event type:" + action + "[" + code + "]");
                break;
            }
        }
        return handled;
    }

}
