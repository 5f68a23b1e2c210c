/*
 * Non-combat actor: takeHit and isAlive always return false. On each valid frame a nonzero high
 * frame flag becomes its speed stats[1], and frame flags equal to 7 spawn a FollowerUnit group
 * sized from the frame duration plus 32. Unless interact handles the tick, state 100 walks to
 * goalX/goalY. update maps states through FRAME_TABLE.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Walker extends Actor {

    /**
     * update indexes this table directly by attrs[3], so states other than 100 must be 0 to 14;
     * state 2 shares frame 0 and frame 9 is not used.
     */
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
            if (Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]) == 7) {
                FollowerUnit.spawnGroup((short) (Game.animations[attrs[6]].getFrameDuration(attrs[7], animStateArr[0]) + 32), this);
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
        stats[1] = (short) getActionSpeed();
        // With more than 16 attrs, attrs[16] stores the mirror choice: flag 1 set gives 0, which
        // paint treats as mirrored. Shorter arrays use flag 1 directly.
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
            // State 100 uses the frame of state 1.
            super.setFrame(FRAME_TABLE[1][0]);
        } else {
            super.setFrame(FRAME_TABLE[attrs[3]][0]);
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        boolean mirror = true;
        LevelData anim = getAnimation();
        if (anim != null) {
            if (attrs.length > 16) {
                mirror = attrs[16] == 0;
            } else {
                mirror = hasFlag(1);
            }
            anim.drawParts(g, attrs[7], animStateArr[0], x, y, mirror);
            if (!hasFlag(8192)) {
                drawEffect(g, x, y - 50);
            }
        }
    }

    @Override
    public final boolean takeHit(Actor attacker, int damage) {
        return false;
    }

    /**
     * Walks toward the goal one axis at a time, x first, using direction 1 for increasing x, 0 for
     * decreasing x, 3 for increasing y and 2 for decreasing y. Unlike Chaser, it refreshes dirFlag
     * and the saved direction on every step and forces speed 8. Finishes in state 0 facing
     * goalFacing at the goal or after 4 blocked moves, then releases flag 2048 and pendingCount.
     */
    @Override
    public final void moveToTarget() {
        direction = 1;
        if (attrs[8] < goalX) {
            direction = 1;
        } else if (attrs[8] > goalX) {
            direction = 0;
        } else if (attrs[9] < goalY) {
            direction = 3;
        } else if (attrs[9] > goalY) {
            direction = 2;
        }
        if (direction != attrs[15]) {
            setFacing(direction);
        }
        dirFlag = rightwardFlag(direction);
        saveDirection();
        stats[1] = 8;
        if (!move(attrs[15], 0, 0)) {
            blockedCount++;
        }
        // A moveX or moveY past the goal clamps the coordinate so the equality test can pass.
        // Example: direction 1 from x=95 toward goalX=100 with moveX=103 sets x to 100.
        switch (attrs[15]) {
            case 0:
                if (moveX < goalX) {
                    attrs[8] = goalX;
                }
                break;
            case 1:
                if (moveX > goalX) {
                    attrs[8] = goalX;
                }
                break;
            case 2:
                if (moveY < goalY) {
                    attrs[9] = goalY;
                }
                break;
            case 3:
                if (moveY > goalY) {
                    attrs[9] = goalY;
                }
                break;
        }
        if (blockedCount >= 4
                || (attrs[8] == goalX && attrs[9] == goalY)) {
            setState((short) 0);
            setFacing(goalFacing);
            dirFlag = rightwardFlag(goalFacing);
            saveDirection();
            if (hasFlag(2048)) {
                clearFlag(2048);
                pendingCount--;
            }
        }
    }
}
