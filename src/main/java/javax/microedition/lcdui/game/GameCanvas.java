package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;

/**
 * MIDP GameCanvas; the device sets its key states.
 */
public abstract class GameCanvas extends Canvas {
    private int keyStates;

    public int getDisplayableType() {
        return 1;
    }

    public int getKeyStates() {
        return keyStates;
    }

    /** Non-MIDP: the device reports the keys held down. */
    public void setKeyStates(int keyStates) {
        this.keyStates = keyStates;
    }
}
