package game.ui;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2 {
    public static boolean useBitmapFont = false;
    public static final byte defaultFontFace = (byte)Theme.charWidth;
    public static final byte defaultFontSize = (byte)Theme.fontHeight;

    public static void drawText(Graphics g, String text, int x, int y, int align, int color) {
        if (useBitmapFont) {
            BitmapFont.drawString(g, text, x, y, align, color, -1, (byte)0);
        } else {
            g.setColor(color);
            // vertically centered anchors are emulated by shifting up half a line
            switch (align) {
                case 3:
                    y -= Theme.fontHeight / 2;
                    align = 17;
                    break;
                case 6:
                    y -= Theme.fontHeight / 2;
                    align = 20;
                    break;
                case 10:
                    y -= Theme.fontHeight / 2;
                    align = 24;
                    break;
            }
            g.drawString(text, x, y, align);
        }
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int color, int outlineColor) {
        if (useBitmapFont) {
            BitmapFont.drawString(g, text, x, y, align, color, outlineColor, outlineColor == -1 ? (byte)0 : (byte)1);
        } else {
            if (outlineColor >= 0) {
                drawText(g, text, x + 1, y, align, outlineColor);
                drawText(g, text, x - 1, y, align, outlineColor);
                drawText(g, text, x, y + 1, align, outlineColor);
                drawText(g, text, x, y - 1, align, outlineColor);
            }
            drawText(g, text, x, y, align, color);
        }
    }
}
