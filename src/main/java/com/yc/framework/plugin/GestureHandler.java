/*
 * Contract for receiving fling and touch motion events, each returning a boolean.
 */
package com.yc.framework.plugin;

import android.view.MotionEvent;

public interface GestureHandler {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    boolean onTouch(MotionEvent event);
}
