/*
 * Static map object that only runs interact each tick and never changes direction. For objects of
 * type 16, init picks frame 1, 2 or 0 by comparing Game.progressValues[8] with attrs[15]. paint
 * draws that frame twice when its hit box overlaps the hero's and seven times otherwise, then adds
 * the effect and may play the animation.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Indicator extends Actor {

    boolean enabled = false;

    public Indicator() {
    }

    public Indicator(byte type) {
        enabled = false;
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final boolean runState() {
        interact();
        return false;
    }

    @Override
    public final void init() {

        // Example: progressValues[8]=3 gives frame 1 for attrs[15]=3, frame 2 for attrs[15]=2 and
        // frame 0 for attrs[15]=5.
        if (16 == Game.objectTypes[attrs[0]]) {
            if (Game.progressValues[8] == attrs[15]) {
                attrs[7] = 1;
            } else if (Game.progressValues[8] > attrs[15]) {
                attrs[7] = 2;
            } else {
                attrs[7] = 0;
            }
        }

    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        // Type 12 objects are not painted while currentState is 8 or 9.
        if (!(12 == Game.objectTypes[attrs[0]] && (Game.currentState == 8 || Game.currentState == 9))) {
            LevelData anim = getAnimation();
            if (anim != null) {
                if (GameUtil.rectsOverlap(getHitBox(), Game.hero.findHitBox())) {
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                } else {
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                    anim.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
                }
                if (!hasFlag(8192)) {
                    drawEffect(g, x, y - 50);
                }
                // playAnim runs only when flags 8 and 4 are both clear.
                if (!hasFlag(8) && !hasFlag(4)) {
                    playAnim();
                }
            }
        }
    }

    /**
     * Empty overrides keep the saved direction and facing fixed.
     */
    @Override
    public final void saveDirection() {
    }

    @Override
    public final void setFacing(short facing) {
    }
}
