/*
 * Declares the Nokia drawing interface: images drawn with a manipulation value, pixel arrays read
 * and written in a named format, polygons and triangles in an ARGB color, and queries for alpha
 * and the native format. DirectUtils.getDirectGraphics hands out a DirectGraphicsAdapter over a
 * MIDP Graphics as its implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia UI API DirectGraphics, with Nokia's constant values.
 */
public interface DirectGraphics {
    /**
     * The two flip values are single bits (0x2000, 0x4000) and lie above every rotation value, so
     * their bits never overlap.
     */
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    /**
     * Rotation values equal their angle in degrees.
     */
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;
    /**
     * Each format value repeats the digits in its name, for example 565 for TYPE_USHORT_565_RGB.
     */
    int TYPE_USHORT_444_RGB = 444;
    int TYPE_USHORT_555_RGB = 555;
    int TYPE_USHORT_565_RGB = 565;
    int TYPE_USHORT_1555_ARGB = 1555;
    int TYPE_USHORT_4444_ARGB = 4444;
    int TYPE_INT_888_RGB = 888;
    int TYPE_INT_8888_ARGB = 8888;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /**
     * The pixel array's element type, byte, short or int, picks the overload; offset and
     * scanlength locate the rectangle's rows inside that array.
     */
    void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width,
                    int height, int manipulation, int format);

    void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
                    int height, int manipulation, int format);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
                    int height, int manipulation, int format);

    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    int getAlphaComponent();

    int getNativePixelFormat();

    void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width,
                   int height, int format);

    void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    void setARGBColor(int argbColor);
}
