/*
 * Shows a companion slot: init gets the slot index from attrs[1] minus 12, reads UiController's
 * unlocked and active arrays for it, and sets state and visibility flags from them. paint draws
 * the body plus a per-slot overlay from animation 83. isAlive always returns false and runState
 * does nothing.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Companion extends Actor {

    public static final short[][] FRAME_TABLE = {
        {0}, {1}, {2}, {3}, {4}
    };
    public boolean unlocked;
    public boolean active;
    public int index;
    /**
     * Frame progress of the overlay, kept apart from the body's animStateArr.
     */
    short[] overlayAnimState = new short[2];

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final void update() {
        if (attrs[3] < FRAME_TABLE.length) {
            super.setFrame(FRAME_TABLE[attrs[3]][0]);
        }
    }

    @Override
    public final boolean runState() {
        return false;
    }

    @Override
    public final void init() {
        // attrs[1] must be at least 12 and the index inside the UiController arrays, or the reads
        // below throw.
        index = attrs[1] - 12;
        stats = new int[20];
        stats[14] = attrs[17];
        stats[15] = attrs[18];
        stats[16] = attrs[19];
        stats[17] = attrs[20];
        unlocked = UiController.companionUnlocked[index];
        active = UiController.companionActive[index];
        if (unlocked) {
            setState((short) 0);
        }
        // Checked after unlocked, so an active companion ends in state 2 even when also unlocked.
        if (active) {
            setState((short) 2);
        }
        if (unlocked || active) {
            setFlag(16);
            setFlag(8);
            setFlag(4);
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        // Type 12 objects are not painted while currentState is 8 or 9.
        if (!(12 == Game.objectTypes[attrs[0]] && (Game.currentState == 8 || Game.currentState == 9))) {
            LevelData anim = getAnimation();
            if (anim != null) {
                anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                if (!hasFlag(8192)) {
                    drawEffect(g, x, y - 50);
                }
                if (!hasFlag(8) && !hasFlag(4)) {
                    playAnim();
                }
                LevelData overlayAnim = Game.animations[83];
                // The overlay frame is index + 1, drawn 15 right and 15 down, and its state
                // advances after each draw.
                int frame = index + 1;
                overlayAnim.draw(g, frame, overlayAnimState[0], x + 15, y + 15, false, overlayAnim.imageChoices);
                overlayAnim.advanceFrame((short) frame, overlayAnimState);
            }

        }
    }

    @Override
    public final void setState(short state) {
        oldState = attrs[3];
        attrs[3] = state;
        update();
    }
}
