/*
 * Contract for receiving trackball motion events, with onTrackball returning a boolean.
 */
package com.yc.framework.plugin;

import android.view.MotionEvent;

public interface TrackballHandler {
    boolean onTrackball(MotionEvent event);
}
