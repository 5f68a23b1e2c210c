package com.yc.framework.plugin.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;

import game.ui.GameRun;
import game.ui.InputState;
import game.ui.UiController;

import javax.microedition.lcdui.TouchHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The device's keys, delivered to the activity's view: each key that goes up is released in the game. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class KeyReleaseTest {
    @Test
    public void twoKeysReleasedWithin120MsOfEachOtherBothEndReleased() {
        GameRun.startToMenu();
        // Keys go to the view as a device delivers them, not straight to the plugin.
        View view = NativeInput.plugin.getScreen().getView();
        int left = NativeInput.plugin.mapKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
        int fire = NativeInput.plugin.mapKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int key : new int[] { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER }) { // 20 ms apart
            long down = SystemClock.uptimeMillis();
            view.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, key, 0));
            GameRun.idle();
            view.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, key, 0));
        }
        assertTrue(VirtualDevice.keyDown[left] && VirtualDevice.keyDown[fire]); // up, each held 120 ms more for the game
        // Both delayed releases must arrive, leaving no bit set in the game's held mask.
        GameRun.waitFor(() -> !VirtualDevice.keyDown[left] && !VirtualDevice.keyDown[fire]);
        assertEquals(0, InputState.heldKeys);
    }

    @Test
    public void thePadReleasesTheDirectionItTurnsFromAndOnlyADownPresses() {
        GameRun.startToMenu();
        TouchHandle.downcontor = true; // a swipe from the pad's centre holds right, then turns left
        TouchHandle.startHandleKeyBoard(54);
        NativeInput.plugin.keyPressed(54);
        TouchHandle.startHandleKeyBoard(52);
        NativeInput.plugin.keyPressed(52);
        // Turning from 54 to 52 released 54, so only 52's bit remains.
        assertEquals(InputState.toKeyMask(52), InputState.heldKeys);
        TouchHandle.downcontor = false;
        // Once the pad lets go, the held key is released although no up event was sent for it.
        TouchHandle.startHandleKeyBoard(52);
        assertEquals(0, InputState.heldKeys);

        // A move and an up with no down before them must not leave the pointer marked down.
        UiController.pointerDown = false;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            VirtualDevice.gestureListener.onTouch(MotionEvent.obtain(now, now, action, 300, 200, 0));
        }
        assertFalse(UiController.pointerDown);
    }
}
