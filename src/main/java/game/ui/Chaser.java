/*
 * Drives an actor that walks across the view and can switch into an attack state in which, on
 * attack frames, it hits the hero and any visible Enemy or Tower whose hit box overlaps its own.
 * runState is a per-tick state machine over attrs[3]. setState records the old state, resets
 * waitCount, reapplies facing, picks the frame through update and reloads stats[1] as the move
 * speed. takeHit lowers stats[2] as health and picks a reaction state; state 6 leads to state 7,
 * where the actor moves off screen and is then disabled through its flags.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor {

    /**
     * Maps a state in attrs[3] to a frame index through update; state 6 reuses frame 1, and update
     * skips states 9 and up other than 100.
     */
    public static final short[][] FRAME_TABLE = {
        {0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}
    };
    /**
     * Set by engageTargets when anything was hit; runState reads it to skip advancing
     * animStateArr[1] on that tick.
     */
    boolean targetFound = false;

    /**
     * Shared by states 4 and 5: returns to walking state 2 once the animation goes idle, and keeps
     * moving in direction attrs[15] at speed stats[1] meanwhile.
     */
    private void stepIdle() {
        if (isIdle()) {
            setState((short) 2);
        }
        move(attrs[15], stats[1], stats[1]);
    }

    /**
     * Tests this actor's hit box against the hero and the visible objects. An overlapping hero is
     * turned, put into state 15 and hit with damage 0; an overlapping Enemy or Tower is hit with
     * damage 200. Targets flagged 8192, not alive or not near are skipped. Returns and stores
     * whether anything was hit.
     */
    private boolean engageTargets() {
        targetFound = false;
        short[] rect = getHitBox();
        Actor unit = null;
        if (Game.hero != null && !Game.hero.hasFlag(8192)
                && Game.hero.isAlive() && isNear(Game.hero)
                && GameUtil.rectsOverlap(rect, Game.hero.findHitBox())) {
            Game.hero.facing = greaterAsShort(Game.hero.attrs[8], attrs[8]);
            Game.hero.setState((short) 15);
            Game.hero.takeHit(this, 0);
            targetFound = true;
        }
        // Only ids in Game.visibleIds below visibleCount are scanned; a null result from getObject
        // is skipped.
        for (int i = 0; i < Game.visibleCount; i++) {
            unit = Game.getObject(Game.visibleIds[i]);
            if (unit != null && !unit.hasFlag(8192)
                    && unit.isAlive() && isNear(unit)
                    && GameUtil.rectsOverlap(rect, unit.findHitBox())) {
                if (unit instanceof Enemy) {
                    unit.facing = greaterAsShort(unit.attrs[8], attrs[8]);
                    unit.takeHit(this, 200);
                    targetFound = true;
                }
                if (unit instanceof Tower) {
                    unit.facing = greaterAsShort(unit.attrs[8], attrs[8]);
                    unit.takeHit(this, 200);
                    targetFound = true;
                }
            }
        }
        return targetFound;
    }

    /**
     * The damage argument is not used: health stats[2] drops by the attacker's stats[6]. Returns
     * false only when flag 8192 is set; negative health changes nothing and still returns true.
     * Example: stats[2]=10 and attacker stats[6]=4 leaves 6, so a reaction state is picked.
     */
    @Override
    public final boolean takeHit(Actor attacker, int damage) {
        boolean ret = true;
        if (!hasFlag(8192)) {
            if (stats[2] >= 0) {
                stats[2] -= attacker.stats[6];
                if (stats[2] <= 0) {
                    setState((short) 6);
                } else if (attrs[3] == 0) {
                    setState((short) 1);
                } else {
                    facing = greaterAsShort(attrs[8], attacker.attrs[8]);
                    syncFacing();
                    if (GameUtil.rollChance(stats[13], 100)) {
                        setState((short) 8);
                    } else if (attacker.getFrameTimeLeft() < 2) {
                        setState((short) 4);
                    } else {
                        setState((short) 5);
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    /**
     * Alive only while health is not -1, flags 16 and 8 are set, 8192 is clear, the state is not
     * 1, 6 or 7, and, in states 4 or 5, fewer than 3 ticks remain of the total. A null stats array
     * passes the health test.
     */
    @Override
    public final boolean isAlive() {
        return (stats == null || stats[2] != -1)
                && hasFlag(16)
                && hasFlag(8)
                && !hasFlag(8192)
                && (attrs[3] != 1 && attrs[3] != 6 && attrs[3] != 7)
                && (attrs[3] != 4 || getTotalTicks() - getElapsedTicks() < 3)
                && (attrs[3] != 5 || getTotalTicks() - getElapsedTicks() < 3);
    }

    /**
     * Copies spawn values from attrs into stats: stats[6] is what a Chaser's takeHit subtracts
     * when this actor attacks, stats[2] and stats[3] start equal as health, stats[13] feeds the
     * state 8 roll. stats must exist before setState, which writes stats[1].
     */
    @Override
    public final void init() {
        stats = new int[15];
        facing = attrs[15];
        dirFlag = attrs[16];
        stats[6] = attrs[22];
        stats[2] = attrs[21];
        stats[3] = stats[2];
        stats[13] = attrs[23];
        stats[14] = attrs[24];
        // stats[14] of 0 starts walking in state 2; any other value starts in state 0, which
        // runState's switch does not handle.
        if (stats[14] == 0) {
            setState((short) 2);
        } else {
            setState((short) 0);
        }
    }

    @Override
    public final boolean runState() {
        // Nothing runs on a tick that interact handles; waitCount counts ticks since the last
        // setState and gates movement in onWalk. Always returns false.
        if (!interact()) {
            waitCount++;
            if (isFrameValid()) {
                stepByFrame();
            }
            switch (attrs[3]) {
                case 1:
                    if (isIdle()) {
                        setState((short) 2);
                    }
                    break;
                case 2:
                    onWalk();
                    break;
                case 3:
                    // On each new command frame of the attack, frame flags above 1 shake the
                    // screen before the hit test; movement continues, and the actor walks again
                    // when the animation ends.
                    if (isFrameValid() && updateCommand()) {
                        int type = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
                        if (type > 1) {
                            Game.shake(2, 1200);
                        }
                        engageTargets();
                    }
                    if (isIdle()) {
                        setState((short) 2);
                    }
                    move(attrs[15], stats[1], stats[1]);
                    break;
                case 4:
                    stepIdle();
                    break;
                case 5:
                    stepIdle();
                    break;
                case 6:
                    if (isIdle()) {
                        setState((short) 7);
                    }
                    break;
                // Dying run: forces facing 0 and keeps moving until x is more than 40 outside
                // either view edge, then sets flag 8192 and clears 16 and 8, which makes isAlive
                // false.
                case 7:
                    dirFlag = 0;
                    facing = 0;
                    saveDirection();
                    syncFacing();
                    move(attrs[15], stats[1], stats[1]);
                    if (!(attrs[8] >= Game.viewRect[0] - 40
                            && attrs[8] <= Game.viewRect[2] + 40)) {
                        setFlag(8192);
                        clearFlag(16);
                        clearFlag(8);
                    }
                    break;
                case 8:
                    if (isIdle()) {
                        setState((short) 2);
                    }
                    break;
                case 100:
                    moveToTarget();
                    break;
                default:
                    break;
            }
            // targetFound holds the result of the last engageTargets call, which may be from an
            // earlier tick.
            if (isFrameValid() && !targetFound) {
                animStateArr[1] += getFrameFlagLow();
            }
        }
        return false;
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        LevelData anim = getAnimation();
        if (anim != null) {
            // The frame is mirrored when attrs[16] is 0; the effect is drawn 50 above the actor.
            anim.drawParts(g, attrs[7], animStateArr[0], x, y, attrs[16] == 0);
            if (!hasFlag(8192)) {
                drawEffect(g, x, y - 50);
            }
        }
    }

    @Override
    public final void update() {
        // State 100 uses frame 2, the same frame as walking state 2.
        if (attrs[3] == 100) {
            super.setFrame((short) 2);
        } else if (attrs[3] < FRAME_TABLE.length) {
            super.setFrame(FRAME_TABLE[attrs[3]][0]);
        }
    }

    /**
     * Walking: hits what it touches on new command frames, moves only after more than 3 ticks in
     * the state, and may start attacking. While speed is positive, going more than 20 past a view
     * edge turns it back and snaps its y to the hero's.
     */
    @Override
    public final void onWalk() {
        if (isFrameValid() && updateCommand()) {
            engageTargets();
        }
        if (waitCount > 3) {
            move(attrs[15], stats[1], stats[1]);
        }
        // Attack trigger: a rollChance(10, 100) roll when a 10-by-20 box above the hero overlaps a
        // 30-by-20 box around this actor, or a rollChance(1, 100) roll on any tick. Example: hero
        // x=100 and this x=110 give x ranges 95..105 and 95..125, which overlap.
        if ((GameUtil.rectsOverlap(new short[]{
            (short) (Game.hero.attrs[8] - 5),
            (short) (Game.hero.attrs[9] - 20),
            (short) (Game.hero.attrs[8] + 5),
            Game.hero.attrs[9]
        }, new short[]{
            (short) (attrs[8] - 15),
            (short) (attrs[9] - 10),
            (short) (attrs[8] + 15),
            (short) (attrs[9] + 10)
        })
                && GameUtil.rollChance(10, 100))
                || GameUtil.rollChance(1, 100)) {
            setState((short) 3);
        }
        if (stats[1] > 0) {
            if (attrs[8] < Game.viewRect[0] - 20) {
                // Facing 1 is the direction moveToTarget uses for increasing x, so an actor left
                // of the view heads right.
                dirFlag = 1;
                facing = 1;
                saveDirection();
                syncFacing();
                attrs[9] = Game.hero.attrs[9];
            } else if (attrs[8] > Game.viewRect[2] + 20) {
                dirFlag = 0;
                facing = 0;
                saveDirection();
                syncFacing();
                attrs[9] = Game.hero.attrs[9];
            }
        }
    }

    /**
     * Walks toward goalX/goalY one axis at a time, x first: direction 1 for increasing x, 0 for
     * decreasing x, 3 for increasing y, 2 for decreasing y. Stops in state 0 facing goalFacing
     * once at the goal or after 4 failed moves, and then releases flag 2048 and decrements
     * pendingCount.
     */
    @Override
    public final void moveToTarget() {
        // When already at the goal the direction stays 1; a step still runs before the arrival
        // check.
        int direction = 1;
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
            setFacing((short) direction);
            dirFlag = rightwardFlag((short) direction);
            saveDirection();
        }
        if (!move(attrs[15], 0, 0)) {
            blockedCount++;
        }
        // A moveX or moveY past the goal in the current direction clamps that coordinate to the
        // goal. Example: x=50, goalX=58, direction 1, moveX=60 sets x to 58.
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

    /**
     * attrs[3] is written before update so the frame table sees the new state, and stats[1] is
     * reloaded last from the new state's action speed.
     */
    @Override
    public final void setState(short state) {
        oldState = attrs[3];
        attrs[3] = state;
        waitCount = 0;
        saveDirection();
        syncFacing();
        update();
        stats[1] = (short) getActionSpeed();
    }

    @Override
    public final void setAttrs(short[] attrs) {
        super.setAttrs(attrs);
    }
}
