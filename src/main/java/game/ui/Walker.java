package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Actor {

    public static final short[][] FRAME_TABLE = {
        {0}, {1}, {0}, {3}, {4}, {5}, {6}, {7}, {8}, {10},
        {11}, {12}, {13}, {14}, {15}
    };

    byte direction = 0;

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
        if (isFrameValid()) {
            if (getFrameFlagHigh() != 0) {
                stats[1] = (short) getFrameFlagHigh();
            }
            if (World.levels[attrs[6]].getFrameFlags(attrs[7], animState[0]) == 7) {
                Events.fire((short) (World.levels[attrs[6]].getFrameDuration(attrs[7], animState[0]) + 32), this);
            }
        }
        if (!interact()) {
            switch (attrs[3]) {
                case 100:
                    moveToTarget();
                    break;
            }
        }
        return false;
    }

    @Override
    public final void init() {
        stats = new int[14];
        stats[1] = (short) getFrameTicks();
        if (attrs.length > 16) {
            if (hasFlag(1)) {
                attrs[16] = 0;
            } else {
                attrs[16] = 1;
            }
        }
    }

    @Override
    public final void update() {
        if (attrs[3] == 100) {
            super.setFrame(FRAME_TABLE[1][0]);
        } else {
            super.setFrame(FRAME_TABLE[attrs[3]][0]);
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        boolean mirror = true;
        LevelData anim = getAnimation2();
        if (anim != null) {
            if (attrs.length > 16) {
                mirror = attrs[16] == 0;
            } else {
                mirror = hasFlag(1);
            }
            anim.drawParts(g, attrs[7], animState[0], x, y, mirror);
            if (!hasFlag(8192)) {
                drawEffect(g, x, y - 50);
            }
        }
    }

    @Override
    public final boolean allowsPass(Actor other, int type) {
        return false;
    }

    @Override
    public final void moveToTarget() {
        direction = 1;
        if (attrs[8] < targetX) {
            direction = 1;
        } else if (attrs[8] > targetX) {
            direction = 0;
        } else if (attrs[9] < targetY) {
            direction = 3;
        } else if (attrs[9] > targetY) {
            direction = 2;
        }
        if (direction != attrs[15]) {
            setFacing(direction);
        }
        dirFlag = isSpecialType((short) direction);
        saveDirection();
        stats[1] = 8;
        if (!move(attrs[15], 0, 0)) {
            blockedCount++;
        }
        switch (attrs[15]) {
            case 0:
                if (x < targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 1:
                if (x > targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 2:
                if (y < targetY) {
                    attrs[9] = targetY;
                }
                break;
            case 3:
                if (y > targetY) {
                    attrs[9] = targetY;
                }
                break;
        }
        if (blockedCount >= 4
                || (attrs[8] == targetX && attrs[9] == targetY)) {
            setState((short) 0);
            setFacing(targetState);
            dirFlag = isSpecialType(targetState);
            saveDirection();
            if (hasFlag(2048)) {
                clearFlag(2048);
                pendingCount--;
            }
        }
    }
}
