/*
 * Loads nine number glyph strips once, when the class is first used, and draws strings by cutting
 * each character's cell out of one chosen strip. Each strip is split into 17 equal-width cells,
 * and each character is mapped to a cell index. Glyphs are laid out left to right at a fixed
 * advance of one cell width. The first overload chooses clipped bitmap drawing or
 * Graphics.drawRegion from RenderConfig.useBitmaps; the second always uses Graphics.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.ui.GameUtil;

public final class NumberFont {

    // Number glyph strips, one per style; each strip holds 17 glyphs side by side
    public static int digitCount = 9;
    /**
     * The array length matches digitCount, so the setIndex passed to drawNumber must lie in 0..8.
     */
    public static Image[] digitImages = new Image[9];

    static {
        for (int i = 0; i < digitCount; i++) {
            // Runs in the static initializer, loading "number/num0" through "number/num8" before
            // any draw call.
            digitImages[i] = GameUtil.loadImage("number/num" + i);
        }
    }

    /** Draws text with a number strip. Maps: '0'-'9', '+','-','x','.','/','%',':' */
    public static void drawNumber(Canvas canvas, Paint paint, Graphics graphics,
                                  String text, int x, int y, int setIndex) {
        Image img = digitImages[setIndex];
        int h = img.getHeight();
        // Integer division sets the cell width, so a 340-pixel strip gives 20-pixel cells, and any
        // leftover columns at the right edge are never drawn.
        int charW = img.getWidth() / 17;
        int len = text.length();

        for (int i = 0; i != len; i++) {
            char ch = text.charAt(i);
            int idx;
            switch (ch) {
                case '+': idx = 10; break;
                case '-': idx = 11; break;
                case 'x': idx = 12; break;
                case '/': idx = 13; break;
                case '.': idx = 14; break;
                case '%': idx = 15; break;
                case ':': idx = 16; break;
                // Digits map by subtracting '0' (48), so '7' (55) becomes cell 7 and is read from
                // source x 7*charW.
                default:  idx = ch - 48; break;
            }
            if (RenderConfig.useBitmaps) {
                // Each glyph advances by exactly one cell width with no extra spacing, so the
                // third character (i=2) lands at x+2*charW.
                ClippedBitmapDrawer.drawClipped(img, canvas, paint,
                        charW * idx, charW, h, x + charW * i, y);
            } else {
                graphics.drawRegion(img, charW * idx, 0, charW, h,
                        0, x + charW * i, y, 0);
            }
        }
    }

    /** Draws text with a number strip through Graphics only. */
    public static void drawNumber(Graphics graphics, String text,
                                  int x, int y, int setIndex) {
        Image img = digitImages[setIndex];
        int h = img.getHeight();
        int charW = img.getWidth() / 17;
        int len = text.length();

        for (int i = 0; i != len; i++) {
            char ch = text.charAt(i);
            int idx;
            switch (ch) {
                case '+': idx = 10; break;
                case '-': idx = 11; break;
                case 'x': idx = 12; break;
                case '/': idx = 13; break;
                case '.': idx = 14; break;
                case '%': idx = 15; break;
                case ':': idx = 16; break;
                default:  idx = ch - 48; break;
            }
            // Transform 0 draws the cell unrotated, and anchor 0 places its top-left corner at the
            // destination point.
            graphics.drawRegion(img, charW * idx, 0, charW, h,
                    0, x + charW * i, y, 0);
        }
    }
}
