/*
 * Runs a fixed pool of 40 projectile slots that move, fall, collide and expire once per update. A
 * slot is free when params[0] is -1; while it is live, params[0] holds a non-negative id and the
 * other params entries hold flags, animation, action, position, height, velocities, a hit value
 * and an optional countdown. updateAll steps every live slot, using applyHit against heroes,
 * enemies and towers and the tile map for blocking and layer 3 marks. advanceOrFinish either
 * switches a slot to its follow-up action or frees it through destroy. draw renders the current
 * frame raised by the height and shows any countdown.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Projectile {
    /**
     * Entries used here: 1 follow-up flag, 2 behaviour bits, 3 animation, 4 current action, 5
     * follow-up action or -1, 6 and 7 position, 8 height, 9 and 10 velocities, 11 vertical speed,
     * 14 value passed to takeHit, and 16 countdown length or -1.
     */
    public int[] params = new int[17];
    /**
     * Step and tick counters advanced by LevelData.advanceFrame.
     */
    public short[] frameState = new short[2];
    public static int effectBase = 0;
    public static final byte[][] emptyPayloads = new byte[0][];
    private int burnTimer;
    /**
     * Stays -1 while no countdown runs; otherwise it counts the updates left before
     * advanceOrFinish.
     */
    private int remainingTime = -1;
    private String label;
    int curX;
    int curY;
    /**
     * Updates since the last setMotion; both displacement and height change grow with it.
     */
    int ticks;
    /**
     * Set at the first landing, so the second landing starts the countdown instead of another
     * bounce.
     */
    private boolean secondPhase;
    public static Projectile[] pool = new Projectile[40];
    private static int minFreeSlot = 0;
    /**
     * Decremented by destroy, and destroyAll destroys only live slots, so it drops once per slot.
     */
    public static int activeCount = 0;
    private Actor owner;

    static {
        for (int i = 0; i < 40; i++) {
            pool[i] = new Projectile();
            pool[i].params[0] = -1;
        }
    }

    public static void destroyAll() {
        for (int i = 0; i < 40; i++) {
            if (pool[i] != null && pool[i].params[0] >= 0) {
                pool[i].destroy();
            }
        }
    }

    /**
     * Resets ticks, so the next update measures motion from this new start.
     */
    private void setMotion(final int height, final int velX, final int velY, final int gravity) {
        params[8] = height;
        params[9] = velX;
        params[10] = velY;
        params[11] = gravity;
        ticks = 0;
    }

    /**
     * Builds the hit box from the secondary box of the current frame, shifted to the projectile's
     * position and raised by its height; the shift is applied to LevelData's scratch box, which
     * the next getFrameBox call refills. Targets must also lie within half a tile width on
     * attrs[9]. Bit 0x4 hits every overlapping live hero, bit 0x8 only the first enemy, and bit
     * 0x10 the first tower, returning at once.
     */
    private static boolean applyHit(final Projectile p) {
        final short[] rect = Game.animations[p.params[3]].getFrameBox((byte) 2, p.params[4], p.frameState[0]);
        GameUtil.offsetRect(rect, p.params[6], p.params[7] - p.params[8]);
        boolean result = false;

        if ((p.params[2] & 0x0004) == 0x0004) {
            for (int i = 0; i < Game.heroes.length; ++i) {
                final short[] heroRect = Game.heroes[i].findHitBox();
                if (Math.abs(Game.heroes[i].attrs[9] - p.params[7]) < Game.map.getTileWidth() >> 1) {
                    if (GameUtil.rectsOverlap(rect, heroRect)) {
                        if (Game.heroes[i].isAlive()) {
                            // The target faces by the sign of the horizontal velocity: positive
                            // gives asFlag(1), while zero or negative gives asFlag(0).
                            if (p.params[9] > 0) {
                                Game.heroes[i].facing = Hero.asFlag((short) 1);
                            } else {
                                Game.heroes[i].facing = Hero.asFlag((short) 0);
                            }
                            Game.heroes[i].setState((short) (effectBase + 14));
                            Game.heroes[i].takeHit(p.owner, p.params[14]);
                            result = true;
                        }
                    }
                }
            }
        }

        if ((p.params[2] & 0x0008) == 0x0008) {
            for (int i = 0; i < Game.visibleCount; ++i) {
                final Actor a = Game.actors[Game.visibleIds[i]];
                if (a != null) {
                    if (!a.hasFlag(8192)) {
                        if (a.isAlive()) {
                            if (Math.abs(a.attrs[9] - p.params[7]) < Game.map.getTileWidth() >> 1) {
                                if (GameUtil.rectsOverlap(rect, a.findHitBox())) {
                                    if (a instanceof Enemy) {
                                        if (p.params[9] > 0) {
                                            a.facing = Actor.asFlag((short) 1);
                                        } else {
                                            a.facing = Actor.asFlag((short) 0);
                                        }
                                        a.setState((short) (effectBase + 12));
                                        a.takeHit(p.owner, p.params[14]);
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if ((p.params[2] & 0x0010) == 0x0010) {
            for (int i = 0; i < Game.visibleCount; ++i) {
                final Actor a = Game.actors[Game.visibleIds[i]];
                if (a != null) {
                    if (!a.hasFlag(8192)) {
                        if (a.isAlive()) {
                            if (Math.abs(a.attrs[9] - p.params[7]) < Game.map.getTileWidth() >> 1) {
                                if (GameUtil.rectsOverlap(rect, a.findHitBox())) {
                                    if (a instanceof Tower) {
                                        if (p.params[9] > 0) {
                                            a.facing = Actor.asFlag((short) 1);
                                        } else {
                                            a.facing = Actor.asFlag((short) 0);
                                        }
                                        a.takeHit(p.owner, p.params[14]);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static void updateAll() {
        // Walks the slots from 39 down to 0, advancing each live projectile's animation before
        // anything else.
        for (int i = 39; i >= 0; --i) {
            if (pool[i] != null && pool[i].params[0] >= 0) {
                final Projectile p = pool[i];
                Game.animations[p.params[3]].advanceFrame((short) p.params[4], p.frameState);
                boolean invalid = false;
                // Countdown branch: the slot only waits, and once remainingTime reaches -1 it
                // switches to its follow-up action or is freed.
                if (p.remainingTime >= 0) {
                    --p.remainingTime;
                    if (p.remainingTime != -1) {
                        continue;
                    }
                    p.advanceOrFinish();
                } else {
                    // A follow-up action keeps hitting on every update and frees the slot once its
                    // animation wraps back to step 0, tick 0.
                    if (p.params[1] == 1) {
                        applyHit(p);
                        if (p.frameState[0] == 0 && p.frameState[1] == 0) {
                            invalid = true;
                        }
                        if (invalid) {
                            p.destroy();
                        }
                        continue;
                    }
                    if (applyHit(p)) {
                        p.advanceOrFinish();
                        continue;
                    }
                    // Position is the last accepted point plus velocity times ticks, and the
                    // accepted point then moves, so with velX 2 the x coordinate rises by 2, then
                    // 4, then 6 on successive updates.
                    p.curX = p.params[6];
                    p.curY = p.params[7];
                    ++p.ticks;
                    if (p.params[9] != 0) {
                        p.curX += p.params[9] * p.ticks;
                    }
                    if (p.params[10] != 0) {
                        p.curY += p.params[10] * p.ticks;
                    }
                    if (p.params[11] != 0 || p.params[8] > 0 && p.burnTimer > 0) {
                        // The height changes by params[11] * ticks - 4 * ticks squared, so with
                        // params[11] of 3 and ticks of 1 it drops by 1.
                        p.params[8] += p.params[11] * p.ticks + (p.ticks * -8 * p.ticks >> 1);
                        // landed when the height drops to the ground
                        if (p.params[8] <= 0 || p.params[11] * p.ticks + (p.ticks * -8 * p.ticks >> 1) + p.params[8] <= 0) {
                            p.setMotion(0, 0, 0, 0);
                            invalid = true;
                        }
                    }
                    if (invalid) {
                        // The first landing restarts motion with height 30 and fixed velocities,
                        // which makes a bounce; the second either finishes or starts a countdown
                        // of params[16] * 1000 / 40 updates, so 3 becomes 75.
                        if (!p.secondPhase) {
                            p.secondPhase = true;
                            p.setMotion(30, 2, 2, 3);
                        } else {
                            if (p.params[16] == -1) {
                                p.advanceOrFinish();
                                continue;
                            }
                            p.remainingTime = p.params[16] * 1000 / 40;
                        }
                    }
                    // Leaving viewRect finishes the projectile; inside it, the move is kept when
                    // bit 0x1 is set, or when bit 0x2 is set and the target is not blocked, and
                    // any other case finishes.
                    if (!GameUtil.containsPoint(p.curX, p.curY, Game.viewRect)) {
                        p.advanceOrFinish();
                    } else if ((p.params[2] & 0x0001) == 0x0001 || (p.params[2] & 0x0002) == 0x0002 && !Game.map.isBlocked(p.curX, p.curY)) {
                        // The layer 3 mark follows the projectile: it is cleared at the old pixel,
                        // then written from the id, so id 5 writes -122.
                        Game.map.setTileAtPixel((byte) 3, p.params[6], p.params[7], (byte) 0);
                        p.params[6] = p.curX;
                        p.params[7] = p.curY;
                        Game.map.setTileAtPixel((byte) 3, p.params[6], p.params[7], (byte) (p.params[0] - 127));
                    } else {
                        p.advanceOrFinish();
                    }
                }
            }
        }
    }

    /**
     * With no follow-up action (params[5] == -1) the slot is freed; otherwise that action starts,
     * and params[1] = 1 sends the slot down the follow-up branch of updateAll.
     */
    private void advanceOrFinish() {
        if (this.params[5] == -1) {
            this.destroy();
        } else {
            this.params[4] = this.params[5];
            this.params[1] = 1;
        }
    }

    /**
     * Frees the slot, lowers minFreeSlot to this id if it is smaller, and clears the layer 3 mark
     * at the last accepted position.
     */
    private void destroy() {
        if (this.params[0] < Projectile.minFreeSlot) {
            Projectile.minFreeSlot = this.params[0];
            if (this.params[0] < 0) {
                System.out.println("destroy(): error!");
            }
        }
        this.params[0] = -1;
        this.remainingTime = -1;
        this.ticks = 0;
        this.secondPhase = false;
        this.label = null;
        this.owner = null;
        --Projectile.activeCount;
        Game.map.setTileAtPixel((byte) 3, this.params[6], this.params[7], (byte) 0);
    }

    /**
     * Draws at y raised by the height, mirrored when bit 0x20 is set; while a countdown runs, a
     * red number remainingTime * 40 / 1000 appears 10 pixels above, anchored at its bottom center,
     * so 75 shows 3.
     */
    public final void draw(final Graphics g, final int x, final int y) {
        final int drawY = y - params[8];
        Game.animations[params[3]].draw(g, params[4], frameState[0], x, drawY, (params[2] & 0x0020) == 0x0020);
        if (remainingTime >= 0) {
            g.setColor(16711680);
            g.drawString(String.valueOf(remainingTime * 40 / 1000), x, drawY - 10, 33);
        }
    }
}
