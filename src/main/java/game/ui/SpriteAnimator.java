package game.ui;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteAnimator {
    public static boolean fastMode;
    private static short[] bufferB = new short[4];
    private static short[] bufferA = new short[4];
    public int actionId;
    public int tick;
    public int sequenceIndex;
    public int pauseTicks;
    public int direction;
    public int stepCounter;

    /**记录帧和动作是否会变化，是否停留在最后一帧 */
    public int flags;

    // 0-3: primary box, 4-7: secondary box, 8-11: edges and centre of the primary box
    public short[] coords = new short[12];
    public RenderContext stage;

    public SpriteAnimator(RenderContext stage) {
        this.stage = stage;
    }

    private short[] loadChannel(byte channel, int action, int sequence) {
        int frame = this.stage.ruleData[this.stage.wordIndex[action] + (sequence << 1)] & 1023;
        switch(channel) {
        case 1:
            int primaryOffset = (this.stage.stateBytes[frame << 1] & 255) << 2;
            System.arraycopy(this.stage.pairData, primaryOffset, bufferA, 0, 4);
            return bufferA;
        case 2:
            int secondaryOffset = (this.stage.stateBytes[(frame << 1) + 1] & 255) << 2;
            System.arraycopy(this.stage.tripleData, secondaryOffset, bufferB, 0, 4);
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

    public final void advance() {
        if(this.actionId >= 0) {
            if(!this.hasFlag(2)) {
                if(!this.hasFlag(1)) {
                    this.tick += tickStep();
                } else {
                    this.markDone();
                }

                short offset = this.stage.wordIndex[this.actionId];

                try {
                    if(this.tick < ((this.stage.ruleData[(this.sequenceIndex << 1) + offset] >> 10 & 31) + this.pauseTicks) * 3) {
                        return;
                    }
                    this.pauseTicks = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId);
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + this.stage.wordFlags[this.actionId]);
                }

                this.tick = 0;
                ++this.sequenceIndex;
                if(this.sequenceIndex < this.stage.wordFlags[this.actionId]) {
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

                short offset = this.stage.wordIndex[this.actionId];

                try {
                    if(this.tick < ((this.stage.ruleData[(this.sequenceIndex << 1) + offset] >> 10 & 31) + this.pauseTicks) * 3) {
                        return;
                    }
                    this.pauseTicks = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
                    System.out.println("m_actionSequenceID =" + this.sequenceIndex);
                    System.out.println("offset =" + offset);
                    System.out.println("count=" + this.stage.wordFlags[this.actionId]);
                }

                this.tick = 0;
                --this.sequenceIndex;
                if(this.sequenceIndex >= 0) {
                    this.buildCoords();
                } else {
                    this.markDone();
                    if(this.hasFlag(8)) {
                        ++this.sequenceIndex;
                    } else {
                        this.sequenceIndex = this.stage.wordFlags[this.actionId] - 1;
                        this.buildCoords();
                    }
                }
            }
        }
    }

    public final void paint(Graphics g, int action, int sequence, int x, int y, boolean mirrored) {
        short[] selections = this.stage.reserved;

        for(int index = 0; index < this.stage.count; ++index) {
            int choice = selections[index] >> 8 & 255;
            int amount = selections[index] & 255;
            short[] active = this.stage.ordering;
            short palette;
            if(choice == 0) {
                palette = this.stage.ids[index];
            } else {
                short[] alternates = this.stage.neighbors[index];
                --choice;
                palette = alternates[choice];
            }

            active[index] = palette;
            RenderContext.pool[this.stage.ordering[index]].shareWith(RenderContext.pool[this.stage.ids[index]], amount);
        }

        int frame = this.stage.ruleData[this.stage.wordIndex[action] + (sequence << 1)] >> 0 & 1023;

        for(int part = 0; part < this.stage.stateFlags[frame]; ++part) {
            int entry = this.stage.stateIndex[frame] + part;
            int module = this.stage.arcOffsets[entry] >> 18 & 1023;
            int offsetX = this.stage.arcOffsets[entry] >> 9 & 511;
            int rawY = this.stage.arcOffsets[entry] & 511;
            int transform = this.stage.arcOffsets[entry] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if((offsetX & 256) != 0) {
                offsetX |= 0xfffffe00;
            }
            int offsetY = (rawY & 256) != 0 ? rawY | 0xfffffe00 : rawY;

            int spriteId = this.stage.offsets[module] >> 16 & '\uffff';
            int imageIndex = this.stage.offsets[module] & '\uffff';
            PaletteSprite sprite = this.stage.findById(spriteId);
            if(sprite != null) {
                if(mirrored) {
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
        if(actionId >= 0) {
            this.stepCounter = 0;
            this.actionId = actionId;
            if((this.flags & 2) == 2) {
                this.sequenceIndex = this.stage.wordFlags[this.actionId] - 1;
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
        short[] primary = this.loadChannel((byte)1, this.actionId, this.sequenceIndex);
        short[] secondary = this.loadChannel((byte)2, this.actionId, this.sequenceIndex);
        this.setCoord(1, primary[1]);
        this.setCoord(3, primary[3]);
        this.setCoord(5, secondary[1]);
        this.setCoord(7, secondary[3]);
        this.setCoord(11, primary[1] + primary[3] >> 1);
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
