/*
 * Loads a sprite sheet stored as a PNG whose palette can be swapped, or as a plain image when the
 * palette stride is 0. A palette switch patches the PNG's PLTE bytes and CRC, then decodes and
 * caches one image per palette. draw cuts frame rectangles from the current sheet. After
 * buildFrames, every frame of every palette is a separate image, and the sheet data is dropped.
 */
package game.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.TileRenderer;

public final class PaletteSprite {

    /**
     * Stream layout: a flag byte (0 means own frame geometry), a frame count, and width/height
     * then x/y pairs per frame. Then the palette count, the palette stride, and either palette
     * bytes plus PNG bytes or plain image bytes.
     */
    public static PaletteSprite load(DataInputStream in) throws Exception {
        PaletteSprite sprite = new PaletteSprite();
        sprite.hasOwnFrames = in.readByte() == 0;
        sprite.frameCount = in.readShort();

        if (sprite.hasOwnFrames) {
            sprite.sizes = new short[sprite.frameCount << 1];
            for (int i = 0; i < sprite.frameCount; i++) {
                sprite.sizes[i << 1] = in.readShort();
                sprite.sizes[(i << 1) + 1] = in.readShort();
            }
            sprite.origins = new short[sprite.frameCount << 1];
            for (int i = 0; i < sprite.frameCount; i++) {
                sprite.origins[i << 1] = in.readShort();
                sprite.origins[(i << 1) + 1] = in.readShort();
            }
        }

        sprite.paletteCount = in.readByte();
        sprite.palettes = new Image[sprite.paletteCount];
        sprite.paletteStride = in.readShort();

        // frames and palettes are only usable in the palette branch; a plain image has one fixed
        // sheet.
        if (sprite.paletteStride > 0) {
            sprite.paletteIndices = new byte[sprite.paletteCount * sprite.paletteStride];
            in.readFully(sprite.paletteIndices);
            sprite.imageData = new byte[in.readInt()];
            in.readFully(sprite.imageData);
            sprite.frames = new Image[sprite.frameCount * sprite.paletteCount];
            sprite.currentPalette = -1;
            sprite.setPalette(0);
        } else {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            sprite.image = Image.createImage(data, 0, data.length);
        }
        return sprite;
    }

    // Copies the selected palette into the PNG's PLTE chunk and recomputes that chunk's CRC.
    private static void applyPaletteChunk(byte[] png, byte[] palettes, int paletteIndex, int stride) {
        // PNG chunks start after the 8-byte signature. Each is a 4-byte length, a 4-byte type, the
        // data and a 4-byte CRC, so an IHDR of length 13 at offset 8 puts the next chunk at 33.
        // The loop only exits on a PLTE chunk.
        int offset = 8;
        while (true) {
            int length = ((png[offset] & 0xff) << 24) + ((png[offset + 1] & 0xff) << 16) +
                    ((png[offset + 2] & 0xff) << 8) + (png[offset + 3] & 0xff);
            if (png[offset + 4] == 80 && png[offset + 5] == 76 && png[offset + 6] == 84 && png[offset + 7] == 69) {
                // The chunk's own length sets how many palette bytes are copied, starting at
                // paletteIndex * stride.
                System.arraycopy(palettes, paletteIndex * stride, png, offset + 8, length);
                int start = offset + 4;
                int end = start + 4 + length;

                if (crcTable == null) {
                    crcTable = new int[256];
                    for (int b = 0; b < 256; b++) {
                        int crc = b;
                        for (int bit = 0; bit < 8; bit++) {
                            if ((crc & 1) == 1) {
                                // Builds the standard CRC-32 table with the reflected polynomial,
                                // once, on first use.
                                crc = (crc >>> 1) ^ 0xEDB88320;
                            } else {
                                crc >>>= 1;
                            }
                        }
                        crcTable[b] = crc;
                    }
                }

                // The CRC covers the chunk type and data but not the length, starting from all
                // ones and complemented at the end.
                int crc = -1;
                for (int i = start; i < end; i++) {
                    crc = crc >>> 8 ^ crcTable[(png[i] ^ crc) & 0xFF];
                }
                crc = ~crc;

                // The CRC is stored big-endian; the byte casts discard any sign bits from the
                // shifts.
                png[end] = (byte) ((crc & ~0xffffff) >> 24);
                png[end + 1] = (byte) ((crc & 0xff0000) >> 16);
                png[end + 2] = (byte) ((crc & 0xff00) >> 8);
                png[end + 3] = (byte) (crc & 0xff);
                return;
            }
            offset += length + 12;
        }
    }

    private static int[] crcTable = null;
    public boolean hasOwnFrames;
    public short frameCount;
    /**
     * Width of frame i at 2i, height at 2i+1; origins hold x and y of the frame's rectangle in the
     * sheet the same way.
     */
    public short[] sizes;
    public short[] origins;
    public byte paletteCount;
    public byte[] paletteIndices;
    public byte[] imageData;
    public Image[] palettes;
    public Image[] frames;
    public Image image;
    private short paletteStride;
    private int currentPalette;
    private boolean loaded;

    private void setPalette(int index) {
        // Does nothing for plain images or when the palette is already selected.
        if (paletteStride > 0 && index != currentPalette) {
            if (index < 0 || index >= paletteCount) {
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            }
            if (index != currentPalette) {
                currentPalette = index;
                image = null;

                // Once buildFrames has run, image stays null, so draw uses the cut frames. Before
                // that, a cached decode is reused, otherwise the PNG is patched and decoded.
                if (!loaded) {
                    if (palettes[currentPalette] == null) {
                        applyPaletteChunk(imageData, paletteIndices, currentPalette, paletteStride);
                        image = palettes[currentPalette] = Image.createImage(imageData, 0, imageData.length);
                    } else {
                        image = palettes[currentPalette];
                        return;
                    }
                } else {
                    return;
                }

                boolean allLoaded = true;
                for (int i = 0; i < paletteCount; i++) {
                    if (palettes[i] == null) {
                        allLoaded = false;
                        break;
                    }
                }

                // When every palette image is cached, the PNG and palette bytes are no longer
                // needed, so they are dropped.
                if (allLoaded) {
                    paletteIndices = null;
                    imageData = null;
                }
            }
        }
    }

    public final int getWidth(int frame) {
        return sizes[frame << 1];
    }

    public final int getHeight(int frame) {
        return sizes[(frame << 1) + 1];
    }

    public final void draw(Graphics g, int frame, int x, int y, int anchor) {
        short width = sizes[frame << 1];
        short height = sizes[(frame << 1) + 1];
        // A null image means the frames are pre-cut, stored palette by palette. With 4 frames,
        // palette 1 and frame 2, that is frames[6]; otherwise the rectangle at the frame's origin
        // is cut from the sheet.
        if (image == null) {
            Game.drawFrame(g, frames[frameCount * currentPalette + frame], 0, 0, width, height, x, y, anchor);
        } else {
            short originX = origins[frame << 1];
            short originY = origins[(frame << 1) + 1];
            // Only when the sheet is the very object TileRenderer.marker is it drawn with
            // drawTransformed.
            if (image == TileRenderer.marker) {
                TileRenderer.drawTransformed(image, originX, originY, width, height, x, y, anchor);
            } else {
                Game.drawFrame(g, image, originX, originY, width, height, x, y, anchor);
            }
        }
    }

    public final void shareWith(PaletteSprite other, int paletteIndex) {
        // A sprite without its own geometry takes the same size and origin arrays from other, then
        // selects its palette.
        if (!hasOwnFrames) {
            sizes = other.sizes;
            origins = other.origins;
            setPalette(paletteIndex);
        }
    }

    public final Image[] buildFrames() {
        int frameIndex = 0;
        for (int p = 0; p < paletteCount; p++) {
            setPalette(p);
            for (int i = 0; i < frameCount; i++) {
                short originX = origins[i << 1];
                short originY = origins[(i << 1) + 1];
                short width = sizes[i << 1];
                short height = sizes[(i << 1) + 1];
                // Frames are filled palette by palette, so with 3 frames palette 1's first frame
                // lands at index 3.
                frames[frameIndex++] = Image.createImage(image, originX, originY, width, height, 0);
            }
        }
        loaded = true;
        origins = null;
        paletteIndices = null;
        imageData = null;
        palettes = null;
        image = null;
        // Resetting currentPalette to -1 lets setPalette(0) run again with loaded set, which
        // leaves image null, so draw switches to the cut frames and no longer needs origins.
        currentPalette = -1;
        setPalette(0);
        return frames;
    }

    public final void release() {
        // Drops every array and image, after which draw and getWidth can no longer be used.
        sizes = null;
        origins = null;
        paletteIndices = null;
        imageData = null;
        palettes = null;
        frames = null;
        paletteIndices = null;
        imageData = null;
        image = null;
        frames = null;
    }
}
