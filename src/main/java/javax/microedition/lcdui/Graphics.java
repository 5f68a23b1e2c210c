/*
 * Draws MIDP primitives, text and images onto the Bitmap given at construction through an Android
 * Canvas. Color, font and clip are state kept between calls; every drawing call uses the current
 * paint color and the clip last set. The canvas holds one saved unclipped state, which setClip
 * restores to before clipping again, and drawRegion nests its own save and restore inside that.
 * Anchors are resolved by anchorX and anchorY into top-left coordinates before drawing.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.yc.framework.plugin.data.ImageWrapper;

/**
 * MIDP Graphics drawing into the Bitmap of an image through an Android Canvas.
 */
public abstract class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    // a, b, c, d of x' = a*x + b*y, y' = c*x + d*y for each Sprite transform (TRANS_NONE .. TRANS_MIRROR_ROT90)
    private static final int[][] TRANSFORMS = { { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
            { 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 } };

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Reused 3x3 matrix buffer for drawRegion; entries 6 and 7 are never written and stay 0, so
     * the matrix is affine.
     */
    private final float[] values = new float[9];
    /**
     * Holds the full ARGB value; getColor hides the alpha.
     */
    private int color;
    private Font font;
    private int clipX, clipY, clipWidth, clipHeight;

    protected Graphics(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        // This saved unclipped state is what setClip restores to on every call.
        canvas.save();
        resetGraphics();
    }

    /** Back to the initial state: black, default font, clip on the whole image. */
    public void resetGraphics() {
        setColor(0);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setColor(int rgb) {
        // MIDP colors are opaque, so alpha is forced to 0xff; getColor masks it back off.
        setAlphaColor(0xff000000 | rgb);
    }

    /** Non-MIDP: sets a color with its alpha. */
    public void setAlphaColor(int argb) {
        color = argb;
        paint.setColor(argb);
    }

    public int getColor() {
        return color & 0xffffff;
    }

    public Font getFont() {
        return font;
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        // Restoring first drops the previous clip, so the new rectangle replaces it rather than
        // intersecting with it; saving again keeps a state for the next call.
        canvas.restore();
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        // The half-pixel offset centres the stroke on pixel cells.
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
        // The end pixel is drawn as well, so both end points are covered.
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
    }

    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        // The outline spans width+1 by height+1 pixels: drawRect(0, 0, 10, 5) touches columns 0 to
        // 10 and rows 0 to 5.
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        // A fill covers exactly width by height pixels, with no half-pixel offset.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public void drawString(String str, int x, int y, int anchor) {
        Paint p = font.paint;
        // Text is drawn with the font's own Paint, so that paint takes the current color on every
        // call.
        p.setColor(color);
        // Android draws text from its baseline, so y is converted. With baseline 15 and height 19:
        // TOP at y=0 becomes 15, and BOTTOM at y=19 becomes 15. Any anchor without BOTTOM or
        // BASELINE is treated as top.
        if ((anchor & BOTTOM) != 0) {
            y -= font.getHeight() - font.getBaselinePosition();
        } else if ((anchor & BASELINE) == 0) {
            y += font.getBaselinePosition();
        }
        canvas.drawText(str, anchorX(x, font.stringWidth(str), anchor), y, p);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        int w = img.getWidth();
        int h = img.getHeight();
        // The image must be an ImageWrapper; any other Image fails the cast.
        canvas.drawBitmap(((ImageWrapper) img).getBitmap(), anchorX(x, w, anchor), anchorY(y, h, anchor), null);
    }

    /** Draws a region of the image turned by one of the Sprite transforms; the anchor applies to the turned region. */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest,
                           int anchor) {
        int[] t = TRANSFORMS[transform];
        // Transforms 4 to 7 turn by a quarter, so the destination swaps width and height.
        int w = transform < 4 ? width : height;
        int h = transform < 4 ? height : width;
        int x = anchorX(xDest, w, anchor);
        int y = anchorY(yDest, h, anchor);
        // Adds the extent on each axis whose coefficient is negative, so the turned region starts
        // at x,y. For TRANS_ROT90 (0,-1,1,0) with width 10, height 20, source and destination at 0
        // and TOP|LEFT: tx=20 and ty=0, so x'=20-y and y'=x. The region then covers 0..20 by
        // 0..10.
        int tx = (t[0] < 0 ? width : 0) + (t[1] < 0 ? height : 0) + x;
        int ty = (t[2] < 0 ? width : 0) + (t[3] < 0 ? height : 0) + y;
        values[0] = t[0];
        values[1] = t[1];
        // Subtracting the transformed source origin maps xSrc,ySrc onto the translated corner.
        values[2] = tx - t[0] * xSrc - t[1] * ySrc;
        values[3] = t[2];
        values[4] = t[3];
        values[5] = ty - t[2] * xSrc - t[3] * ySrc;
        values[8] = 1;
        matrix.setValues(values);
        // The temporary clip limits drawing to the destination rectangle so the rest of the source
        // bitmap stays hidden; restore returns to the setClip state.
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawBitmap(((ImageWrapper) src).getBitmap(), matrix, null);
        canvas.restore();
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
                        boolean processAlpha) {
        // With processAlpha false, Android treats the int pixels as opaque.
        canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
    }

    private static int anchorX(int x, int width, int anchor) {
        // HCENTER wins over RIGHT, and integer division rounds half widths down: width 7 at x=10
        // gives 7.
        return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
    }

    private static int anchorY(int y, int height, int anchor) {
        // VCENTER wins over BOTTOM; BASELINE is treated as top here.
        return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
    }
}
