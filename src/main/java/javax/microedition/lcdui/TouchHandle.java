package javax.microedition.lcdui;

import com.yc.framework.core.NativeInput;

/**
 * Non-MIDP on-screen direction pad: a swipe that starts in the pad's centre holds its direction key
 * (downcontor) until the next touch outside the centre releases it.
 */
public final class TouchHandle {
    /** Centre and radius of the pad, in screen coordinates. */
    private static final int centerX = 100;
    private static final int centerY = 380;
    private static final int radius = 60;

    /** A direction key is held. */
    public static boolean downcontor;
    /**
     * -1 means no direction key is held. Any other value is a key whose release is still owed.
     */
    private static int heldKey = -1;

    /** A touch at (x, y): outside the centre it lets go of the held direction. */
    public static void pointpress(int x, int y) {
        if (!isPointInCenter(x, y)) {
            downcontor = false;
        }
    }

    public static boolean isPointInCenter(int x, int y) {
        // Comparing squared distances avoids a square root, and the rim counts as inside. For
        // example, (160, 380) is inside and (161, 380) is not.
        return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) <= radius * radius;
    }

    /** Holds the direction key while downcontor (releasing another one held so far), else releases the key held so far. */
    public static void startHandleKeyBoard(int keyCode) {
        if (downcontor) {
            // Turning to a new direction releases the old key first. The same key again stays held
            // without a release.
            if (heldKey != -1 && heldKey != keyCode) {
                NativeInput.plugin.keyReleased(heldKey);
            }
            heldKey = keyCode;
        } else if (heldKey != -1) {
            NativeInput.plugin.keyReleased(heldKey);
            heldKey = -1;
        }
    }
}
