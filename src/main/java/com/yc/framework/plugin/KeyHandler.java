/*
 * Contract for receiving key events, with onKey returning a boolean.
 */
package com.yc.framework.plugin;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean onKey(KeyEvent event);
}
