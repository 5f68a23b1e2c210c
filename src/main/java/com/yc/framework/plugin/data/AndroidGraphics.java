package com.yc.framework.plugin.data;

import android.graphics.Bitmap;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics drawing on an Android Bitmap.
 */
public final class AndroidGraphics extends Graphics {
    /** Paint for drawing bitmaps straight onto an Android Canvas. */
    public static final Paint paint = new Paint();

    public AndroidGraphics(Bitmap bitmap) {
        super(bitmap);
    }
}
