/*
 * Plays frame-step animations described by a shared RenderContext. start picks an action, advance
 * counts ticks and moves through that action's steps forward or backward, and paint draws the
 * frame parts of any action and step at a position, optionally mirrored. Step entries are two
 * slots apart from actionStarts[action]; their low 10 bits name a frame and bits 10-14 give its
 * duration. After each step change, buildCoords copies the frame's two boxes into coords, negating
 * x when direction is -1.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteAnimator {
    /**
     * Makes tickStep add 1 instead of 3, so each step lasts three times as many advance calls.
     */
    public static boolean fastMode;
    /**
     * Shared by every instance, and loadChannel returns these arrays, so a result must be read
     * before the next call for the same channel.
     */
    private static short[] bufferB = new short[4];
    private static short[] bufferA = new short[4];
    public int actionId;
    public int tick;
    public int sequenceIndex;
    /**
     * Extra duration added to the current step; cleared when the step ends.
     */
    public int pauseTicks;
    /**
     * -1 mirrors the boxes in buildCoords; any other value keeps them as stored.
     */
    public int direction;
    public int stepCounter;

    /**记录帧和动作是否会变化，是否停留在最后一帧 */
    public int flags;

    // 0-3: primary box, 4-7: secondary box, 8-11: edges and centre of the primary box
    public short[] coords = new short[12];
    public RenderContext context;

    public SpriteAnimator(RenderContext context) {
        this.context = context;
    }

    private short[] loadChannel(byte channel, int action, int sequence) {
        // frameBoxes holds two bytes per frame, the first choosing the primary box and the second
        // the secondary. Each box spans 4 shorts, so a frameBoxes value of 3 gives offset 12.
        int frame = this.context.steps[this.context.actionStarts[action] + (sequence << 1)] & 1023;
        switch(channel) {
        case 1:
            int primaryOffset = (this.context.frameBoxes[frame << 1] & 255) << 2;
            System.arraycopy(this.context.primaryBoxes, primaryOffset, bufferA, 0, 4);
            return bufferA;
        case 2:
            int secondaryOffset = (this.context.frameBoxes[(frame << 1) + 1] & 255) << 2;
            System.arraycopy(this.context.secondaryBoxes, secondaryOffset, bufferB, 0, 4);
            return bufferB;
        default:
            return null;
        }
    }

    private void setCoord(int index, int value) {
        this.coords[index] = (short)value;
    }

    private boolean hasFlag(int mask) {
        return (this.flags & mask) == mask;
    }

    private static int tickStep() {
        return fastMode ? 1 : 3;
    }

    private void markDone() {
        this.flags |= 4;
    }

    /**
     * Flag 2 plays the action backward. Flag 1 holds the tick still and sets the done mark (flag
     * 4) on each call, and flag 8 keeps the end frame instead of wrapping. A step lasts until tick
     * reaches (duration + pauseTicks) * 3: duration 4 with no pause needs 12, so 4 calls normally
     * or 12 in fastMode.
     */
    public final void advance() {
        if(this.actionId >= 0) {
            if(!this.hasFlag(2)) {
                if(!this.hasFlag(1)) {
                    this.tick += tickStep();
                } else {
                    this.markDone();
                }

                short offset = this.context.actionStarts[this.actionId];

                // If reading the step throws, its indexes are printed and control falls through,
                // ending the step as if its time had run out.
                try {
                    if(this.tick < ((this.context.steps[(this.sequenceIndex << 1) + offset] >> 10 & 31) + this.pauseTicks) * 3) {
                        return;
                    }
                    this.pauseTicks = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId);
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + this.context.actionLengths[this.actionId]);
                }

                this.tick = 0;
                ++this.sequenceIndex;
                // Past the last step the action is marked done. With flag 8 the index steps back
                // and the last frame's coords stay; otherwise it wraps to 0 and rebuilds them.
                if(this.sequenceIndex < this.context.actionLengths[this.actionId]) {
                    this.buildCoords();
                } else {
                    this.markDone();
                    if(this.hasFlag(8)) {
                        --this.sequenceIndex;
                    } else {
                        this.sequenceIndex = 0;
                        this.buildCoords();
                    }
                }
            } else {
                if(!this.hasFlag(1)) {
                    this.tick += tickStep();
                } else {
                    this.markDone();
                }

                short offset = this.context.actionStarts[this.actionId];

                try {
                    if(this.tick < ((this.context.steps[(this.sequenceIndex << 1) + offset] >> 10 & 31) + this.pauseTicks) * 3) {
                        return;
                    }
                    this.pauseTicks = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + this.context.actionLengths[this.actionId]);
                }

                this.tick = 0;
                // The backward branch mirrors this: below 0 it either stays on step 0 or wraps to
                // the last step.
                --this.sequenceIndex;
                if(this.sequenceIndex >= 0) {
                    this.buildCoords();
                } else {
                    this.markDone();
                    if(this.hasFlag(8)) {
                        ++this.sequenceIndex;
                    } else {
                        this.sequenceIndex = this.context.actionLengths[this.actionId] - 1;
                        this.buildCoords();
                    }
                }
            }
        }
    }

    /**
     * Reads no playback state, so the action and step drawn are exactly the ones the arguments
     * name.
     */
    public final void paint(Graphics g, int action, int sequence, int x, int y, boolean mirrored) {
        short[] selections = this.context.imageChoices;

        for(int index = 0; index < this.context.imageCount; ++index) {
            // The high byte picks the image, 0 for the default imageIds entry or n for
            // altImages[index][n - 1], and the low byte is the palette index passed to shareWith.
            int choice = selections[index] >> 8 & 255;
            int paletteIndex = selections[index] & 255;
            short[] active = this.context.currentImages;
            short image;
            if(choice == 0) {
                image = this.context.imageIds[index];
            } else {
                short[] alternates = this.context.altImages[index];
                --choice;
                image = alternates[choice];
            }

            active[index] = image;
            RenderContext.pool[this.context.currentImages[index]].shareWith(RenderContext.pool[this.context.imageIds[index]], paletteIndex);
        }

        int frame = this.context.steps[this.context.actionStarts[action] + (sequence << 1)] >> 0 & 1023;

        for(int part = 0; part < this.context.framePartCounts[frame]; ++part) {
            int entry = this.context.framePartStarts[frame] + part;
            // Each part packs the module in bits 18-27, x in bits 9-17, y in bits 0-8 and the
            // transform in bits 28-30.
            int module = this.context.parts[entry] >> 18 & 1023;
            int offsetX = this.context.parts[entry] >> 9 & 511;
            int rawY = this.context.parts[entry] & 511;
            int transform = this.context.parts[entry] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if((offsetX & 256) != 0) {
                offsetX |= 0xfffffe00;
            }
            // Bit 8 marks a negative value, so a raw 502 becomes -10.
            int offsetY = (rawY & 256) != 0 ? rawY | 0xfffffe00 : rawY;

            // A module's high 16 bits are the sprite id looked up in the context, and its low 16
            // the image within that sprite; parts whose sprite is not found are skipped.
            int spriteId = this.context.modules[module] >> 16 & '\uffff';
            int imageIndex = this.context.modules[module] & '\uffff';
            PaletteSprite sprite = this.context.findById(spriteId);
            if(sprite != null) {
                if(mirrored) {
                    // Mirroring swaps 0 with 4 and 2 with 5, maps 1 to 6 and 3 to 7, and leaves 6
                    // and 7 as they are.
                    if(transform == 0) {
                        transform = 4;
                    } else if(transform == 4) {
                        transform = 0;
                    } else if(transform == 2) {
                        transform = 5;
                    } else if(transform == 5) {
                        transform = 2;
                    } else if(transform == 1) {
                        transform = 6;
                    } else if(transform == 3) {
                        transform = 7;
                    }

                    // The x offset is reflected about the anchor, so offset 10 with width 30
                    // becomes -40; for transforms 6 and 7 the image height is used in place of its
                    // width.
                    if(transform != 6 && transform != 7) {
                        offsetX = -offsetX - sprite.getWidth(imageIndex);
                    } else {
                        offsetX = -offsetX - sprite.getHeight(imageIndex);
                    }
                }

                sprite.draw(g, imageIndex, offsetX + x, y + offsetY, transform);
            }
        }

    }

    public final boolean start(int actionId) {
        boolean started = false;
        // A negative id returns false and leaves all state unchanged.
        if(actionId >= 0) {
            this.stepCounter = 0;
            this.actionId = actionId;
            // Reverse play starts on the last step, a held animator starts with tick -1, and
            // clearing flag 4 resets the done mark.
            if((this.flags & 2) == 2) {
                this.sequenceIndex = this.context.actionLengths[this.actionId] - 1;
            } else {
                this.sequenceIndex = 0;
            }

            if((this.flags & 1) == 1) {
                this.tick = -1;
            } else {
                this.tick = 0;
            }

            this.flags &= ~4;
            this.buildCoords();
            started = true;
        }

        return started;
    }

    private void buildCoords() {
        // Both channels are read before any coord is set; each returns a different static buffer,
        // so neither overwrites the other.
        short[] primary = this.loadChannel((byte)1, this.actionId, this.sequenceIndex);
        short[] secondary = this.loadChannel((byte)2, this.actionId, this.sequenceIndex);
        this.setCoord(1, primary[1]);
        this.setCoord(3, primary[3]);
        this.setCoord(5, secondary[1]);
        this.setCoord(7, secondary[3]);
        this.setCoord(11, primary[1] + primary[3] >> 1);
        // Direction -1 negates x and swaps the two edges, which keeps their order. A primary box
        // from 4 to 20 becomes -20 to -4, with centre -12.
        if(this.direction == -1) {
            this.setCoord(0, -primary[2]);
            this.setCoord(2, -primary[0]);
            this.setCoord(4, -secondary[2]);
            this.setCoord(6, -secondary[0]);
            this.setCoord(8, -primary[2]);
            this.setCoord(9, -primary[0]);
            this.setCoord(10, -(primary[0] + primary[2] >> 1));
        } else {
            this.setCoord(0, primary[0]);
            this.setCoord(2, primary[2]);
            this.setCoord(4, secondary[0]);
            this.setCoord(6, secondary[2]);
            this.setCoord(8, primary[2]);
            this.setCoord(9, primary[0]);
            this.setCoord(10, primary[0] + primary[2] >> 1);
        }

    }
}
