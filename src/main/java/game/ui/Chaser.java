package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor {

    public static final short[][] FRAME_TABLE = {
        {0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}
    };
    boolean targetFound = false;

    private void stepIdle() {
        if (isIdle()) {
            setState((short) 2);
        }
        move(attrs[15], stats[1], stats[1]);
    }

    private boolean engageTargets() {
        targetFound = false;
        short[] rect = getHitBox();
        Actor unit = null;
        if (World.player != null && !World.player.hasFlag(8192)
                && World.player.isAlive() && isNear(World.player)
                && GameUtil.rectsOverlap(rect, World.player.findHitBox())) {
            World.player.facing = greaterAsShort(World.player.attrs[8], attrs[8]);
            World.player.setState((short) 15);
            World.player.allowsPass(this, 0);
            targetFound = true;
        }
        for (int i = 0; i < World.actorCount; i++) {
            unit = World.getActor(World.actorIds[i]);
            if (unit != null && !unit.hasFlag(8192)
                    && unit.isAlive() && isNear(unit)
                    && GameUtil.rectsOverlap(rect, unit.findHitBox())) {
                if (unit instanceof Monster) {
                    unit.facing = greaterAsShort(unit.attrs[8], attrs[8]);
                    unit.allowsPass(this, 200);
                    targetFound = true;
                }
                if (unit instanceof Tower) {
                    unit.facing = greaterAsShort(unit.attrs[8], attrs[8]);
                    unit.allowsPass(this, 200);
                    targetFound = true;
                }
            }
        }
        return targetFound;
    }

    @Override
    public final boolean allowsPass(Actor unit, int bonus) {
        boolean ret = true;
        if (!hasFlag(8192)) {
            if (stats[2] >= 0) {
                stats[2] -= unit.stats[6];
                if (stats[2] <= 0) {
                    setState((short) 6);
                } else if (attrs[3] == 0) {
                    setState((short) 1);
                } else {
                    facing = greaterAsShort(attrs[8], unit.attrs[8]);
                    syncFacing();
                    if (GameUtil.rollChance(stats[13], 100)) {
                        setState((short) 8);
                    } else if (unit.getFrameTimeLeft() < 2) {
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
        if (stats[14] == 0) {
            setState((short) 2);
        } else {
            setState((short) 0);
        }
    }

    @Override
    public final boolean runState() {
        if (!interact()) {
            waitCount++;
            if (isFrameValid()) {
                attack();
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
                    if (isFrameValid() && updateCommand()) {
                        int type = World.levels[attrs[6]].getFrameFlags(attrs[7], animState[0]);
                        if (type > 1) {
                            World.scheduleEvent(2, 1200);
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
                case 7:
                    dirFlag = 0;
                    facing = 0;
                    saveDirection();
                    syncFacing();
                    move(attrs[15], stats[1], stats[1]);
                    if (!(attrs[8] >= World.bounds[0] - 40
                            && attrs[8] <= World.bounds[2] + 40)) {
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
            if (isFrameValid() && !targetFound) {
                animState[1] += getFrameFlagLow();
            }
        }
        return false;
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        boolean mirror = false;
        LevelData anim = getAnimation2();
        if (anim != null) {
            anim.drawParts(g, attrs[7], animState[0], x, y, attrs[16] == 0);
            if (!hasFlag(8192)) {
                drawEffect(g, x, y - 50);
            }
        }
    }

    @Override
    public final void update() {
        if (attrs[3] == 100) {
            super.setFrame((short) 2);
        } else if (attrs[3] < FRAME_TABLE.length) {
            super.setFrame(FRAME_TABLE[attrs[3]][0]);
        }
    }

    @Override
    public final void onWalk() {
        if (isFrameValid() && updateCommand()) {
            engageTargets();
        }
        if (waitCount > 3) {
            move(attrs[15], stats[1], stats[1]);
        }
        if ((GameUtil.rectsOverlap(new short[]{
            (short) (World.player.attrs[8] - 5),
            (short) (World.player.attrs[9] - 20),
            (short) (World.player.attrs[8] + 5),
            World.player.attrs[9]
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
            if (attrs[8] < World.bounds[0] - 20) {
                dirFlag = 1;
                facing = 1;
                saveDirection();
                syncFacing();
                attrs[9] = World.player.attrs[9];
            } else if (attrs[8] > World.bounds[2] + 20) {
                dirFlag = 0;
                facing = 0;
                saveDirection();
                syncFacing();
                attrs[9] = World.player.attrs[9];
            }
        }
    }

    @Override
    public final void moveToTarget() {
        int direction = 1;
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
            setFacing((short) direction);
            dirFlag = isSpecialType((short) direction);
            saveDirection();
        }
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

    @Override
    public final void setState(short state) {
        prevType = attrs[3];
        attrs[3] = state;
        waitCount = 0;
        saveDirection();
        syncFacing();
        update();
        stats[1] = (short) getFrameTicks();
    }

    @Override
    public final void setAttrs(short[] attrs) {
        super.setAttrs(attrs);
    }
}
