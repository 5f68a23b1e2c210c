package game.ui;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private static short[] glyphCodes;
    private static byte[] glyphBitmaps;
    public static byte fontSize;
    private static short[] pixelBuffer;
    private static String fontResourcePath = "/bin/font.bin";

    public static final int stringWidth(String text) {
        int width = 0;
        if (text != null) {
            if (!TextRenderer.useBitmapFont) {
                width = Theme.fontBoldSmall.stringWidth(text);
            } else {
                // ASCII characters are half width
                for (int i = text.length() - 1; i >= 0; i--) {
                    if (text.charAt(i) < '\u007f') {
                        width += fontSize >> 1;
                    } else {
                        width += fontSize;
                    }
                }
            }
        }
        return width;
    }

    private static int findGlyphIndex(short key) {
        int lo = 0;
        int hi = glyphCodes.length - 1;
        int mid = -1;
        while (lo <= hi) {
            mid = lo + hi >> 1;
            if (glyphCodes[mid] == key) {
                break;
            }
            if (glyphCodes[mid] > key) {
                hi = mid - 1;
            } else if (glyphCodes[mid] < key) {
                lo = mid + 1;
            }
        }
        return mid;
    }

    // converts ARGB8888 to ARGB4444, treating a zero alpha as opaque
    private static short toRgb444(int color) {
        if ((color & -16777216) == 0) {
            color |= -16777216;
        }
        return (short) ((((color & -16777216) >>> 24) >> 4 << 12) | ((((color >> 16) & 255) >> 4) << 8) | ((((color >> 8) & 255) >> 4) << 4) | (((color & 255) >> 4) << 0));
    }

    public static void loadFont() {
        if (TextRenderer.useBitmapFont) {
            try (DataInputStream dis = new DataInputStream(GameUtil.openResource(fontResourcePath))) {
                fontSize = dis.readByte();
                int glyphCount = dis.readShort();
                glyphCodes = new short[glyphCount];
                for (int i = 0; i < glyphCount; i++) {
                    glyphCodes[i] = dis.readShort();
                }
                glyphBitmaps = new byte[(glyphCount * fontSize * ((fontSize - 1 >> 3) + 1))];
                for (int i = 0; i < glyphCount; i++) {
                    dis.readFully(glyphBitmaps, i * (glyphBitmaps.length / glyphCount), glyphBitmaps.length / glyphCount);
                }
            } catch (Exception e) {
                System.out.println("\u5b57\u5e93\u521d\u59cb\u5316\u5931\u8d25\uff01");
            }
        }
    }

    /** drawMode: 0 plain, 1 with outline, 2 with the row gradient palette. */
    protected static void drawString(Graphics g, String str, int px, int py, int anchor, int fontColor, int borderColor, byte drawMode) {
        int startX = px;
        int startY = py;
        int strWidth = stringWidth(str);
        if ((anchor & 1) != 0) {
            startX = px - (strWidth >> 1);
        } else if ((anchor & 8) != 0) {
            startX = px - strWidth;
        }
        int fh = fontSize;
        if ((anchor & 2) != 0) {
            startY = (int)((long)py - ((long)fh >> 1));
        } else if ((anchor & 32) != 0) {
            startY = py - fh;
        } else if ((anchor & 64) != 0) {
            startY = (int)((long)py - ((long)fh >> 1));
        }
        int strLen = 0;
        int prevChar = -1;
        int glyphIndex = 0;
        char currentChar = '\u0000';
        short pixelColor = 0;
        int bitIdx = 0;
        int bytesPerRow = 0;
        int lineIdx = 0;
        int rowByte = 0;
        int glyphX = 0;
        int index = 0;
        int glyphByteOffset = 0;
        switch (drawMode) {
            case 0:
                strLen = str.length();
                strWidth = stringWidth(str);
                pixelBuffer = null;
                pixelBuffer = new short[fontSize * strWidth];
                pixelColor = toRgb444(fontColor);
                for (index = 0; index < strLen; index++) {
                    if (index != 0) {
                        prevChar = str.charAt(index - 1);
                    }
                    glyphIndex = findGlyphIndex((short)str.charAt(index));
                    if (prevChar == -1) {
                        glyphX = 0;
                    } else if (prevChar < 127) {
                        glyphX += fontSize >> 1;
                    } else {
                        glyphX += fontSize;
                    }
                    bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (lineIdx = fontSize - 1; lineIdx >= 0; lineIdx--) {
                        for (rowByte = 0; rowByte < bytesPerRow; rowByte++) {
                            glyphByteOffset = lineIdx * bytesPerRow + rowByte;
                            for (bitIdx = 0; bitIdx < 8; bitIdx++) {
                                if (bytesPerRow - 1 == rowByte && bitIdx >= fontSize - 8) {
                                    break;
                                }
                                if ((glyphBitmaps[(fontSize << 1) * glyphIndex + glyphByteOffset] & 128 >> bitIdx) != 0) {
                                    pixelBuffer[lineIdx * strWidth + (rowByte << 3) + bitIdx + glyphX] = pixelColor;
                                }
                            }
                        }
                    }
                }
                drawPixels(g, pixelBuffer, strWidth, startX, startY, strWidth, fontSize);
                break;
            case 1:
                strLen = str.length();
                strWidth = stringWidth(str);
                pixelBuffer = null;
                pixelBuffer = new short[fontSize * strWidth];
                pixelColor = toRgb444(fontColor);
                short borderPixelColor = toRgb444(borderColor);
                for (int i = 0; i < strLen; i++) {
                    if (i != 0) {
                        prevChar = str.charAt(i - 1);
                    }
                    currentChar = str.charAt(i);
                    if (prevChar == -1) {
                        glyphX = 0;
                    } else if (prevChar < 127) {
                        glyphX += fontSize >> 1;
                    } else {
                        glyphX += fontSize;
                    }
                    glyphIndex = findGlyphIndex((short)currentChar);
                    bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (lineIdx = 0; lineIdx < fontSize; lineIdx++) {
                        for (rowByte = 0; rowByte < bytesPerRow; rowByte++) {
                            glyphByteOffset = lineIdx * bytesPerRow + rowByte;
                            for (bitIdx = 0; bitIdx < 8; bitIdx++) {
                                if (bytesPerRow - 1 == rowByte && bitIdx >= fontSize - 8) {
                                    break;
                                }
                                if ((glyphBitmaps[(fontSize << 1) * glyphIndex + glyphByteOffset] & 128 >> bitIdx) != 0) {
                                    index = lineIdx * strWidth + (rowByte << 3) + bitIdx + glyphX;
                                    pixelBuffer[index] = pixelColor;
                                    // surround the set pixel with the border color where still empty
                                    if ((bitIdx > 0 || bytesPerRow == 1) && pixelBuffer[index - 1] == 0) {
                                        pixelBuffer[index - 1] = borderPixelColor;
                                    }
                                    if ((bytesPerRow == 0 || bitIdx < fontSize - 9) && pixelBuffer[index + 1] == 0) {
                                        pixelBuffer[index + 1] = borderPixelColor;
                                    }
                                    if (index - strWidth > 0 && pixelBuffer[index - strWidth] == 0) {
                                        pixelBuffer[index - strWidth] = borderPixelColor;
                                    }
                                    int nextRowIdx = index + strWidth;
                                    if (nextRowIdx < pixelBuffer.length && pixelBuffer[index + strWidth] == 0) {
                                        pixelBuffer[index + strWidth] = borderPixelColor;
                                    }
                                }
                            }
                        }
                    }
                }
                drawPixels(g, pixelBuffer, strWidth, startX, startY, strWidth, fontSize);
                break;
            case 2:
                strLen = str.length();
                strWidth = stringWidth(str);
                pixelBuffer = null;
                pixelBuffer = new short[fontSize * strWidth];
                for (int i = 0; i < strLen; i++) {
                    if (i != 0) {
                        prevChar = str.charAt(i - 1);
                    }
                    currentChar = str.charAt(i);
                    if (prevChar == -1) {
                        glyphX = 0;
                    } else if (prevChar < 127) {
                        glyphX += fontSize >> 1;
                    } else {
                        glyphX += fontSize;
                    }
                    glyphIndex = findGlyphIndex((short)currentChar);
                    bytesPerRow = (fontSize - 1 >> 3) + 1;
                    for (lineIdx = 0; lineIdx < fontSize; lineIdx++) {
                        for (rowByte = 0; rowByte < bytesPerRow; rowByte++) {
                            glyphByteOffset = lineIdx * bytesPerRow + rowByte;
                            for (bitIdx = 0; bitIdx < 8; bitIdx++) {
                                if (bytesPerRow - 1 == rowByte && bitIdx >= fontSize - 8) {
                                    break;
                                }
                                if ((glyphBitmaps[(fontSize << 1) * glyphIndex + glyphByteOffset] & 128 >> bitIdx) != 0) {
                                    pixelBuffer[lineIdx * strWidth + (rowByte << 3) + bitIdx + glyphX] = (short)palette[lineIdx];
                                }
                            }
                        }
                    }
                }
                drawPixels(g, pixelBuffer, strWidth, startX, startY, strWidth, fontSize);
                break;
        }
    }

    private static void drawPixels(Graphics g, short[] p, int scanLength, int dstX, int dstY, int width, int height) {
        DirectUtils.getDirectGraphics(g).drawPixels(p, true, 0, scanLength, dstX, dstY, width, height, 0, 4444);
    }

    protected static final int[] palette = {
        12320512, 11206417, 10092322, 8978227,
        7864132, 6750037, 5635942, 4521847,
        3407752, 2293657, 1179562, 65467
    };
}
