/*
 * Builds text metrics and drawing paint from a style and size; Graphics.drawString draws with the
 * font's Paint and uses its width, height and baseline to place text.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.yc.framework.plugin.data.FontSizes;

/**
 * MIDP Font over an Android Paint; the pixel sizes come from FontSizes.
 */
public final class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int style, int size) {
        // SIZE_SMALL maps to FontSizes.small (16 px), SIZE_LARGE to FontSizes.large (24); any
        // other value, SIZE_MEDIUM included, gets FontSizes.medium (20).
        paint.setTextSize(size == SIZE_SMALL ? FontSizes.small : size == SIZE_LARGE ? FontSizes.large : FontSizes.medium);
        // Only the bold bit is checked; other style bits are ignored.
        paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static Font getFont(int face, int style, int size) {
        // The face argument is ignored, and each call makes a new Font.
        return new Font(style, size);
    }

    public int stringWidth(String str) {
        // The fractional width is rounded up, so 10.2 px gives 11.
        return (int) Math.ceil(paint.measureText(str));
    }

    public int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    public int getHeight() {
        // Ascent is negative in Android, so descent minus ascent is the full line height.
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }

    public int getBaselinePosition() {
        // Distance from the top of the line down to the baseline.
        return (int) Math.ceil(-paint.ascent());
    }
}
