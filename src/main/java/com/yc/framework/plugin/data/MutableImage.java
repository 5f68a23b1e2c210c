/*
 * Creates a fresh ARGB_8888 bitmap filled with one color and lets callers draw on it through
 * Graphics.
 */
package com.yc.framework.plugin.data;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;

/**
 * Mutable Image: its Bitmap can be drawn on through getGraphics().
 */
public final class MutableImage extends ImageWrapper {

    public MutableImage(int width, int height, boolean withAlpha, int fillColor) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Without alpha the top byte is forced to 0xff, so 0xffffff fills opaque white
        // (0xffffffff).
        getBitmap().eraseColor(withAlpha ? fillColor : 0xff000000 | fillColor);
    }

    public Graphics getGraphics() {
        // Every call builds a new AndroidGraphics with reset color, font and clip over the same
        // bitmap.
        return new AndroidGraphics(getBitmap());
    }

    public boolean isMutable() {
        return true;
    }
}
