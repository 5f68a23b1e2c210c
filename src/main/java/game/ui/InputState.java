/*
 * Turns key input into per-frame bitmasks: the keys held, the keys newly pressed and the keys
 * newly released since the previous frame. Normally input comes from a six-element ring buffer
 * filled by enqueueKey, falling back to heldKeys when the buffer is empty. While scriptMode is on,
 * it comes instead from four-value groups queued by loadScript. update must run once per frame
 * before isKeyDown, isAnyPressed or matchesPressed are queried, because those read the masks it
 * writes.
 */
package game.ui;

import java.util.Vector;

public final class InputState {

    public static int keyState;
    /**
     * Bits set in the current mask but not the previous one; valid until the next update.
     */
    public static int pressedEdge;
    private static int releasedEdge;
    private static int doubleTapKeys;
    private static int lastPressedKeys;
    /**
     * Frames since the press that started the current tap sequence; pressing the same mask again
     * before this reaches 4 counts as a double tap.
     */
    private static int holdFrames;
    public static boolean scriptMode;
    public static int heldKeys;
    /**
     * queueHead is the next element to read and queueTail the next to write; equal values mean the
     * queue is empty.
     */
    private static int queueTail;
    private static int queueHead;
    private static int[] keyQueue = new int[6];
    /**
     * Script values are stored as strings and read back with Integer.parseInt. loadScript appends,
     * so a second load plays after the first.
     */
    private static Vector scriptValues = new Vector();

    /** Initialize input state. */
    public static void reset() {
        keyState = 0;
        pressedEdge = 0;
        releasedEdge = 0;
        doubleTapKeys = 0;
        lastPressedKeys = 0;
        holdFrames = 0;
        heldKeys = 0;
        for (int i = 0; i < 6; i++) keyQueue[i] = 0;
        // Clears the queue as well, so keys enqueued but not yet read are dropped.
        queueHead = 0;
        queueTail = 0;
    }

    /** Load a scripted key sequence. */
    public static void loadScript(int[] data) {
        scriptMode = true;
        for (int i = 0; i < data.length; i++) {
            scriptValues.addElement(String.valueOf(data[i]));
        }
    }

    /** Enqueue key as pending action for next update cycle. */
    public static boolean enqueueKey(int key) {
        // One element always stays unused to tell a full queue from an empty one, so at most five
        // keys can wait. With head at 0, a tail of 5 means full and the key is rejected.
        if ((queueTail + 1) % 6 == queueHead) return false;
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % 6;
        return true;
    }

    /**
     * Process input: called each game loop iteration before logic.
     * Polls key queue or script, computes pressed/released edges,
     * tracks double-tap state.
     */
    public static void update() {
        int currentKeys;
        if (scriptMode) {
            if (scriptValues.size() == 0) {
                // When the script runs out, normal input resumes on the next update; this frame
                // leaves the masks untouched.
                scriptMode = false;
                if (Game.currentState == 8) {
                    Game.setState(Game.currentState);
                }
                return;
            }
            // Each script entry is four values: key id, mode, frame counter, repeat counter
            int frameCount = Integer.parseInt((String) scriptValues.elementAt(2));
            int mode = Integer.parseInt((String) scriptValues.elementAt(1));
            int repeatCount = Integer.parseInt((String) scriptValues.elementAt(3));
            int keyId = Integer.parseInt((String) scriptValues.elementAt(0));
            int scriptKey = -1;
            // Key ids not listed leave scriptKey at -1, which has every bit set.
            switch (keyId) {
                case 7: scriptKey = 2048; break;
                case 3: scriptKey = 128; break;
                case 6: scriptKey = 8; break;
                case 1: scriptKey = 32; break;
                case 4: scriptKey = 4; break;
                case 2: scriptKey = 1; break;
                case 0: scriptKey = 16; break;
                case 9: scriptKey = 8192; break;
                case 8: scriptKey = 2; break;
                case 5: scriptKey = 262144; break;
                case 10: scriptKey = 16384; break;
                case 11: scriptKey = 32768; break;
            }
            if (mode == 2) {
                // Mode 2 removes this group's key bits from the previous mask first, so the edge
                // computation below reports them as newly pressed again.
                keyState &= ~scriptKey;
            }
            if (frameCount == 0) {
                // This zeroes scriptKey, so on the group's last frame every key is reported
                // released.
                scriptKey &= ~scriptKey;
                // While the repeat counter is positive, each such frame resets all input state,
                // decrements the counter and returns before any edges are computed.
                if (repeatCount > 0) {
                    reset();
                    scriptValues.removeElementAt(3);
                    scriptValues.insertElementAt(String.valueOf(repeatCount - 1), 3);
                    return;
                }
                // Removing from the highest index down keeps the lower indices valid and drops the
                // whole group, so the next group starts at element 0.
                scriptValues.removeElementAt(3);
                scriptValues.removeElementAt(2);
                scriptValues.removeElementAt(1);
                scriptValues.removeElementAt(0);
            } else if (frameCount > 0) {
                // A positive counter is decremented in place. A negative one matches neither
                // branch, so the group stays and its key is held every frame.
                scriptValues.removeElementAt(2);
                scriptValues.insertElementAt(String.valueOf(frameCount - 1), 2);
            }
            // Example: a previous mask of 0b0101 and a new one of 0b0110 give pressedEdge 0b0010
            // and releasedEdge 0b0001.
            pressedEdge = ~InputState.keyState & scriptKey;
            releasedEdge = InputState.keyState & (scriptKey ^ -1);
            keyState = scriptKey;
        } else {
            if (queueTail == queueHead) {
                // With nothing queued, the directly held keys are used; queued masks take priority
                // and are consumed one per frame.
                currentKeys = heldKeys;
            } else {
                currentKeys = keyQueue[queueHead];
                queueHead = (queueHead + 1) % 6;
            }
            pressedEdge = ~InputState.keyState & currentKeys;
            releasedEdge = InputState.keyState & (currentKeys ^ -1);
            keyState = currentKeys;
        }
        holdFrames++;
        if (pressedEdge != 0) {
            // A new tap sequence starts when there was no earlier press, the earlier press is 4 or
            // more frames old, or a different key mask was pressed.
            if (lastPressedKeys == 0 || holdFrames >= 4 || lastPressedKeys != pressedEdge) {
                holdFrames = 0;
                doubleTapKeys = 0;
                lastPressedKeys = pressedEdge;
            } else {
                // Example: a key is pressed (holdFrames reset to 0), released, then pressed again
                // two frames later. It arrives with holdFrames 2 and the same mask, so it counts
                // as a double tap. lastPressedKeys is then cleared, so a third press starts a new
                // sequence.
                doubleTapKeys = pressedEdge;
                lastPressedKeys = 0;
            }
        } else if (doubleTapKeys != 0) {
            // The double-tap mask lasts only for the frame of the second press.
            doubleTapKeys = 0;
        }
    }

    /** Check if specified key is currently held down. */
    public static boolean isKeyDown(int key) {
        return (InputState.keyState & key) != 0;
    }

    /** Check if any key was just pressed. */
    public static boolean isAnyPressed() {
        return pressedEdge != 0;
    }

    /** Check if key was just pressed this frame (rising edge). 0 = no key pressed. */
    public static boolean matchesPressed(int key) {
        // Passing 0 asks whether nothing was pressed this frame; any other value matches when at
        // least one of its bits was pressed.
        return (key == 0 && pressedEdge == 0) || (pressedEdge & key) != 0;
    }

    /** Convert raw event code to logical key mask. */
    public static int toKeyMask(int evtCode) {
        int key = 0;
        // Pairs of codes such as 1 and 50 map to the same mask; codes not listed give 0.
        switch (evtCode) {
            case 1:
            case 50: key = 1; break;
            case 3:
            case 52: key = 4; break;
            case 2:
            case 56: key = 2; break;
            case 4:
            case 54: key = 8; break;
            case -1: key = 524288; break;
            case 48: key = 16; break;
            case 49: key = 32; break;
            case 51: key = 128; break;
            case 6: key = 65536; break;
            case 42: key = 16384; break;
            case 7: key = 131072; break;
            case 35: key = 32768; break;
            case 53:
            case 5: key = 262144; break;
            case 57: key = 8192; break;
            case 55: key = 2048; break;
        }
        return key;
    }
}
