/*
 * Image factories pass every request to NativeInput.plugin, which returns the concrete images;
 * subclasses supply size, mutability and Graphics access.
 */
package javax.microedition.lcdui;

import com.yc.framework.core.NativeInput;

import java.io.IOException;

/**
 * MIDP Image; the device (NativeInput.plugin) makes the Android-backed images.
 */
public abstract class Image {

    public static Image createImage(String name) throws IOException {
        // IOException from the plugin reaches the caller unchanged.
        return NativeInput.plugin.createImage(name);
    }

    /** A mutable image filled with white. */
    public static Image createImage(int width, int height) {
        // Requests no alpha and fill 0xffffff, which gives opaque white.
        return NativeInput.plugin.createImage(width, height, false, 0xffffff);
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        return NativeInput.plugin.createImageFromBytes(imageData, imageOffset, imageLength);
    }

    public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
        // The transform is a Sprite TRANS_* value, 0 to 7.
        return NativeInput.plugin.cropImage(image, x, y, width, height, transform);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Graphics getGraphics();

    public abstract boolean isMutable();
}
