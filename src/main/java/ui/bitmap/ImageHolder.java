/*
 * Wraps one picture as either an Android Bitmap or an lcdui Image, chosen at creation from
 * RenderConfig.useBitmaps, and draws, measures and frees whichever it holds. bitmapMode records
 * which one was loaded. Drawing, sizing and release check both that flag and the current global
 * setting, so a bitmap holder is treated as an empty Image holder while the setting is off.
 * Bitmaps go straight onto RenderConfig.canvas with the shared paint, with the lcdui anchor
 * converted to a top-left offset; Images go through the given Graphics.
 */
package ui.bitmap;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.yc.framework.plugin.data.AndroidGraphics;

import game.ui.GameUtil;
import app.core.RenderConfig;

public final class ImageHolder {

    private Image image;
    private Bitmap bitmap;
    public boolean bitmapMode;

    /** Loads "bin/jpg/<name>.jpg" as a bitmap in bitmap mode, else the named image. */
    public static ImageHolder create(String name) {
        ImageHolder h = new ImageHolder();
        if (RenderConfig.useBitmaps) {
            h.bitmapMode = true;
            // For example, name "bg" loads "bin/jpg/bg.jpg".
            String path = "jpg/" + name + ".jpg";
            h.bitmap = BitmapLoader.loadBitmap("bin/" + path);
        } else {
            h.bitmapMode = false;
            h.image = GameUtil.loadImage(name);
        }
        return h;
    }

    /** Draws the holder's bitmap or image at the anchor point. */
    public static void draw(Graphics g, ImageHolder h, int x, int y, int anchor) {
        if (h == null) return;
        // Both the global setting and the holder's own flag must be true. Otherwise the Image
        // branch runs, and it draws nothing if only a bitmap was loaded.
        if (RenderConfig.useBitmaps && h.bitmapMode) {
            if (h.bitmap != null) {
                drawBitmap(h.bitmap, x, y, anchor);
            }
        } else {
            if (h.image != null) g.drawImage(h.image, x, y, anchor);
        }
    }

    public static void free(ImageHolder h) {
        if (h != null) h.release();
    }

    /** Frees every holder of the array and clears its slots. */
    public static void freeAll(ImageHolder[] arr) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // Nulling the slot after release leaves the array with no references to freed
                // holders.
                arr[i].release();
                arr[i] = null;
            }
        }
    }

    private static void drawBitmap(Bitmap b, int x, int y, int anchor) {
        if (RenderConfig.canvas == null || b == null) return;
        // An anchor of 0 is treated as top-left, as in lcdui.
        if (anchor == 0) anchor = Graphics.LEFT | Graphics.TOP;
        float dx = 0.0f;
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) dx = x;
        // A right anchor shifts left by the width, so x=100 with a 40-pixel bitmap gives dx 60.
        // HCENTER, checked later, overrides both left and right.
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) dx = x - b.getWidth();
        // A bottom anchor draws at y, the same as a top anchor
        float dy = 0.0f;
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM || (anchor & Graphics.TOP) == Graphics.TOP) dy = y;
        // VCENTER overrides top and bottom and uses integer halving, so y=50 with height 31 gives
        // dy 35.
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) dy = y - b.getHeight() / 2;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) dx = x - b.getWidth() / 2;
        if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) dy = y;
        RenderConfig.canvas.drawBitmap(b, dx, dy, AndroidGraphics.paint);
    }

    private void release() {
        if (RenderConfig.useBitmaps && bitmapMode) {
            // Recycling frees the pixel memory. The nulled field then makes draw skip the holder
            // and makes the sizes report 0.
            if (bitmap != null) bitmap.recycle();
            bitmap = null;
        } else {
            image = null;
        }
    }

    public final Image getImage() { return image; }
    public final Bitmap getBitmap() { return bitmap; }
    public final int getWidth() {
        // Reports 0 when nothing was loaded or after release, rather than failing.
        if (RenderConfig.useBitmaps && bitmapMode) return bitmap != null ? bitmap.getWidth() : 0;
        return image != null ? image.getWidth() : 0;
    }
    public final int getHeight() {
        if (RenderConfig.useBitmaps && bitmapMode) return bitmap != null ? bitmap.getHeight() : 0;
        return image != null ? image.getHeight() : 0;
    }
}
