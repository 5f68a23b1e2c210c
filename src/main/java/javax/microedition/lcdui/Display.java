package javax.microedition.lcdui;

import com.yc.framework.core.NativeInput;
import com.yc.framework.host.GameCanvasListener;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP Display: one per application; the device shows its current Displayable.
 */
public class Display {
    /**
     * There is a single instance: getDisplay ignores its MIDlet argument.
     */
    private static final Display display = new Display();
    /**
     * This is static, so it is shared app-wide. It stays null until the first setCurrent.
     */
    private static Displayable current;

    /** Passes the device's events to the current Canvas. */
    private static final GameCanvasListener access = new GameCanvasListener() {
        public Displayable getCurrent() {
            return current;
        }

        // Every callback needs a Canvas to be current. With an Alert current the cast throws
        // ClassCastException, and before any setCurrent the call throws NullPointerException.
        public void showNotify() {
            ((Canvas) current).showNotify();
        }

        public void hideNotify() {
            ((Canvas) current).hideNotify();
        }

        public void repaint() {
            ((Canvas) current).repaint();
        }

        public void pointerPressed(int x, int y) {
            ((Canvas) current).pointerPressed(x, y);
        }

        public void pointerReleased(int x, int y) {
            ((Canvas) current).pointerReleased(x, y);
        }

        public void pointerDragged(int x, int y) {
            ((Canvas) current).pointerDragged(x, y);
        }

        public void pointer2Pressed(int x, int y) {
            ((Canvas) current).pointer2Pressed(x, y);
        }

        public void pointer2Released(int x, int y) {
            ((Canvas) current).pointer2Released(x, y);
        }

        public void keyPressed(int keyCode) {
            ((Canvas) current).keyPressed(keyCode);
        }

        public void keyReleased(int keyCode) {
            ((Canvas) current).keyReleased(keyCode);
        }

        public void keyRepeated(int keyCode) {
            ((Canvas) current).keyRepeated(keyCode);
        }
    };

    private Display() {
    }

    public static Display getDisplay(MIDlet m) {
        return display;
    }

    public static GameCanvasListener getCurrentDisplayAccess() {
        return access;
    }

    public void setCurrent(Displayable d) {
        // The old Canvas gets hideNotify only when something else replaces it. Setting the same
        // Canvas again skips hideNotify but still calls showNotify below.
        if (current instanceof Canvas && current != d) {
            ((Canvas) current).hideNotify();
        }
        current = d;
        // The device gets the new Displayable before showNotify runs on it.
        NativeInput.plugin.setCurrent(d);
        if (d instanceof Canvas) {
            ((Canvas) d).showNotify();
        }
    }

    public Displayable getCurrent() {
        return current;
    }
}
