package game.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.core.RenderConfig;

public final class LevelData {

    public static PaletteSprite[] sprites;
    public short spriteCount;
    public short[] initialFrames;
    public short[] currentFrame;
    private short[][] frameLists;
    public short[][] altFrames;
    private short refCount;
    private int[] refs;
    private short animCount;
    private byte[] animCodes;
    private byte[] animLengths;
    private short[] animStarts;
    private short partCount;
    private int[] animParts;
    public short tileCount;
    private byte[] tileAttrIndex;
    public byte[] frameCounts;
    public short[] tileOffsets;
    private short stateCount;
    public short[] packedTiles;
    private short frameCountA;
    private short frameCountB;
    private short[] frameTableA;
    private short[] frameTableB;
    private short[] tempFrameB = new short[4];
    private short[] tempFrameA = new short[4];
    short[] savedFrames;
    private short attrCount;
    private byte[] attrs;

    public static LevelData load(DataInputStream stream) throws Exception {
        LevelData data = new LevelData();
        data.spriteCount = stream.readShort();
        data.initialFrames = new short[data.spriteCount];
        data.currentFrame = new short[data.spriteCount];
        data.frameLists = new short[data.spriteCount][];
        data.altFrames = new short[data.spriteCount][];
        for (int i = 0; i < data.spriteCount; i++) {
            data.initialFrames[i] = stream.readShort();
            data.currentFrame[i] = data.initialFrames[i];
        }
        for (int i = 0; i < data.spriteCount; i++) {
            final short len = stream.readShort();
            data.frameLists[i] = new short[len];
            for (int j = 0; j < len; j++) {
                data.frameLists[i][j] = stream.readShort();
            }
        }
        for (int i = 0; i < data.spriteCount; i++) {
            final byte len = stream.readByte();
            data.altFrames[i] = new short[len];
            for (int j = 0; j < len; j++) {
                data.altFrames[i][j] = stream.readShort();
            }
        }
        data.refCount = stream.readShort();
        data.refs = new int[data.refCount];
        for (int i = 0; i < data.refCount; i++) {
            data.refs[i] = stream.readInt();
        }
        data.animCount = stream.readShort();
        data.animCodes = new byte[data.animCount << 1];
        stream.readFully(data.animCodes);
        data.animLengths = new byte[data.animCount];
        stream.readFully(data.animLengths);
        data.animStarts = new short[data.animCount + 1];
        for (int i = 0; i < data.animStarts.length; i++) {
            data.animStarts[i] = stream.readShort();
        }
        data.partCount = stream.readShort();
        data.animParts = new int[data.partCount];
        for (int i = 0; i < data.partCount; i++) {
            data.animParts[i] = stream.readInt();
        }
        data.tileCount = stream.readShort();
        data.tileAttrIndex = new byte[data.tileCount];
        stream.readFully(data.tileAttrIndex);
        data.frameCounts = new byte[data.tileCount];
        stream.readFully(data.frameCounts);
        data.tileOffsets = new short[data.tileCount + 1];
        for (int i = 0; i < data.tileOffsets.length; i++) {
            data.tileOffsets[i] = stream.readShort();
        }
        data.stateCount = stream.readShort();
        data.packedTiles = new short[data.stateCount << 1];
        for (int i = 0; i < data.packedTiles.length; i++) {
            data.packedTiles[i] = stream.readShort();
        }
        data.frameCountA = stream.readShort();
        data.frameCountB = stream.readShort();
        data.frameTableA = new short[data.frameCountA << 2];
        data.frameTableB = new short[data.frameCountB << 2];
        for (int i = 0; i < data.frameTableA.length; i++) {
            data.frameTableA[i] = stream.readShort();
        }
        for (int i = 0; i < data.frameTableB.length; i++) {
            data.frameTableB[i] = stream.readShort();
        }
        data.attrCount = stream.readShort();
        data.attrs = new byte[data.attrCount * 5];
        stream.readFully(data.attrs);
        data.copySavedFrames();
        return data;
    }

    public final int getTileType(final int tile) {
        return attrs[tileAttrIndex[tile] * 5 + 0];
    }

    public final void advanceFrame(final short tile, final short[] counter) {
        counter[1]++;
        if (counter[1] >= (packedTiles[tileOffsets[tile] + (counter[0] << 1)] >> 10 & 0x1f)) {
            counter[1] = 0;
            counter[0]++;
            if (counter[0] >= frameCounts[tile]) {
                counter[0] = 0;
            }
        }
    }

    public final void markUsedFrames(final long[] bits) {
        for (int i = 0; i < initialFrames.length; i++) {
            bits[initialFrames[i] / 64] |= 1L << initialFrames[i] % 64;
            if (!RenderConfig.loadFramesOnDemand) {
                for (int j = 0; j < altFrames[i].length; j++) {
                    bits[altFrames[i][j] / 64] |= 1L << altFrames[i][j] % 64;
                }
            }
        }
    }

    public final boolean isFrameSet(final int tile, final int slot) {
        return packedTiles[tileOffsets[tile] + ((slot << 1) + 1)] != 0;
    }

    public final int[] draw(final Graphics g, final int tile, final int slot, final int x, final int y, final boolean flip) {
        return draw(g, tile, slot, x, y, flip, savedFrames);
    }

    public final int[] draw(final Graphics g, final int tile, final int slot, final int x, final int y, final boolean flip, short[] frames) {
        if (frames == null) {
            frames = savedFrames;
        }
        for (int i = 0; i < frames.length; i++) {
            final int a = frames[i] >> 8 & 0xff;    //高位
            final int b = frames[i] & 0xff;
            if (RenderConfig.loadFramesOnDemand) {
                if (a == 0) {
                    currentFrame[i] = initialFrames[i];
                } else {
                    currentFrame[i] = altFrames[i][a - 1];
                }
            } else {
                currentFrame[i] = (short) ((a == 0) ? initialFrames[i] : altFrames[i][a - 1]);
                sprites[currentFrame[i]].shareWith(sprites[initialFrames[i]], b);
            }
        }
        return drawParts(g, tile, slot, x, y, flip);
    }

    public final short[] copySavedFrames() {
        if (savedFrames == null) {
            savedFrames = new short[spriteCount];
        }
        final short[] backup = new short[spriteCount];
        System.arraycopy(savedFrames, 0, backup, 0, spriteCount);
        return backup;
    }

    public final short[] getFrameSlice(final byte type, final int tile, final int slot) {
        final int state = packedTiles[tileOffsets[tile] + (slot << 1)] >> 0 & 0x3ff;
        short[] result;
        switch (type) {
            case 2:
                final int offsetB = (animCodes[(state << 1) + 1] & 0xff) << 2;
                System.arraycopy(frameTableB, offsetB, tempFrameB, 0, 4);
                result = tempFrameB;
                break;
            case 1:
                final int offsetA = (animCodes[state << 1] & 0xff) << 2;
                System.arraycopy(frameTableA, offsetA, tempFrameA, 0, 4);
                result = tempFrameA;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    public final int getTileParam1(final int tile) {
        return attrs[tileAttrIndex[tile] * 5 + 1];
    }

    public final int getFrameDuration(final int tile, final int slot) {
        return packedTiles[tileOffsets[tile] + ((slot << 1) + 1)] & 0xf;
    }

    public final void release() {
        refs = null;
        animCodes = null;
        animLengths = null;
        animParts = null;
        tileAttrIndex = null;
        frameCounts = null;
        packedTiles = null;
        frameTableA = null;
        frameTableB = null;
        attrs = null;
    }

    public final int[] drawParts(final Graphics graphics, final int tile, final int slot, final int x, final int y, final boolean flip) {
        final int anim = packedTiles[tileOffsets[tile] + (slot << 1)] >> 0 & 0x3ff;
        for (int part = 0; part < animLengths[anim]; part++) {
            final int index = animStarts[anim] + part;
            final int ref = animParts[index] >> 18 & 0x3ff;
            int offsetX = animParts[index] >> 9 & 0x1ff;
            final int rawY = animParts[index] & 0x1ff;
            int transform = animParts[index] >> 28 & 7;
            // offsets are 9-bit signed values
            if ((offsetX & 0x100) != 0) {
                offsetX |= 0xfffffe00;
            }
            final int offsetY = (rawY & 0x100) != 0 ? rawY | 0xfffffe00 : rawY;
            final int spriteId = 0xffff & refs[ref] >> 16;
            final int frame = 0xffff & refs[ref];
            int spriteIndex;
            for (spriteIndex = 0; spriteIndex < spriteCount && initialFrames[spriteIndex] != spriteId; spriteIndex++) {}
            if (RenderConfig.loadFramesOnDemand && sprites[currentFrame[spriteIndex]] == null) {
                Actor.loadAnimFile(currentFrame[spriteIndex]);
                if (!sprites[currentFrame[spriteIndex]].shared) {
                    Actor.loadAnimFile(initialFrames[spriteIndex]);
                    sprites[currentFrame[spriteIndex]].shareWith(sprites[initialFrames[spriteIndex]], 0);
                    sprites[initialFrames[spriteIndex]] = null;
                }
            }
            final PaletteSprite partSprite = sprites[currentFrame[spriteIndex]];
            if (flip) {
                // mirror the transform and the horizontal offset
                if (transform == 0) {
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                }
                if (transform != 6 && transform != 7) {
                    offsetX = -offsetX - partSprite.getWidth(frame);
                } else {
                    offsetX = -offsetX - partSprite.getHeight(frame);
                }
            }
            partSprite.draw(graphics, frame, offsetX + x, y + offsetY, transform);
        }
        return null;
    }

    public final int getTileParam3(final int tile) {
        return attrs[tileAttrIndex[tile] * 5 + 3];
    }

    public final int getFrameFlags(final int tile, final int slot) {
        return (packedTiles[tileOffsets[tile] + ((slot << 1) + 1)] & 0xf000) >> 12;
    }
}
