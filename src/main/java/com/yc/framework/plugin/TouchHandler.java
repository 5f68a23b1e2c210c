/*
 * Contract for receiving touch motion events, with onTouch returning a boolean.
 */
package com.yc.framework.plugin;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouch(MotionEvent event);
}
