package javax.microedition.lcdui;

import android.view.View;

/**
 * MIDP Displayable; remembers the Android view that shows it.
 */
public abstract class Displayable {
    private View view;

    /** 0 Canvas, 1 GameCanvas, 2-4 Screen, 5 Alert. */
    public abstract int getDisplayableType();

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
