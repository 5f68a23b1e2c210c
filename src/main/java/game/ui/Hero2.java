/*
 * A scenery-like actor that is never alive and whose frame follows its state. init picks a drawing
 * variant in attrs[7] by comparing a progress value with attrs[15]; a forced instance also starts
 * in state 0 with flag 16 set. paint draws that variant through the actor's animation, and
 * runState only calls interact.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Hero2 extends Actor {

    public boolean forced = false;
    public static final short[][] stateTable = new short[][]{{0}, {1}, {2}};

    public Hero2() {
    }

    public Hero2(boolean forced) {
        this.forced = forced;
    }

    public final void resetState() {
        setState((short) 1);
    }

    @Override
    public final void setState(short state) {
        this.state = state;
        // The old attrs[3] goes into both prevState and oldState before attrs[3] takes the new
        // value; update then refreshes the frame, so callers need no separate call.
        prevState = attrs[3];
        oldState = attrs[3];
        attrs[3] = state;
        update();
    }

    @Override
    public final void setFacing(short facing) {
    }

    @Override
    public final void update() {
        // stateTable has three rows, so attrs[3] must be 0, 1 or 2 here or the lookup throws.
        super.setFrame(stateTable[attrs[3]][0]);
    }

    @Override
    public final void init() {
        stats = new int[15];
        if (16 == Game.objectTypes[attrs[0]]) {
            short progress = Game.progressValues[8];
            short required = attrs[15];
            // attrs[7] is 1 when progress equals attrs[15], 2 when past it and 0 when short of it;
            // with progress 5 and required 3 it becomes 2.
            if (progress == required) {
                attrs[7] = 1;
            } else if (progress > required) {
                attrs[7] = 2;
            } else {
                attrs[7] = 0;
            }
        }
        if (forced) {
            setState((short) 0);
            setFlag(16);
            stats[14] = attrs[15];
        }
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final void saveDirection() {
    }

    @Override
    public final void paint(Graphics g, int originX, int originY) {
        // Drawing is skipped only for objects of type 12 while currentState is 8 or 9.
        if (12 != Game.objectTypes[attrs[0]] || Game.currentState != 8 && Game.currentState != 9) {
            LevelData animation = getAnimation();
            if (animation != null) {
                animation.drawParts(g, attrs[7], animStateArr[0], originX, originY, hasFlag(1));
                if (!hasFlag(8192)) {
                    drawEffect(g, originX, originY - 50);
                }
                if (!hasFlag(8) && !hasFlag(4)) {
                    playAnim();
                }
            }
        }
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean runState() {
        interact();
        return false;
    }
}
