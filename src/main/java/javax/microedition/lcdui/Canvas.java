package javax.microedition.lcdui;

import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.dialog.MidpDevice;

/**
 * MIDP Canvas: paints onto the device's screen buffer, which the device then shows.
 */
public abstract class Canvas extends Displayable {

    public int getDisplayableType() {
        return 0;
    }

    protected abstract void paint(Graphics g);

    /** Paints at once onto the device's screen buffer and has the device show the whole frame. */
    public final void repaint() {
        // The flush must follow the paint, or the device shows the previous frame. The paint runs
        // on the caller's thread, so a paint that calls repaint recurses.
        paint(MidpDevice.screenGraphics);
        NativeInput.plugin.flushGraphics();
    }

    /** Repaints are served at once, so none is ever pending. */
    public final void serviceRepaints() {
    }

    public int getWidth() {
        // Size comes from the device's screen, so every Canvas reports the same size.
        return MidpDevice.screenWidth;
    }

    public int getHeight() {
        return MidpDevice.screenHeight;
    }

    /** The device screen is always full screen. */
    public void setFullScreenMode(boolean mode) {
    }

    /**
     * These hooks do nothing unless overridden. Display forwards the device's events here only
     * while this Canvas is current.
     */
    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /** Second finger (non-MIDP). */
    protected void pointer2Pressed(int x, int y) {
    }

    protected void pointer2Released(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}
