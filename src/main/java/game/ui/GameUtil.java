/*
 * Static helpers for a game UI. It lays out and draws text as wrapped lines, a scrolling marquee
 * or outlined text, fills translucent polygons through Nokia DirectGraphics, and tests and
 * combines rectangles stored as short arrays {x1, y1, x2, y2}. It also rolls random values from
 * one shared Random, and does fixed-point trigonometry on a 256-unit circle where 4096 stands for
 * 1.0. Arrays are saved and loaded with a short length prefix, and each writer has a reader that
 * expects the same layout. The only state kept between calls is the marquee position that
 * drawScrollingText stores in static fields.
 */
package game.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ResourceLoader;

public final class GameUtil {
    /**
     * Pixel shift of the marquee, shared with scrollText; there is one slot, so two different
     * texts scrolled in turn keep resetting each other to the start.
     */
    private static int scrollOffset = 0;
    public static final String[] ELEMENT_NAMES = {"(金)", "(木)", "(水)", "(火)", "(土)"};
    private static final byte[][] elementCycle = {
        {1, 3, 2, 4},
        {4, 0, 3, 2},
        {3, 4, 1, 0},
        {0, 2, 4, 1},
        {2, 1, 0, 3}
    };
    /**
     * Single generator behind randomBonus, rollChance, randomUpTo and randomRange.
     */
    public static final Random RANDOM = new Random();
    public static Image image = null;
    static int viewWidth = 400;
    static int viewHeight = 240;
    private static String scrollText = "";
    // Fixed-point tables (4096 = 1.0); a full circle is 256 angle units
    private static final short[] ATAN_TABLE = {
        0, 100, 201, 302, 403, 505, 607, 710, 814, 919,
        1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061,
        2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533,
        3712, 3899, 4095
    };
    private static final short[] SIN_TABLE = {
        0, 100, 200, 301, 401, 501, 601, 700, 799, 897,
        995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841,
        1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675,
        2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348,
        3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821,
        3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065,
        4076, 4084, 4091, 4094, 4096
    };
    private static final short[] COS_TABLE = {
        4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017,
        3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744,
        3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229,
        3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519,
        2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659,
        1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601,
        501, 401, 301, 200, 100, 0
    };
    static int frameCounter = 0;
    static String pendingText = "";

    /**
     * A fair coin from randomRange(0, 1) picks the branch: heads gives a value in 0..50, tails
     * gives one in -20..0, so zero can come from either side.
     */
    public static int randomBonus() {
        int value = 0;
        int sign = randomRange(0, 1);
        if (sign == 0) {
            value = (Math.abs(RANDOM.nextInt()) % 51) + 0;
        } else if (sign == 1) {
            value = -(Math.abs(RANDOM.nextInt()) % 21) + 0;
        }
        return value;
    }

    /**
     * Field 0 is seconds within the minute, 1 is minutes within the hour, and 2 is whole hours;
     * 3725000 ms gives 5, 2 and 1, and any other field gives 0.
     */
    public static int formatTimeField(byte field, long milliseconds) {
        long seconds = milliseconds / 1000L;

        switch (field) {
            case 0:
                return (int) (seconds % 60L);
            case 1:
                return (int) (seconds % 3600L / 60L);
            case 2:
                return (int) (seconds / 3600L);
            default:
                return 0;
        }
    }

    /**
     * area[1..4] are the x, y, width and height of the text box, and startY shifts only the
     * drawing, not the returned value. Each character adds Theme.charWidth, a '&' forces a break
     * and is not drawn, and the bottom of the last drawn line is returned (0 for empty text).
     */
    public static final int drawWrappedText(Graphics g, String text, int startY, short[] area) {
        // Drawing is clipped to the box, so lines that run past its height are cut off rather than
        // wrapped elsewhere.
        g.setClip(area[1], area[2], area[3], area[4]);
        String lineText = null;
        int charOffset = 0;
        int lineStart = 0;
        short lineX = area[1];
        short lineY = area[2];
        short maxWidth = area[3];
        short lastBottom = 0;

        for (int index = 0; index < text.length(); index++) {
            charOffset += Theme.charWidth;
            // substring(lineStart, index) ends just before the '&', which drops the marker from
            // the line.
            if (text.charAt(index) == '&') {
                lineText = text.substring(lineStart, index - 1 + 1);
                charOffset = 0;
                lineStart = index + 1;
            } else if (charOffset > maxWidth) {
                // step back so the overflowing character starts the next line
                index--;
                lineText = text.substring(lineStart, index + 1);
                charOffset = 0;
                lineStart = index + 1;
            } else if (index == text.length() - 1) {
                lineText = text.substring(lineStart, index + 1);
                charOffset = 0;
            }

            // One line is flushed per iteration at most; lineY then moves down by the font height
            // plus 2 pixels of spacing.
            if (lineText != null) {
                short[] adjustedArea = {lineX, lineY, area[3], (short) (Theme.fontHeight + 2)};
                adjustedArea = TextRenderer.copyPair(adjustedArea);
                // 16777215 is 0xFFFFFF, so the wrapped text is always drawn in white.
                TextRenderer.drawText(g, lineText, adjustedArea[0], adjustedArea[1] + startY, Graphics.TOP | Graphics.LEFT, 16777215);
                lastBottom = (short) (Theme.fontHeight + 2 + lineY);
                lineText = null;
                lineY = lastBottom;
            }
        }

        // Resets the clip to the full 800x480 area instead of restoring the caller's earlier clip.
        g.setClip(0, 0, 800, 480);
        return lastBottom;
    }

    /**
     * Reads length bytes big-endian: the last byte lands in bits 0-7 and the first byte gets the
     * highest shift.
     */
    public static final int readBytesAsInt(byte[] array, int offset, int length) {
        int result = 0;
        for (int index = length - 1; index >= 0; index--) {
            // The mask of 255 shifted into place removes the sign extension that comes from
            // shifting a negative byte.
            int idx = length - index - 1 << 3;
            result = (255 << idx & array[offset + index] << idx) | result;
        }
        // One- and two-byte values are sign-extended here; {0xFF, 0xFE} builds 0xFFFE = 65534, and
        // the short cast turns it into -2. Three-byte values stay unsigned.
        switch (length) {
            case 1:
                result = (byte) result;
                break;
            case 2:
                result = (short) result;
                break;
        }

        return result;
    }

    /**
     * Looks for the PNG under /bin/ and turns any load failure into null, so callers must check
     * the result.
     */
    public static final Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    /**
     * Loads only when existing is null, so it can fill a cache slot lazily; a loaded image is
     * returned unchanged.
     */
    public static final Image loadImageIfAbsent(String name, Image existing) {
        if (existing == null) {
            try {
                existing = Image.createImage("/bin/" + name + ".png");
            } catch (Exception e) {
                existing = null;
            }
        }
        return existing;
    }

    /**
     * Takes two opposite corners, not a width and height.
     */
    public static final void fillRect(Graphics g, int x1, int y1, int x2, int y2) {
        int[] xPoints = {x1, x2, x2, x1};
        int[] yPoints = {y1, y1, y2, y2};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        // 79 << 24 is ARGB black with alpha 79 of 255, giving a fixed translucent dark overlay.
        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, 79 << 24);
    }

    /**
     * The color is passed as ARGB, so the top byte sets the opacity.
     */
    public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        int[] xPoints = {x, x + width, x + width, x};
        int[] yPoints = {y, y, y + height, y + height};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }

    /**
     * Call this once per frame; each call moves the text 3 pixels left.
     */
    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height) {
        if (text != null && text != "") {
            // A new string restarts the scroll, while the same text keeps its offset from the last
            // frame.
            if (!scrollText.equals(text)) {
                scrollOffset = 0;
                scrollText = text;
            }

            // Clipping 3 pixels short of the right edge keeps the moving text inside the box.
            g.setClip(x, y, width - 3, height);
            TextRenderer.drawText(g, text, x - scrollOffset, y, Graphics.TOP | Graphics.LEFT, g.getColor());
            scrollOffset += 3;
            // Once the whole text has scrolled past, the offset becomes -width so the text comes
            // back in from the right edge. The width is measured with the bold small font.
            if (scrollOffset > Theme.fontBoldSmall.stringWidth(text)) {
                scrollOffset = -width;
            }

            g.setClip(0, 0, 800, 480);
        }
    }

    /**
     * Passing x = -1 centers the text on an 800-pixel-wide screen using the bold small font width.
     * A negative outlineColor skips the outline.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        if (x == -1) {
            x = (800 - Theme.fontBoldSmall.stringWidth(text)) / 2;
        }

        // The four copies one pixel to each side form the outline, and the main text is drawn last
        // so it stays on top.
        if (outlineColor >= 0) {
            TextRenderer.drawText(g, text, x + 1, y, anchor, outlineColor);
            TextRenderer.drawText(g, text, x - 1, y, anchor, outlineColor);
            TextRenderer.drawText(g, text, x, y + 1, anchor, outlineColor);
            TextRenderer.drawText(g, text, x, y - 1, anchor, outlineColor);
        }

        TextRenderer.drawText(g, text, x, y, anchor, color);
    }

    /**
     * Layout is a short count followed by that many ints, matching readIntArray; a count above
     * 32767 would read back as negative.
     */
    public static final void writeIntArray(int[] array, DataOutputStream output) throws Exception {
        int length = array.length;
        output.writeShort(length);

        for (int index = 0; index < length; index++) {
            output.writeInt(array[index]);
        }
    }

    /**
     * Moves both corners of a {x1, y1, x2, y2} rectangle, so its size stays the same; a null array
     * is ignored.
     */
    public static void offsetRect(short[] target, int offsetX, int offsetY) {
        if (target != null) {
            target[0] += offsetX;
            target[1] += offsetY;
            target[2] += offsetX;
            target[3] += offsetY;
        }
    }

    public static final void writeShortArray(short[] array, DataOutputStream output) throws Exception {
        int length = array.length;
        output.writeShort(length);

        for (int index = 0; index < length; index++) {
            output.writeShort(array[index]);
        }
    }

    /**
     * A threshold of 30 is true when the roll in 0..99 falls below 30, so 30 of 100 outcomes.
     */
    public static final boolean rollPercent(int threshold) {
        return rollChance(threshold, 100);
    }

    /**
     * A numerator of 0 or less is always false and one at or above the denominator is always true,
     * so only the cases between use the generator.
     */
    public static final boolean rollChance(int numerator, int denominator) {
        boolean result = false;
        if (numerator > 0) {
            if (numerator >= denominator) {
                result = true;
            } else if ((Math.abs(RANDOM.nextInt()) % denominator) < numerator) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Each axis range is inclusive and may be given in either order: minX = 10 with maxX = 2
     * accepts any x from 2 to 10.
     */
    public static final boolean withinBounds(int x, int y, int minX, int minY, int maxX, int maxY) {
        boolean valid = false;
        if (minX > maxX) {
            if (x <= minX && x >= maxX) {
                valid = true;
            }
        } else if (x >= minX && x <= maxX) {
            valid = true;
        }

        if (valid) {
            if (minY > maxY) {
                if (y <= minY && y >= maxY) {
                    return true;
                }
            } else if (y >= minY && y <= maxY) {
                return true;
            }
        }

        return false;
    }

    /**
     * Left and top edges are inside, while right and bottom edges are outside: {0, 0, 10, 10}
     * contains (9, 9) but not (10, 5).
     */
    public static final boolean containsPoint(int x, int y, short[] rectangle) {
        boolean inside = false;
        int width = rectangle[2] - rectangle[0];
        int height = rectangle[3] - rectangle[1];
        // OR-ing the width and height is non-negative only when both are, so a rectangle whose
        // corners are inverted contains nothing.
        if ((width | height) >= 0) {
            short rectX = rectangle[0];
            short rectY = rectangle[1];
            if (x >= rectX && y >= rectY) {
                width += rectX;
                height += rectY;
                // The sums rebuild x2 and y2; since the corners are shorts they cannot wrap, so
                // the test comes down to x < x2 and y < y2.
                if ((width < rectX || width > x) && (height < rectY || height > y)) {
                    inside = true;
                }
            }
        }

        return inside;
    }

    /**
     * Empty only when both corners are the same point; a rectangle with zero width but some height
     * does not count here.
     */
    public static final boolean isEmptyRect(short[] rectangle) {
        return rectangle[0] == rectangle[2] && rectangle[1] == rectangle[3];
    }

    /**
     * A null or single-point rectangle never overlaps.
     */
    public static final boolean rectsOverlap(short[] rectA, short[] rectB) {
        if (rectA != null && rectB != null) {
            if (rectA[0] != rectA[2] || rectA[1] != rectA[3]) {
                if (rectB[0] != rectB[2] || rectB[1] != rectB[3]) {
                    // The edges are inclusive, so {0, 0, 10, 10} and {10, 0, 20, 10}, which only
                    // touch, count as overlapping.
                    return rectA[0] <= rectB[2] && rectB[0] <= rectA[2] && rectA[1] <= rectB[3] && rectB[1] <= rectA[3];
                }
            }
        }

        return false;
    }

    /**
     * Splits by character count rather than measured width; maxWidth must be at least
     * Theme.charWidth, or the count per line is zero and the division fails.
     */
    public static String[] splitText(String text, int maxWidth) {
        int charPerLine = maxWidth / Theme.charWidth;
        // Rounds the piece count up: 10 characters at 4 per line give 3 pieces, and the last one
        // takes the 2 left over.
        String[] result = new String[text.length() % charPerLine == 0 ? text.length() / charPerLine : (text.length() / charPerLine) + 1];

        for (int index = 0; index < result.length; index++) {
            int startIndex = index * charPerLine;
            int endIndex = index + 1 < result.length ? (index + 1) * charPerLine : text.length();
            result[index] = text.substring(startIndex, endIndex);
        }

        return result;
    }

    /**
     * Mirror of writeShortArray: a short count, then that many shorts.
     */
    public static final short[] readShortArray(DataInputStream input) throws Exception {
        short length = input.readShort();
        short[] result = new short[length];

        for (int index = 0; index < length; index++) {
            result[index] = input.readShort();
        }

        return result;
    }

    /**
     * Returns 0..max-1, with 0 for max = 0 rather than a division error.
     */
    public static final int randomUpTo(int max) {
        return max == 0 ? 0 : Math.abs(RANDOM.nextInt()) % max;
    }

    /**
     * The result is 0..255 on a 256-unit circle, with 64 per quarter turn, and positive y falls in
     * 0..128. (1, 1) gives 32, (-1, 1) gives 96 and (0, -5) gives 192.
     */
    public static final int angleOf(int x, int y) {
        int angle;
        if (x == 0 && y == 0) {
            angle = 0;
        } else {
            int absY;
            int absX = x >= 0 ? x : -x;
            absY = y >= 0 ? y : -y;
            if (absX >= absY) {
                // Dividing the smaller side by the larger keeps the ratio in 0..4096, within the
                // table's first octant. Coordinates must stay below 2^19 so the shift by 12 fits
                // in an int.
                angle = binarySearchAngle((absY << 12) / absX);
            } else {
                angle = 64 - binarySearchAngle((absX << 12) / absY);
            }

            // Folds the first-quadrant angle into the right quadrant by mirroring or adding half a
            // turn.
            if (x >= 0) {
                if (y < 0) {
                    angle = 256 - angle;
                }
            } else if (y >= 0) {
                angle = 128 - angle;
            } else {
                angle += 128;
            }
        }

        return angle;
    }

    public static InputStream openResource(String name) {
        return ResourceLoader.openResource(name);
    }

    /**
     * Writes the same layout as writeIntArray, so readIntArray reads either.
     */
    public static final void writeIntArray2(int[] array, DataOutputStream output) throws Exception {
        int length = array.length;
        output.writeShort(length);

        for (int index = 0; index < length; index++) {
            output.writeInt(array[index]);
        }
    }

    /**
     * Both rectangles are {x1, y1, x2, y2}, and a rectangle with an inverted extent makes the test
     * false. The contained rectangle must start at or after the container's top-left corner.
     */
    public static final boolean rectContains(short[] container, short[] contained) {
        boolean contains = false;
        short containerX = container[0];
        short containerY = container[1];
        int containerWidth = container[2] - container[0];
        int containerHeight = container[3] - container[1];
        short containedX = contained[0];
        short containedY = contained[1];
        int containedWidth = contained[2] - contained[0];
        int containedHeight = contained[3] - contained[1];
        if ((containerWidth | containerHeight | containedWidth | containedHeight) >= 0
                && containedX >= containerX && containedY >= containerY) {
            containerWidth += containerX;
            containedWidth += containedX;
            // With short corners the container's x2 cannot fall below its x1, so a zero-width
            // inner rectangle fails. Otherwise the inner x2 must not pass the container's x2, so
            // the right edge is inclusive; the next check does the same for the vertical axis.
            if (containedWidth <= containedX ? containerWidth < containerX && containedWidth <= containerWidth : containerWidth < containerX || containedWidth <= containerWidth) {
                containerHeight += containerY;
                containedHeight += containedY;
                if (containedHeight <= containedY ? containerHeight < containerY && containedHeight <= containerHeight : containerHeight < containerY || containedHeight <= containerHeight) {
                    contains = true;
                }
            }
        }

        return contains;
    }

    public static final int[] readIntArray(DataInputStream input) throws Exception {
        short length = input.readShort();
        int[] result = new int[length];

        for (int index = 0; index < length; index++) {
            result[index] = input.readInt();
        }

        return result;
    }

    /**
     * Newton's method started from the value itself; 10 steps 5, 3, 3 and stops at 3 once the
     * estimate stops shrinking, giving the integer square root.
     */
    public static final int isqrt(int value) {
        if (value <= 0) {
            return 0;
        } else {
            int previous = value;

            while (true) {
                int next;
                if ((next = (value / previous + previous) >> 1) >= previous || next <= 0) {
                    return next;
                }

                previous = next;
            }
        }
    }

    /**
     * The angle must be in 0..256, because the folding below needs it to land on a table index
     * from 0 to 64.
     */
    public static final int cosScaled(int scale, int angle) {
        int mirrored = angle >= 128 ? 256 - angle : angle;
        // Angle 96 folds to index 32, where the table holds 2896; a scale of 100 gives 289600 >>
        // 12 = 70, and the angle lies in the left half, so the result is -70.
        int reflected = mirrored > 64 ? 128 - mirrored : mirrored;
        int cosValue = (COS_TABLE[reflected] * scale) >> 12;
        return angle > 64 && angle < 192 ? -cosValue : cosValue;
    }

    public static final DataInputStream openDataStream(String path) throws Exception {
        return new DataInputStream(ResourceLoader.openResource(path));
    }

    /**
     * Overwrites rectA with its intersection with rectB and leaves rectB unchanged; {0, 0, 10, 10}
     * with {5, 5, 20, 20} gives {5, 5, 10, 10}.
     */
    public static final void intersectRect(short[] rectA, short[] rectB) {
        int minX = rectA[0];
        int minY = rectA[1];
        int minX2 = rectB[0];
        int minY2 = rectB[1];
        long maxX = minX + (rectA[2] - rectA[0]);
        long maxY = minY + (rectA[3] - rectA[1]);
        long maxX2 = minX2 + (rectB[2] - rectB[0]);
        long maxY2 = minY2 + (rectB[3] - rectB[1]);
        minX = minX >= minX2 ? minX : minX2;
        minY = minY >= minY2 ? minY : minY2;
        // Disjoint inputs give a negative width, so the result has x2 < x1. {0, 0, 5, 5} with {10,
        // 0, 20, 5} becomes {10, 0, 5, 5}, which containsPoint and rectContains treat as empty.
        long width = (maxX <= maxX2 ? maxX : maxX2) - minX;
        long height = (maxY <= maxY2 ? maxY : maxY2) - minY;
        width = width < -2147483648L ? -2147483648L : width;
        height = height < -2147483648L ? -2147483648L : height;
        rectA[0] = (short) minX;
        rectA[1] = (short) minY;
        rectA[2] = (short) (int) (width + rectA[0]);
        rectA[3] = (short) (int) (height + rectA[1]);
    }

    // Nearest index in ATAN_TABLE for the given fixed-point ratio
    private static final int binarySearchAngle(int value) {
        int min = 0;
        int max = 32;
        int middle = 16;
        int step = 16;

        // The step halves 8, 4, 2, 1, 0 over five passes; min and max close in around value and
        // are left bracketing it. For 4096, min stops at 31 and max stays at 32.
        while (step > 0) {
            step >>= 1;
            if (ATAN_TABLE[middle] > value) {
                max = middle;
                middle -= step;
            } else {
                min = middle;
                middle += step;
            }
        }

        // Ties go to the lower index; for 4096, index 32 is 1 away and index 31 is 197 away, so 32
        // wins.
        return (ATAN_TABLE[max] - value) >= (value - ATAN_TABLE[min]) ? min : max;
    }

    /**
     * Folds the angle into 0..64 as cosScaled does; angle 192 reads the table's 4096 and is past
     * 128, so it returns -scale.
     */
    public static final int sinScaled(int scale, int angle) {
        int mirrored = angle >= 128 ? 256 - angle : angle;
        int reflected = mirrored > 64 ? 128 - mirrored : mirrored;
        int sinValue = (SIN_TABLE[reflected] * scale) >> 12;
        return angle > 128 ? -sinValue : sinValue;
    }

    /**
     * The range is inclusive at both ends, so randomRange(0, 1) gives 0 or 1.
     */
    public static int randomRange(int min, int max) {
        return (Math.abs(RANDOM.nextInt()) % (max - min + 1)) + min;
    }
}
