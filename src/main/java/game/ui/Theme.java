/*
 * Holds shared fonts, text metrics and color tables as static constants, computed once when the
 * class is first loaded.
 */
package game.ui;

import javax.microedition.lcdui.Font;

final public class Theme {
    public static final Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontBoldSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Measures one wide glyph in the small bold font to get a per-character width.
     */
    public static final int charWidth = fontBoldSmall.stringWidth("宽");
    public static final int fontHeight = fontBoldSmall.getHeight();
    private static final int baseline = fontBoldSmall.getBaselinePosition();
    /**
     * Baseline minus half the font height; for example, baseline 12 and height 16 give 12 - 8 = 4.
     */
    public static final int textY = baseline - (fontHeight >> 1);
    public static final int[] sizes = new int[]{20, 33, 17};
    public static final String[] names = new String[0];
    /**
     * Sixteen colors packed as 0xRRGGBB integers.
     */
    public static final int[] colors = new int[]{65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960};
    public static final int[][] palettes = new int[][]{{16777215}, {5111581}, {1209324}, {8917740}, {16508686}, {16650513}};
}
