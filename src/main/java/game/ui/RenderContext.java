/*
 * Loads packed animation contexts and the sprites they use from one resource stream. loadAll reads
 * a table of context offsets, parses only the contexts whose indices are requested, and skips the
 * others by byte length. It then reads a table of sprite offsets and loads into the caller's pool
 * only the sprites that the loaded contexts mark as reachable. Each context's readFrom consumes
 * its count-prefixed tables in a fixed order. findById maps an image id to a pool entry through
 * currentImages, reading the static pool field and not the pool passed to loadAll.
 */
package game.ui;

import java.io.DataInputStream;

public final class RenderContext
{
    public static PaletteSprite[] pool;
    public short imageCount;
    /**
     * Parallel to imageIds and filled with the same values on load; findById indexes pool with
     * these, so a different value here changes which sprite is drawn for that id.
     */
    protected short[] currentImages;
    protected short[] imageChoices;
    protected short[] imageIds;
    /**
     * One variable-length list of shorts per image, each list prefixed by a short count.
     */
    protected short[][] targets;
    /**
     * One list per image whose count is a single signed byte, unlike the short counts elsewhere;
     * markReachable marks these ids as well as imageIds.
     */
    protected short[][] altImages;
    protected short moduleCount;
    protected int[] modules;
    protected short frameCount;
    /**
     * Two bytes per frame.
     */
    protected byte[] frameBoxes;
    protected byte[] framePartCounts;
    /**
     * Holds frameCount + 1 entries, one more than there are frames.
     */
    protected short[] framePartStarts;
    protected short partCount;
    protected int[] parts;
    public short actionCount;
    protected byte[] actionAttrs;
    protected byte[] actionLengths;
    protected short[] actionStarts;
    protected short stepCount;
    /**
     * Two shorts per step.
     */
    protected short[] steps;
    protected short primaryBoxCount;
    protected short secondaryBoxCount;
    /**
     * Four shorts per box; secondaryBoxes uses the same layout.
     */
    protected short[] primaryBoxes;
    protected short[] secondaryBoxes;
    protected short attrCount;
    /**
     * Five bytes per attribute record.
     */
    protected byte[] attrs;

    /**
     * The stream must be positioned at the start of this context, and the reads must keep exactly
     * this order. A wrong count shifts every later read and also breaks the offset-based skipping
     * in loadAll. All multi-byte values are big-endian, as DataInputStream reads them.
     */
    private void readFrom(final DataInputStream dis) throws Exception {
        this.imageCount = dis.readShort();
        this.imageIds = new short[this.imageCount];
        this.currentImages = new short[this.imageCount];
        this.targets = new short[this.imageCount][];
        this.altImages = new short[this.imageCount][];
        for (int i = 0; i < this.imageCount; ++i) {
            this.imageIds[i] = dis.readShort();
            this.currentImages[i] = this.imageIds[i];
        }
        for (int i = 0; i < this.imageCount; ++i) {
            this.targets[i] = new short[dis.readShort()];
            for (int j = 0; j < this.targets[i].length; ++j) {
                this.targets[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < this.imageCount; ++i) {
            this.altImages[i] = new short[dis.readByte()];
            for (int j = 0; j < this.altImages[i].length; ++j) {
                this.altImages[i][j] = dis.readShort();
            }
        }
        this.moduleCount = dis.readShort();
        this.modules = new int[this.moduleCount];
        for (int i = 0; i < this.moduleCount; ++i) {
            this.modules[i] = dis.readInt();
        }
        this.frameCount = dis.readShort();
        // Two bytes per frame, so 3 frames read 6 bytes.
        dis.readFully(this.frameBoxes = new byte[this.frameCount << 1]);
        dis.readFully(this.framePartCounts = new byte[this.frameCount]);
        this.framePartStarts = new short[this.frameCount + 1];
        for (int i = 0; i < this.framePartStarts.length; ++i) {
            this.framePartStarts[i] = dis.readShort();
        }
        this.partCount = dis.readShort();
        this.parts = new int[this.partCount];
        for (int i = 0; i < this.partCount; ++i) {
            this.parts[i] = dis.readInt();
        }
        // actionCount is assigned inside the expression before the array is sized, so the byte
        // table and the following tables use the count just read.
        dis.readFully(this.actionAttrs = new byte[this.actionCount = dis.readShort()]);
        dis.readFully(this.actionLengths = new byte[this.actionCount]);
        this.actionStarts = new short[this.actionCount + 1];
        for (int i = 0; i < this.actionStarts.length; ++i) {
            this.actionStarts[i] = dis.readShort();
        }
        // stepCount is stored first and then doubled: 4 steps read 8 shorts.
        this.steps = new short[(this.stepCount = dis.readShort()) << 1];
        for (int i = 0; i < this.steps.length; ++i) {
            this.steps[i] = dis.readShort();
        }
        this.primaryBoxCount = dis.readShort();
        this.secondaryBoxCount = dis.readShort();
        this.primaryBoxes = new short[this.primaryBoxCount << 2];
        this.secondaryBoxes = new short[this.secondaryBoxCount << 2];
        for (int i = 0; i < this.primaryBoxes.length; ++i) {
            this.primaryBoxes[i] = dis.readShort();
        }
        for (int i = 0; i < this.secondaryBoxes.length; ++i) {
            this.secondaryBoxes[i] = dis.readShort();
        }
        // Five bytes per record: 2 records read 10 bytes.
        dis.readFully(this.attrs = new byte[(this.attrCount = dis.readShort()) * 5]);
        // An existing imageChoices array is kept; one is created, sized to imageCount, only when
        // none exists.
        if (this.imageChoices == null) {
            this.imageChoices = new short[this.imageCount];
        }
        final short[] copy = new short[this.imageCount];
        System.arraycopy(this.imageChoices, 0, copy, 0, this.imageCount);
    }

    /**
     * Bubble sort in place that modifies the caller's array. Each pass i swaps backward from the
     * end, carrying the smallest remaining value to position i - 1. Trace for {3,1,2}: pass 1
     * gives {1,3,2}, pass 2 gives {1,2,3}. Empty and one-element arrays are left as they are.
     */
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
        for (int i = 0; i < this.imageIds.length; ++i) {
            int n = this.imageIds[i];
            // n / 64 selects the word and n % 64 the bit, so id 70 sets bit 6 of word 1. bits must
            // have more than maxId / 64 entries.
            bits[n / 64] |= 1L << n % 64;
            for (int j = 0; j < this.altImages[i].length; ++j) {
                n = this.altImages[i][j];
                bits[n / 64] |= 1L << n % 64;
            }
        }
    }

    /**
     * Fills the slots of contexts named in indices and the reachable slots of pool, then returns
     * the same contexts array. On an exception it prints the stack trace and returns whatever was
     * filled by then.
     */
    public static RenderContext[] loadAll(final String name, final int[] indices, final RenderContext[] contexts, final PaletteSprite[] pool) {
        final DataInputStream dis = new DataInputStream(GameUtil.openResource(name));
        try {
            // One bit per pool slot plus a spare word: a pool of 100 gets 2 longs.
            final long[] usedSprites = new long[pool.length / 64 + 1];
            final int contextCount = dis.readShort();
            final int spriteCount = dis.readShort();
            // contextCount + 1 offsets, so the byte length of context j is offsets[j + 1] -
            // offsets[j].
            final int[] contextOffsets = new int[contextCount + 1];
            for (int i = 0; i < contextOffsets.length; ++i) {
                contextOffsets[i] = dis.readInt();
            }
            // Sorting lets one forward pass over the stream meet the requested contexts in order.
            // The caller's indices array is reordered as a result.
            sortAscending(indices);
            int next = 0;
            for (int j = 0; j < contexts.length; ++j) {
                // next points at the requested index still awaited and is clamped to the last
                // element. With indices {1,3,5} it moves to 1, then 2, and then stays at 2.
                if (indices.length > 0 && j == indices[next]) {
                    (contexts[j] = new RenderContext()).readFrom(dis);
                    if (++next >= indices.length - 1) {
                        next = indices.length - 1;
                    }
                }
                else if (j < contextCount) {
                    // Slots j at or beyond contextCount are neither read nor skipped, so they keep
                    // their previous contents.
                    dis.skipBytes(contextOffsets[j + 1] - contextOffsets[j]);
                }
            }
            // The sprite offset table comes after all contexts, so it can be read only once the
            // loop above has consumed or skipped every context.
            final int[] spriteOffsets = new int[spriteCount + 1];
            for (int k = 0; k < spriteOffsets.length; ++k) {
                spriteOffsets[k] = dis.readInt();
            }
            for (int l = 0; l < indices.length; ++l) {
                contexts[indices[l]].markReachable(usedSprites);
            }
            // only sprites referenced by a loaded context are read, the rest are skipped
            for (int s = 0; s < pool.length && s < spriteOffsets.length - 1; ++s) {
                // The same word and bit arithmetic as markReachable tests whether sprite s is
                // used.
                if ((usedSprites[s / 64] & 1L << s % 64) != 0x0L) {
                    pool[s] = PaletteSprite.load(dis);
                    // When Game.eagerFrames is set, frames are built at load time rather than
                    // later.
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

    /**
     * Performs a linear search of imageIds for n. It then returns the pool entry named by
     * currentImages at the matching position, not by the id itself.
     */
    protected final PaletteSprite findById(final int n) {
        int i = 0;
        while (i < this.imageCount) {
            if (this.imageIds[i] == n) {
                break;
            }
            ++i;
        }
        return RenderContext.pool[this.currentImages[i]];
    }
}
