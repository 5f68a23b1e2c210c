/*
 * Implements a destructible, state-driven actor whose hit points are stats[2] out of a maximum of
 * stats[3]. takeHit lowers the hit points and picks an odd state from the damage level, or at zero
 * picks state 6 and spawns followers. runState dispatches on attrs[3]. onWait drops back to an
 * even idle state, or to state 8 once destroyed. In state 6, onCharge rolls item, equipment and
 * coin drops and then moves to state 7. In state 7 the tower strikes nearby actors through
 * tryAttackTargets. update sets the frame from stateFrames.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Tower extends Actor
{
    /**
     * Maps states 0 to 7 to frames 0 to 7; for state 8 or higher, update leaves the frame
     * unchanged.
     */
    public static final short[][] stateFrames;

    /**
     * Strikes the hero and visible Enemy or Tower actors that are near and whose hit boxes overlap
     * this tower's. Facing comes from comparing the attrs[8] values, the x passed to setPos. The
     * hero is put into state 14 plus the frame time left, and enemies into state 12 plus it.
     * Returns whether anything was hit.
     */
    private boolean tryAttackTargets() {
        boolean hit = false;
        final short[] hitBox = this.getHitBox();
        if (Game.hero != null && !Game.hero.hasFlag(8192) && Game.hero.isAlive() && this.isNear(Game.hero) && GameUtil.rectsOverlap(hitBox, Game.hero.findHitBox())) {
            Game.hero.facing = Actor.greaterAsShort(Game.hero.attrs[8], this.attrs[8]);
            Game.hero.setState((short)(14 + this.getFrameTimeLeft()));
            Game.hero.takeHit(this, 10);
            hit = true;
        }
        for (int i = 0; i < Game.visibleCount; ++i) {
            final Actor target;
            if ((target = Game.getObject(Game.visibleIds[i])) != null && !target.hasFlag(8192) && target.isAlive() && this.isNear(target) && GameUtil.rectsOverlap(hitBox, target.findHitBox())) {
                if (target instanceof Enemy) {
                    target.facing = Actor.greaterAsShort(target.attrs[8], this.attrs[8]);
                    target.setState((short)(12 + this.getFrameTimeLeft()));
                    target.takeHit(this, 10);
                    hit = true;
                }
                if (target instanceof Tower) {
                    target.facing = Actor.greaterAsShort(target.attrs[8], this.attrs[8]);
                    target.takeHit(this, 10);
                    hit = true;
                }
            }
        }
        return hit;
    }

    @Override
    public final void update() {
        // attrs[3] indexes the table, so states without an entry keep their current frame.
        if (attrs[3] < Tower.stateFrames.length) {
            super.setFrame(Tower.stateFrames[attrs[3]][0]);
        }
    }

    @Override
    public final void paint(final Graphics g, final int x, final int y) {
        final LevelData animation;
        if ((animation = this.getAnimation()) != null) {
            animation.drawParts(g, attrs[7], animStateArr[0], x, y, hasFlag(1));
            if (!this.hasFlag(8192)) {
                this.drawEffect(g, x, y - 50);
            }
            if (!this.hasFlag(8) && !this.hasFlag(4)) {
                this.playAnim();
            }
        }
    }

    @Override
    public final boolean takeHit(final Actor attacker, final int damage) {
        boolean hit = false;
        if (attrs[3] != 6 && attrs[3] != 8 && attrs[3] != 7) {
            // The loss is the attacker's stats[6] plus damage: stats[6] = 5 with damage 10 removes
            // 15. States 6, 7 and 8 ignore hits, so a destroyed tower takes no further damage.
            changeHp(-((short)attacker.stats[6] + damage));
            if (stats[2] > 0) {
                // Damage level (lost * 3 / max) * 2 + 1 gives state 1, 3 or 5. For a max of 90 and
                // 40 left, 50 * 3 / 90 = 1, which gives state 3.
                setState((short)((stats[3] - stats[2]) * 3 / stats[3] * 2 + 1));
            }
            else {
                setState((short)6);
                FollowerUnit.spawnGroup(attrs[16], this);
            }
            hit = true;
        }
        return hit;
    }

    @Override
    public final void setFacing(final short facing) {
        // After storing the value, update refreshes the frame.
        this.attrs[15] = facing;
        this.update();
    }

    @Override
    public final void onCharge() {
        if (this.isFrameValid() && this.updateCommand()) {
            this.tryAttackTargets();
        }
        if (this.isIdle()) {
            // Counted once, because the state changes to 7 right after.
            ++Game.hero.fightKills;
            if (stats[2] <= 0) {
                // drop chances are raised by half of the hero's stat 34
                final int dropBonus = Game.hero.stats[34] >> 1;
                // Each drop roll is independent, so one destruction can yield several drops. The
                // hero bonus is halved: attrs[18] = 20 with a hero stat of 15 gives a 27 percent
                // chance.
                if (GameUtil.rollPercent(attrs[18] + dropBonus)) {
                    final Actor template;
                    if ((template = Game.getObject(Chaser2.itemTemplateId)) instanceof Chaser2) {
                        final Chaser2 drop;
                        if ((drop = (Chaser2)Game.acquire(template, false)) != null && attrs[17] != -1) {
                            drop.setPos(attrs[8], (short)(attrs[9] + 3));
                            drop.attrs[7] = DataTables.toolValues[attrs[17]][0];
                            drop.stats[14] = 0; // a tool, as Chaser2.useWith reads it
                            drop.stats[15] = attrs[17];
                            Monster2.chasers.addElement(drop);
                        }
                    }
                }
                // The second tool drop uses item attrs[21] with chance attrs[22].
                if (GameUtil.rollPercent(attrs[22] + dropBonus)) {
                    final Actor template;
                    if ((template = Game.getObject(Chaser2.itemTemplateId)) instanceof Chaser2) {
                        final Chaser2 drop;
                        if ((drop = (Chaser2)Game.acquire(template, false)) != null && attrs[21] != -1) {
                            drop.setPos(attrs[8], (short)(attrs[9] + 3));
                            drop.attrs[7] = DataTables.toolValues[attrs[21]][0];
                            drop.stats[14] = 0; // a tool, as Chaser2.useWith reads it
                            drop.stats[15] = attrs[21];
                            Monster2.chasers.addElement(drop);
                        }
                    }
                }
                // Equipment drop: item attrs[19] with chance attrs[20], marked by stats[14] = 1
                // and placed at the tower position without the 3-pixel offset.
                if (attrs[19] != -1 && GameUtil.rollPercent(attrs[20] + dropBonus)) {
                    final Actor template;
                    if ((template = Game.getObject(Chaser2.itemTemplateId)) instanceof Chaser2) {
                        final Chaser2 drop;
                        if ((drop = (Chaser2)Game.acquire(template, false)) != null) {
                            drop.setPos(attrs[8], attrs[9]);
                            drop.attrs[7] = DataTables.equipValues[attrs[19]][0];
                            drop.stats[14] = 1;
                            drop.stats[15] = attrs[19];
                            Monster2.chasers.addElement(drop);
                        }
                    }
                }
                // One roll decides whether all attrs[25] coins are spawned or none.
                if (attrs[25] != 0 && GameUtil.rollPercent(attrs[26] + dropBonus)) {
                    for (int i = 0; i < attrs[25]; ++i) {
                        final Actor template;
                        if ((template = Game.getObject(Chaser2.coinTemplateId)) instanceof Missile) {
                            final Missile missile;
                            if ((missile = (Missile)Game.acquire(template, false)) != null) {
                                missile.setPos(attrs[8], attrs[9]);
                                Monster2.chasers.addElement(missile);
                            }
                        }
                    }
                }
            }
            // Entered after every idle check here, whether or not any drop was made.
            this.setState((short)7);
        }
    }

    @Override
    public final void init() {
        stats = new int[14];
        // attrs[15] sets both the current and the maximum hit points; the starting state comes
        // from attrs[7].
        stats[3] = stats[2] = this.attrs[15];
        this.setState(this.attrs[7]);
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        // True only outside states 6 to 8, without flag 8192, and with both flags 8 and 16 set.
        return attrs[3] != 6 && attrs[3] != 7 && attrs[3] != 8 && !this.hasFlag(8192) && this.hasFlag(8) && this.hasFlag(16);
    }

    @Override
    public final boolean runState() {
        // When interact returns true, no state handling runs this frame; the method always returns
        // false.
        if (!this.interact()) {
            switch (attrs[3]) {
                case 1:
                case 3:
                case 5: {
                    this.onWait();
                    break;
                }
                case 6: {
                    this.onCharge();
                    break;
                }
                case 7: {
                    if (this.isFrameValid() && this.updateCommand()) {
                        this.tryAttackTargets();
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public final void onWait() {
        if (this.isIdle()) {
            if (stats[2] <= 0) {
                this.setState((short)8);
            }
            else {
                // Even counterpart of takeHit's formula: the same 90 max with 40 left gives state
                // 2.
                this.setState((short)((stats[3] - stats[2]) * 3 / stats[3] * 2 + 0));
            }
        }
    }

    @Override
    public final void onRun() {
    }

    @Override
    public final void saveDirection() {
        attrs[16] = dirFlag;
    }

    static {
        stateFrames = new short[][] { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };
    }
}
