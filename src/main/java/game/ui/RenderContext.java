package game.ui;

import java.io.DataInputStream;

public final class RenderContext
{
    public static PaletteSprite[] pool;
    public short count;
    protected short[] ordering;
    protected short[] reserved;
    protected short[] ids;
    protected short[][] targets;
    protected short[][] neighbors;
    protected short edgeCount;
    protected int[] offsets;
    protected short stateCount;
    protected byte[] stateBytes;
    protected byte[] stateFlags;
    protected short[] stateIndex;
    protected short arcCount;
    protected int[] arcOffsets;
    public short wordCount;
    protected byte[] wordBytes;
    protected byte[] wordFlags;
    protected short[] wordIndex;
    protected short ruleCount;
    protected short[] ruleData;
    protected short pairCount;
    protected short tripleCount;
    protected short[] pairData;
    protected short[] tripleData;
    protected short extraCount;
    protected byte[] extraData;

    private void readFrom(final DataInputStream dis) throws Exception {
        this.count = dis.readShort();
        this.ids = new short[this.count];
        this.ordering = new short[this.count];
        this.targets = new short[this.count][];
        this.neighbors = new short[this.count][];
        for (int i = 0; i < this.count; ++i) {
            this.ids[i] = dis.readShort();
            this.ordering[i] = this.ids[i];
        }
        for (int i = 0; i < this.count; ++i) {
            this.targets[i] = new short[dis.readShort()];
            for (int j = 0; j < this.targets[i].length; ++j) {
                this.targets[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < this.count; ++i) {
            this.neighbors[i] = new short[dis.readByte()];
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                this.neighbors[i][j] = dis.readShort();
            }
        }
        this.edgeCount = dis.readShort();
        this.offsets = new int[this.edgeCount];
        for (int i = 0; i < this.edgeCount; ++i) {
            this.offsets[i] = dis.readInt();
        }
        this.stateCount = dis.readShort();
        dis.readFully(this.stateBytes = new byte[this.stateCount << 1]);
        dis.readFully(this.stateFlags = new byte[this.stateCount]);
        this.stateIndex = new short[this.stateCount + 1];
        for (int i = 0; i < this.stateIndex.length; ++i) {
            this.stateIndex[i] = dis.readShort();
        }
        this.arcCount = dis.readShort();
        this.arcOffsets = new int[this.arcCount];
        for (int i = 0; i < this.arcCount; ++i) {
            this.arcOffsets[i] = dis.readInt();
        }
        dis.readFully(this.wordBytes = new byte[this.wordCount = dis.readShort()]);
        dis.readFully(this.wordFlags = new byte[this.wordCount]);
        this.wordIndex = new short[this.wordCount + 1];
        for (int i = 0; i < this.wordIndex.length; ++i) {
            this.wordIndex[i] = dis.readShort();
        }
        this.ruleData = new short[(this.ruleCount = dis.readShort()) << 1];
        for (int i = 0; i < this.ruleData.length; ++i) {
            this.ruleData[i] = dis.readShort();
        }
        this.pairCount = dis.readShort();
        this.tripleCount = dis.readShort();
        this.pairData = new short[this.pairCount << 2];
        this.tripleData = new short[this.tripleCount << 2];
        for (int i = 0; i < this.pairData.length; ++i) {
            this.pairData[i] = dis.readShort();
        }
        for (int i = 0; i < this.tripleData.length; ++i) {
            this.tripleData[i] = dis.readShort();
        }
        dis.readFully(this.extraData = new byte[(this.extraCount = dis.readShort()) * 5]);
        if (this.reserved == null) {
            this.reserved = new short[this.count];
        }
        final short[] copy = new short[this.count];
        System.arraycopy(this.reserved, 0, copy, 0, this.count);
    }

    private static void sortAscending(final int[] array) {
        for (int i = 1; i < array.length; ++i) {
            for (int j = array.length - 1; j >= i; --j) {
                if (array[j] < array[j - 1]) {
                    final int n = array[j - 1];
                    array[j - 1] = array[j];
                    array[j] = n;
                }
            }
        }
    }

    // marks every sprite id used by this context in the bit set
    private void markReachable(final long[] bits) {
        for (int i = 0; i < this.ids.length; ++i) {
            int n = this.ids[i];
            bits[n / 64] |= 1L << n % 64;
            for (int j = 0; j < this.neighbors[i].length; ++j) {
                n = this.neighbors[i][j];
                bits[n / 64] |= 1L << n % 64;
            }
        }
    }

    public static RenderContext[] loadAll(final String name, final int[] indices, final RenderContext[] contexts, final PaletteSprite[] pool) {
        final DataInputStream dis = new DataInputStream(GameUtil.openResource(name));
        try {
            final long[] usedSprites = new long[pool.length / 64 + 1];
            final int contextCount = dis.readShort();
            final int spriteCount = dis.readShort();
            final int[] contextOffsets = new int[contextCount + 1];
            for (int i = 0; i < contextOffsets.length; ++i) {
                contextOffsets[i] = dis.readInt();
            }
            sortAscending(indices);
            int next = 0;
            for (int j = 0; j < contexts.length; ++j) {
                if (indices.length > 0 && j == indices[next]) {
                    (contexts[j] = new RenderContext()).readFrom(dis);
                    if (++next >= indices.length - 1) {
                        next = indices.length - 1;
                    }
                }
                else if (j < contextCount) {
                    dis.skipBytes(contextOffsets[j + 1] - contextOffsets[j]);
                }
            }
            final int[] spriteOffsets = new int[spriteCount + 1];
            for (int k = 0; k < spriteOffsets.length; ++k) {
                spriteOffsets[k] = dis.readInt();
            }
            for (int l = 0; l < indices.length; ++l) {
                contexts[indices[l]].markReachable(usedSprites);
            }
            // only sprites referenced by a loaded context are read, the rest are skipped
            for (int s = 0; s < pool.length && s < spriteOffsets.length - 1; ++s) {
                if ((usedSprites[s / 64] & 1L << s % 64) != 0x0L) {
                    pool[s] = PaletteSprite.load(dis);
                    if (Game.eagerFrames) {
                        pool[s].buildFrames();
                    }
                }
                else {
                    dis.skipBytes(spriteOffsets[s + 1] - spriteOffsets[s]);
                }
            }
            dis.close();
            return contexts;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return contexts;
    }

    protected final PaletteSprite findById(final int n) {
        int i = 0;
        while (i < this.count) {
            if (this.ids[i] == n) {
                break;
            }
            ++i;
        }
        return RenderContext.pool[this.ordering[i]];
    }
}
