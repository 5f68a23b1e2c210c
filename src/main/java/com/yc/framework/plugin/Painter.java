/*
 * Contract for drawing onto a Canvas, given a clip rectangle alongside.
 */
package com.yc.framework.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface Painter {
    void paint(Canvas c, Rect clip);
}
