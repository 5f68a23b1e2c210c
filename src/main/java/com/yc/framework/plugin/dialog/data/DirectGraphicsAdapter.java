/*
 * Implements the Nokia DirectGraphics drawing calls on top of one MIDP Graphics object given at
 * construction. Manipulation flags are turned into Sprite transforms by toTransform and handed to
 * drawRegion. 16-bit pixel arrays are widened into a reused int ARGB buffer before drawRGB, and a
 * transformed pixel block goes through a temporary Image first. The triangle and fill methods save
 * the Graphics colour, draw with setAlphaColor, and restore it with setColor. Host-wide values
 * such as the alpha component and new images come from NativeInput.plugin.
 */
package com.yc.framework.plugin.dialog.data;

import android.util.Log;

import com.nokia.mid.ui.DirectGraphics;
import com.yc.framework.core.NativeInput;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nokia DirectGraphics 在 MIDP Graphics 上的适配.
 */
public final class DirectGraphicsAdapter implements DirectGraphics {

    private Graphics graphics; // 复制引用指向被转换产生此过滤器的对象
    /**
     * Scratch pair for the computed left and top of a short[] drawPixels call; as a field it is
     * shared by every call on this adapter.
     */
    private final int[] destination = new int[2];
    /**
     * Converted ARGB pixels from the short[] drawPixels; null until first use, then kept and
     * replaced only when a source array of another length arrives.
     */
    private int[] pixelBuffer;

    /**
     * All drawing goes to this Graphics, and it is assigned only here, so the owner's clip and
     * translation apply to every call.
     */
    public DirectGraphicsAdapter(Graphics owner) {
        this.graphics = owner;
    }

    /**
     * 转换成 Sprite 变换. Translate the manipulation to the eight canonical transforms.
     */
    private static int toTransform(int manipulation) {

        // Only exact flag values are matched; anything else, including zero or a mix of three
        // flags, falls through to TRANS_NONE. Each plain rotation maps to the opposite Sprite
        // rotation, 90 to TRANS_ROT270 and 270 to TRANS_ROT90.
        int transform = Sprite.TRANS_NONE; // default 0;
        switch (manipulation) {
        case ROTATE_90: // 90
            transform = Sprite.TRANS_ROT270;
            break;
        case ROTATE_180: // 180
            transform = Sprite.TRANS_ROT180;
            break;
        case ROTATE_270: // 270
            transform = Sprite.TRANS_ROT90;
            break;
        case FLIP_HORIZONTAL: // 8192
        // A vertical flip followed by a half turn gives the same picture as a horizontal flip, so
        // both share TRANS_MIRROR.
        case (FLIP_VERTICAL | ROTATE_180): // 16564
            transform = Sprite.TRANS_MIRROR;
            break;
        case (FLIP_HORIZONTAL | ROTATE_90): // 8282
            transform = Sprite.TRANS_MIRROR_ROT90;
            break;
        case (FLIP_HORIZONTAL | ROTATE_180): // 8372
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
        case (FLIP_HORIZONTAL | ROTATE_270): // 8462
            transform = Sprite.TRANS_MIRROR_ROT270;
            break;
        // Sprite has no plain vertical mirror, so a vertical flip is expressed as mirror plus half
        // turn.
        case FLIP_VERTICAL: // 16384
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
        case (FLIP_VERTICAL | ROTATE_90): // 16474
            transform = Sprite.TRANS_MIRROR_ROT270;
            break;
        case (FLIP_VERTICAL | ROTATE_270): // 16654
            transform = Sprite.TRANS_MIRROR_ROT90;
            break;
        // Flipping both ways gives the same picture as a half turn.
        case (FLIP_HORIZONTAL | FLIP_VERTICAL): // 24576
            transform = Sprite.TRANS_ROT180;
            break;
        default:
            break;
        }
        return transform;
    }

    @Override
    public final void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // The whole image is drawn as one region so the manipulation can travel as a drawRegion
        // transform; the anchor is passed through unchanged.
        graphics.drawRegion(
        /*                */image, 0, 0, //
                /*                */image.getWidth(), image.getHeight(), //
                /*                */toTransform(manipulation), x, y, anchor);
    }

    @Override
    public final void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanLength, int x, int y, int width, int height, int manipulation,
            int format) {
        Log.d("DirectGraphics", "drawPixels byte[]");
    }

    @Override
    public final void drawPixels(int[] pixels, boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation, int format) {
        // The int array goes straight to drawRGB with manipulation and format unused, so it must
        // already be in the ARGB layout getNativePixelFormat reports.
        graphics.drawRGB(pixels, offset, scanLength, x, y, width, height, transparency);
    }

    @Override
    public final void drawPixels(short[] pixels, boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation,
            int format) {
        if (pixels == null) {
            throw new NullPointerException(//
                /*		*/"drawPixels short");
        }
        // Checks only that offset is not negative and that the array holds at least width*height
        // entries; width 10 and height 4 need 40 shorts.
        if (offset < 0 || //
                pixels.length < width * height) {
            throw new ArrayIndexOutOfBoundsException(//
                /*		*/"drawPixels short");
        }
        // The format is validated once here, so an unknown value throws before the buffer is
        // touched.
        boolean hasAlpha = false;
        switch (format) {
        case TYPE_USHORT_444_RGB: // 444
        case TYPE_USHORT_555_RGB: // 555
        case TYPE_USHORT_565_RGB: // 565
            hasAlpha = false;
            break;
        case TYPE_USHORT_1555_ARGB: // 1555
        case TYPE_USHORT_4444_ARGB: // 4444
            hasAlpha = true;
            break;
        default:
            throw new IllegalArgumentException(//
                /*		*/"Unknown short pixel format in drawPixels.");
        }
        // The buffer gets one int per short, and same-size draws reuse it without allocating.
        if (pixelBuffer == null || //
                pixelBuffer.length != pixels.length) {
            pixelBuffer = new int[pixels.length];
        }
        // 将short[]中的各位转换成ARGB_8888
        for (int i = 0; i < pixels.length; ++i) {
            switch (format) {
            case TYPE_USHORT_444_RGB:
                // Each 4-bit channel moves to the top of its byte: 0x0F00 becomes red 0xF0 in
                // 0x00F00000. Alpha stays 0 and drawRGB is told hasAlpha is false.
                pixelBuffer[i]
                /* */= ((pixels[i] & 0x0f00) << 12) & 0x00ff0000//
                        /* */| ((pixels[i] & 0x00f0) << 8) & 0x0000ff00//
                        /* */| ((pixels[i] & 0x000f) << 4) & 0x000000ff;
                break;
            case TYPE_USHORT_555_RGB:
                pixelBuffer[i]
                /* */= ((pixels[i] & 0x7c00) << 9) & 0x00ff0000//
                        /* */| ((pixels[i] & 0x03e0) << 6) & 0x0000ff00//
                        /* */| ((pixels[i] & 0x001f) << 3) & 0x000000ff;
                break;
            case TYPE_USHORT_565_RGB:
                // Example: 0xF800 shifted left 8 gives 0x00F80000, red 0xF8; the low bits of each
                // channel stay zero, so full intensity is 0xF8 rather than 0xFF.
                pixelBuffer[i]
                /* */= ((pixels[i] & 0xf800) << 8) & 0x00ff0000//
                        /* */| ((pixels[i] & 0x07e0) << 5) & 0x0000ff00//
                        /* */| ((pixels[i] & 0x001f) << 3) & 0x000000ff;
                break;
            case TYPE_USHORT_1555_ARGB:
                // The top bit of the short picks fully opaque 0xFF000000 or fully clear 0; the
                // colour bits widen as in the 555 case.
                pixelBuffer[i]
                /* */= ((pixels[i] & 0x8000) != 0 ? 0xff000000 : 0)//
                        /* */| ((pixels[i] & 0x7c00) << 9) & 0x00ff0000//
                        /* */| ((pixels[i] & 0x03e0) << 6) & 0x0000ff00//
                        /* */| ((pixels[i] & 0x001f) << 3) & 0x000000ff;
                break;
            case TYPE_USHORT_4444_ARGB:
                // 0xF000 shifted left 16 gives 0xF0000000, so four alpha bits become alpha 0xF0,
                // and the colour nibbles widen as in the 444 case.
                pixelBuffer[i]
                /* */= ((pixels[i] & 0xf000) << 16) & 0xff000000//
                        /* */| ((pixels[i] & 0x0f00) << 12) & 0x00ff0000//
                        /* */| ((pixels[i] & 0x00f0) << 8) & 0x0000ff00//
                        /* */| ((pixels[i] & 0x000f) << 4) & 0x000000ff;
                break;
            default:
                throw new IllegalArgumentException(//
                    /*		*/"Unknown short pixel format in drawPixels.");
            }
        }
        // drawRGB
        int rowLength = (scanLength < width) ? width : scanLength;
        // rowLength above never drops below width: a scanLength of 0 with width 16 gives 16. The
        // transform comes from the same mapping drawImage uses.
        int transform = toTransform(manipulation);
        // The anchor is fixed to TOP|LEFT, so the checks below leave x and y as given and raise
        // nothing. The BOTTOM, VCENTER, RIGHT and HCENTER branches would shift the origin by the
        // full or half size: height 20 with BOTTOM would move y up by 20.
        int anchor = Graphics.TOP | Graphics.LEFT;
        boolean invalid = false;
        if ((anchor & Graphics.BASELINE) != 0) {
            invalid = true;
        }
        if ((anchor & Graphics.TOP) != 0) {
            if ((anchor & (Graphics.VCENTER | Graphics.BOTTOM)) != 0) {
                invalid = true;
            }
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            if ((anchor & Graphics.VCENTER) == 0) {
                y = y - height;
            } else {
                invalid = true;
            }
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y = y - (height >>> 1);
        } else {
            invalid = true;
        }
        if ((anchor & Graphics.LEFT) != 0) {
            if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {
                invalid = true;
            }
        } else if ((anchor & Graphics.RIGHT) != 0) {
            if ((anchor & Graphics.HCENTER) == 0) {
                x = x - width;
            } else {
                invalid = true;
            }
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x = x - (width >>> 1);
        } else {
            invalid = true;
        }
        if (invalid) {
            throw new IllegalArgumentException("Bad Anchor");
        }
        destination[0] = x; // left
        destination[1] = y; // top
        // Without a transform, the converted pixels go straight to the target at the computed
        // corner.
        if (transform == Sprite.TRANS_NONE) {
            graphics.drawRGB(//
                /* */pixelBuffer, offset, rowLength, //
                    /* */destination[0], destination[1], width, height, hasAlpha);
        } else { // 有变换: 先画入图像, 再按变换画出
            // drawRegion needs an Image, so the block is first drawn into a new width×height image
            // with alpha, made by the host on every such call, and then drawn with the transform.
            Image image = NativeInput.plugin.createImage(width, height, true, 0);
            image.getGraphics().drawRGB(pixelBuffer, offset, rowLength, 0, 0, width, height, hasAlpha);
            graphics.drawRegion(image, 0, 0, width, height, transform, destination[0], destination[1], anchor);
        }
    }

    @Override
    public final void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        // Null arrays throw before the colour is changed.
        if (xPoints == null || yPoints == null) {
            throw new NullPointerException(
            /* */"drawPolygon");
        }
        final int step = 0x0001;
        // Edges join point i to i+1 for each i below nPoints-1, and then the last point back to
        // the first; for nPoints 3 and offsets 0 that is 0-1, 1-2 and 2-0.
        final int lastPoint = nPoints - step;
        final int lastYIndex = yPoints.length - step;
        // The colour set here stays on the Graphics after the call.
        graphics.setColor(argbColor);
        for (int i = 0; i < lastPoint; ++i) {
            // Throws when the edge's second end, at index i+offset+1, would lie outside its array;
            // edges drawn before that stay drawn.
            if (i + xOffset >= xPoints.length - step || //
                    i + yOffset >= lastYIndex) {
                throw new ArrayIndexOutOfBoundsException("drawPolygon");
            }
            graphics.drawLine(//
                /* */xPoints[i + xOffset], yPoints[i + yOffset], //
                    /* */xPoints[i + xOffset + step], yPoints[i + yOffset + step]);
        }
        graphics.drawLine(xPoints[lastPoint + xOffset], yPoints[lastPoint + yOffset], //
            /* */xPoints[xOffset], yPoints[yOffset]);
    }

    @Override
    public final void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        // The caller's colour is saved and put back with setColor after the three edges, so the
        // ARGB colour lasts only for this call.
        int color = graphics.getColor();
        graphics.setAlphaColor(argbColor);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x2, y2, x3, y3);
        graphics.drawLine(x3, y3, x1, y1);
        graphics.setColor(color);
    }

    @Override
    public final void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        // 只按前几个顶点填充外接矩形
        final int x0 = xPoints[0];
        // Width comes from the first two x values and height from the first and third y values:
        // xPoints starting 10,50 with yPoints 5,5,35 fill a 40×30 rectangle at (10,5). xOffset,
        // yOffset and nPoints are not read.
        final int width = xPoints[1] - xPoints[0];
        final int y0 = yPoints[0];
        final int height = yPoints[2] - yPoints[0];
        final int color = graphics.getColor();
        graphics.setAlphaColor(argbColor);
        graphics.fillRect(x0, y0, width, height);
        graphics.setColor(color);
    }

    @Override
    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = graphics.getColor();
        graphics.setAlphaColor(argbColor);
        // Same save-and-restore of the colour as drawTriangle, wrapped around the Graphics
        // fillTriangle.
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
        graphics.setColor(color);
    }

    @Override
    public final int getAlphaComponent() {
        // Returns whatever the host in NativeInput.plugin reports.
        return NativeInput.plugin.getAlphaComponent();
    }

    @Override
    public final int getNativePixelFormat() {
        // Matches the int[] drawPixels path, which hands its ints to drawRGB as ARGB.
        return TYPE_INT_8888_ARGB;
    }

    @Override
    public final void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanLength, int x, int y, int width, int height, int format) {
        Log.d("DirectGraphics", "getPixels byte[]");
    }

    @Override
    public final void getPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height, int format) {
        // Same argument checks as the short[] drawPixels.
        if (pixels == null) {
            throw new NullPointerException(//
                /*		*/"array_int getPixels");
        }
        if (offset < 0 || //
                pixels.length < width * height) {
            throw new ArrayIndexOutOfBoundsException(//
                /*		*/"array_int getPixels");
        }
        switch (format) {
        case TYPE_INT_888_RGB:
            // For 888, the loop clears the alpha byte of each entry already in pixels within the
            // x..x+width by y..y+height window, indexed as offset + i + j*scanLength; for 8888 the
            // array is left as it is.
            for (int i = x; i < x + width; i++) {
                for (int j = y; j < y + height; j++) {
                    pixels[offset + i + j * scanLength] = pixels[offset + i + j * scanLength] & 0xffffff;
                }
            }
            break;
        case TYPE_INT_8888_ARGB:
            break;
        default:
            throw new IllegalArgumentException(//
                /*		*/"array_int getPixels");
        }
    }

    @Override
    public final void getPixels(short[] pixels, int offset, int scanLength, int x, int y, int width, int height, int format) {
        Log.d("DirectGraphics", "getPixels short[]");
    }

    @Override
    public final void setARGBColor(int argbColor) {
        // This is the same call the triangle methods make, but here the colour stays set for later
        // drawing.
        graphics.setAlphaColor(argbColor);
    }
}
