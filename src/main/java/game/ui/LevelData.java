/*
 * Holds one animation set parsed from a binary stream and draws its frames through the shared
 * PaletteSprite table. load reads images, modules, frames, parts, actions, steps, boxes and
 * attributes in fixed order, then creates a zeroed imageChoices. An action is a run of two-short
 * steps starting at actionStarts[action]. A step's first short holds a frame index in its low ten
 * bits and a tick count in bits 10 to 14, and advanceFrame, the draw methods and getFrameBox
 * decode it. Drawing turns a frame into parts and each part into a module that names a sprite
 * image and frame, then draws it at a signed offset, optionally mirrored.
 */
package game.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.core.RenderConfig;

public final class LevelData {

    /**
     * Shared by every LevelData and indexed by image id; drawParts may fill entries or set them to
     * null when frames load on demand.
     */
    public static PaletteSprite[] sprites;
    public short imageCount;
    public short[] imageIds;
    /**
     * Image ids actually drawn for each slot; they start equal to imageIds and are reset by draw
     * from the choices array.
     */
    public short[] currentImages;
    private short[][] frameLists;
    public short[][] altImages;
    private short moduleCount;
    /**
     * Each int packs a sprite image id in the high 16 bits and that image's frame number in the
     * low 16.
     */
    private int[] modules;
    private short frameCount;
    /**
     * Two bytes per frame: an index into primaryBoxes, then an index into secondaryBoxes, each
     * counting four-short boxes.
     */
    private byte[] frameBoxes;
    private byte[] framePartCounts;
    /**
     * Holds frameCount + 1 entries, each giving the first part of a frame within parts.
     */
    private short[] framePartStarts;
    private short partCount;
    /**
     * Packed part records: transform in bits 28 to 30, module index in bits 18 to 27, x offset in
     * bits 9 to 17 and y offset in bits 0 to 8, both offsets nine-bit signed.
     */
    private int[] parts;
    public short actionCount;
    private byte[] actionAttrs;
    public byte[] actionLengths;
    /**
     * Offsets into steps are counted in shorts, not in steps, which is why callers add step << 1.
     */
    public short[] actionStarts;
    private short stepCount;
    public short[] steps;
    private short primaryBoxCount;
    private short secondaryBoxCount;
    private short[] primaryBoxes;
    private short[] secondaryBoxes;
    /**
     * Scratch boxes returned by getFrameBox; each call overwrites the array of its type, so
     * callers must use or copy the result before the next call.
     */
    private short[] secondaryBox = new short[4];
    private short[] primaryBox = new short[4];
    short[] imageChoices;
    private short attrCount;
    /**
     * Five bytes per attribute record, selected by actionAttrs[action] * 5.
     */
    private byte[] attrs;

    public static LevelData load(DataInputStream stream) throws Exception {
        LevelData data = new LevelData();
        data.imageCount = stream.readShort();
        data.imageIds = new short[data.imageCount];
        data.currentImages = new short[data.imageCount];
        data.frameLists = new short[data.imageCount][];
        data.altImages = new short[data.imageCount][];
        for (int i = 0; i < data.imageCount; i++) {
            data.imageIds[i] = stream.readShort();
            data.currentImages[i] = data.imageIds[i];
        }
        for (int i = 0; i < data.imageCount; i++) {
            final short len = stream.readShort();
            data.frameLists[i] = new short[len];
            for (int j = 0; j < len; j++) {
                data.frameLists[i][j] = stream.readShort();
            }
        }
        for (int i = 0; i < data.imageCount; i++) {
            final byte len = stream.readByte();
            data.altImages[i] = new short[len];
            for (int j = 0; j < len; j++) {
                data.altImages[i][j] = stream.readShort();
            }
        }
        data.moduleCount = stream.readShort();
        data.modules = new int[data.moduleCount];
        for (int i = 0; i < data.moduleCount; i++) {
            data.modules[i] = stream.readInt();
        }
        data.frameCount = stream.readShort();
        // Every allocation below depends on a count read just before it, so the read order must
        // match the stream exactly.
        data.frameBoxes = new byte[data.frameCount << 1];
        stream.readFully(data.frameBoxes);
        data.framePartCounts = new byte[data.frameCount];
        stream.readFully(data.framePartCounts);
        data.framePartStarts = new short[data.frameCount + 1];
        for (int i = 0; i < data.framePartStarts.length; i++) {
            data.framePartStarts[i] = stream.readShort();
        }
        data.partCount = stream.readShort();
        data.parts = new int[data.partCount];
        for (int i = 0; i < data.partCount; i++) {
            data.parts[i] = stream.readInt();
        }
        data.actionCount = stream.readShort();
        data.actionAttrs = new byte[data.actionCount];
        stream.readFully(data.actionAttrs);
        data.actionLengths = new byte[data.actionCount];
        stream.readFully(data.actionLengths);
        data.actionStarts = new short[data.actionCount + 1];
        for (int i = 0; i < data.actionStarts.length; i++) {
            data.actionStarts[i] = stream.readShort();
        }
        data.stepCount = stream.readShort();
        data.steps = new short[data.stepCount << 1];
        for (int i = 0; i < data.steps.length; i++) {
            data.steps[i] = stream.readShort();
        }
        data.primaryBoxCount = stream.readShort();
        data.secondaryBoxCount = stream.readShort();
        data.primaryBoxes = new short[data.primaryBoxCount << 2];
        data.secondaryBoxes = new short[data.secondaryBoxCount << 2];
        for (int i = 0; i < data.primaryBoxes.length; i++) {
            data.primaryBoxes[i] = stream.readShort();
        }
        for (int i = 0; i < data.secondaryBoxes.length; i++) {
            data.secondaryBoxes[i] = stream.readShort();
        }
        data.attrCount = stream.readShort();
        data.attrs = new byte[data.attrCount * 5];
        stream.readFully(data.attrs);
        // Creates the zero-filled imageChoices, so every slot first draws its base image.
        data.copyImageChoices();
        return data;
    }

    public final int getActionType(final int action) {
        // Reads byte 0 of the action's attribute record; getActionParam1 and getActionParam3 read
        // bytes 1 and 3 of the same record.
        return attrs[actionAttrs[action] * 5 + 0];
    }

    /**
     * counter[0] is the step and counter[1] the tick within it, and bits 10 to 14 of the step's
     * first short give its length in ticks. For 0x0C05 the step lasts 3 ticks, so calls take
     * counter[1] to 1, 2, then reset it and move to the next step. The step wraps to 0 after
     * actionLengths[action], and a length of 0 advances on every call.
     */
    public final void advanceFrame(final short action, final short[] counter) {
        counter[1]++;
        if (counter[1] >= (steps[actionStarts[action] + (counter[0] << 1)] >> 10 & 0x1f)) {
            counter[1] = 0;
            counter[0]++;
            if (counter[0] >= actionLengths[action]) {
                counter[0] = 0;
            }
        }
    }

    /**
     * Sets one bit per image id in a caller-sized bitmap of 64-bit words, so id 70 sets bit 6 of
     * word 1; alternate images are marked only when frames are not loaded on demand.
     */
    public final void markUsedImages(final long[] bits) {
        for (int i = 0; i < imageIds.length; i++) {
            bits[imageIds[i] / 64] |= 1L << imageIds[i] % 64;
            if (!RenderConfig.loadFramesOnDemand) {
                for (int j = 0; j < altImages[i].length; j++) {
                    bits[altImages[i][j] / 64] |= 1L << altImages[i][j] % 64;
                }
            }
        }
    }

    /**
     * True when the step's second short is nonzero; getFrameDuration and getFrameFlags read the
     * low and high four bits of that same short.
     */
    public final boolean isFrameSet(final int action, final int step) {
        return steps[actionStarts[action] + ((step << 1) + 1)] != 0;
    }

    /**
     * imageChoices is non-null after load, so this overload always has choices to apply.
     */
    public final int[] draw(final Graphics g, final int action, final int step, final int x, final int y, final boolean flip) {
        return draw(g, action, step, x, y, flip, imageChoices);
    }

    /**
     * Each choice selects an image for its slot: a high byte of 0 keeps the base image, n uses
     * altImages[slot][n - 1], and the low byte goes to shareWith, so 0x0203 picks
     * altImages[slot][1] with 3. In on-demand mode only currentImages changes, and sharing happens
     * later in drawParts.
     */
    public final int[] draw(final Graphics g, final int action, final int step, final int x, final int y, final boolean flip, short[] choices) {
        if (choices == null) {
            choices = imageChoices;
        }
        for (int i = 0; i < choices.length; i++) {
            final int a = choices[i] >> 8 & 0xff;    //高位
            final int b = choices[i] & 0xff;
            if (RenderConfig.loadFramesOnDemand) {
                if (a == 0) {
                    currentImages[i] = imageIds[i];
                } else {
                    currentImages[i] = altImages[i][a - 1];
                }
            } else {
                currentImages[i] = (short) ((a == 0) ? imageIds[i] : altImages[i][a - 1]);
                sprites[currentImages[i]].shareWith(sprites[imageIds[i]], b);
            }
        }
        return drawParts(g, action, step, x, y, flip);
    }

    /**
     * Returns a fresh copy, so callers can edit it and pass it to draw without changing the
     * defaults; the backing array is created zero-filled on the first call.
     */
    public final short[] copyImageChoices() {
        if (imageChoices == null) {
            imageChoices = new short[imageCount];
        }
        final short[] backup = new short[imageCount];
        System.arraycopy(imageChoices, 0, backup, 0, imageCount);
        return backup;
    }

    /**
     * Type 1 copies the primary box and type 2 the secondary box of the step's frame, and any
     * other type returns null; a box index of 3 reads from offset 12.
     */
    public final short[] getFrameBox(final byte type, final int action, final int step) {
        final int state = steps[actionStarts[action] + (step << 1)] >> 0 & 0x3ff;
        short[] result;
        switch (type) {
            case 2:
                final int offsetB = (frameBoxes[(state << 1) + 1] & 0xff) << 2;
                System.arraycopy(secondaryBoxes, offsetB, secondaryBox, 0, 4);
                result = secondaryBox;
                break;
            case 1:
                final int offsetA = (frameBoxes[state << 1] & 0xff) << 2;
                System.arraycopy(primaryBoxes, offsetA, primaryBox, 0, 4);
                result = primaryBox;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    public final int getActionParam1(final int action) {
        return attrs[actionAttrs[action] * 5 + 1];
    }

    public final int getFrameDuration(final int action, final int step) {
        return steps[actionStarts[action] + ((step << 1) + 1)] & 0xf;
    }

    /**
     * Drops the parsed tables; afterwards advanceFrame, drawing, box lookups and the attribute
     * getters throw NullPointerException, while markUsedImages still works because imageIds and
     * altImages remain.
     */
    public final void release() {
        modules = null;
        frameBoxes = null;
        framePartCounts = null;
        parts = null;
        actionAttrs = null;
        actionLengths = null;
        steps = null;
        primaryBoxes = null;
        secondaryBoxes = null;
        attrs = null;
    }

    /**
     * Draws every part of the step's frame relative to x and y and always returns null.
     */
    public final int[] drawParts(final Graphics graphics, final int action, final int step, final int x, final int y, final boolean flip) {
        final int anim = steps[actionStarts[action] + (step << 1)] >> 0 & 0x3ff;
        for (int part = 0; part < framePartCounts[anim]; part++) {
            final int index = framePartStarts[anim] + part;
            final int ref = parts[index] >> 18 & 0x3ff;
            int offsetX = parts[index] >> 9 & 0x1ff;
            final int rawY = parts[index] & 0x1ff;
            int transform = parts[index] >> 28 & 7;
            // offsets are 9-bit signed values
            if ((offsetX & 0x100) != 0) {
                // Sign-extends the nine-bit value, so 0x1F0 becomes -16 while 0x0F0 stays 240.
                offsetX |= 0xfffffe00;
            }
            final int offsetY = (rawY & 0x100) != 0 ? rawY | 0xfffffe00 : rawY;
            final int spriteId = 0xffff & modules[ref] >> 16;
            final int frame = 0xffff & modules[ref];
            int spriteIndex;
            // Linear search for the slot holding the module's image id; if the id is not in
            // imageIds, spriteIndex ends at imageCount and the next array access throws.
            for (spriteIndex = 0; spriteIndex < imageCount && imageIds[spriteIndex] != spriteId; spriteIndex++) {}
            // On-demand path: loads the chosen image, and if it has no frames of its own, also
            // loads the base image, shares its frames and clears the base entry from sprites.
            if (RenderConfig.loadFramesOnDemand && sprites[currentImages[spriteIndex]] == null) {
                Actor.loadAnimFile(currentImages[spriteIndex]);
                if (!sprites[currentImages[spriteIndex]].hasOwnFrames) {
                    Actor.loadAnimFile(imageIds[spriteIndex]);
                    sprites[currentImages[spriteIndex]].shareWith(sprites[imageIds[spriteIndex]], 0);
                    sprites[imageIds[spriteIndex]] = null;
                }
            }
            final PaletteSprite partSprite = sprites[currentImages[spriteIndex]];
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
                // After mirroring, the offset is measured from the other edge, so an offset of -16
                // with a 10-pixel-wide frame becomes 6; transforms 6 and 7 use the frame height
                // instead of the width.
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

    public final int getActionParam3(final int action) {
        return attrs[actionAttrs[action] * 5 + 3];
    }

    public final int getFrameFlags(final int action, final int step) {
        return (steps[actionStarts[action] + ((step << 1) + 1)] & 0xf000) >> 12;
    }
}
