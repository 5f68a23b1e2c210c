/*
 * Presents an Android Bitmap as a read-only MIDP Image whose size is the bitmap's size;
 * MutableImage extends it with drawing through getGraphics.
 */
package com.yc.framework.plugin.data;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Immutable Image over an Android Bitmap.
 */
public class ImageWrapper extends Image {
    private final Bitmap bitmap;

    public ImageWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Immutable copy of a mutable image. */
    public ImageWrapper(MutableImage image) {
        // The copy is ARGB_8888 and not mutable, so later drawing on the source image leaves this
        // one unchanged.
        this(image.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * An immutable image hands out no Graphics; callers check isMutable first.
     */
    public Graphics getGraphics() {
        throw new IllegalStateException("Immutable image");
    }

    public boolean isMutable() {
        return false;
    }
}
