/*
 * Pickup built on Chaser2. In state 1 it falls under gravity until it reaches groundY, then rests
 * in state 0 until the hero comes close and pays out. stats[14] selects the payout: 0 gives
 * stats[15] through addMoney, 1 gives stats[16] through gainMoney. Payout kinds 0, 1 and 5 pass
 * through useWith, which ends in state 3, a state neither run nor painted. Other kinds stay in
 * state 2 until the animation ends, then set flag 8192 and clear flags 16 and 8.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

public final class Missile extends Chaser2 {

    public boolean done2 = false;
    int driftX = 2;

    @Override
    public final void useWith(Hero target) {
        if (Game.hero.partner != null) {
            if (stats[14] == 0) {
                target.addMoney(stats[15], this);
            }
            if (stats[14] == 1) {
                target.gainMoney(stats[16], this);
            }
        } else {
            if (stats[14] == 0) {
                target.addMoney(stats[15], this);
            }
            if (stats[14] == 1) {
                target.gainMoney(stats[16], this);
            }
        }
        Game.eventFlag = 0;
        clearFlag(16);
        // Replaces the state 2 that runState has just set.
        setState((short) 3);
        SoundManager.effects.play(SoundIds.GETGOLD);
    }

    @Override
    public final void init() {
        stats = new int[17];
        stats[14] = attrs[15];
        stats[15] = attrs[16];
        stats[16] = attrs[17];
        attrs[4] = 0;
        attrs[3] = 0;
        attrs[4] = 0;
    }

    @Override
    public final boolean runState() {
        age++;
        switch (attrs[3]) {
            case 0:
                // Pickup range: within 40 of the hero on x and within 50 of a point 20 above the
                // hero's y.
                if (Game.hero != null && ((Math.abs(Game.hero.attrs[9]
                        - attrs[9]) <= 75) || (Math.abs(Game.hero.attrs[8]
                        - attrs[8]) <= 75))
                        && Math.abs((Game.hero.attrs[9] - 20)
                                - attrs[9]) <= 50
                        && Math.abs(Game.hero.attrs[8]
                                - attrs[8]) <= 40) {
                    setState((short) 2);
                    if (stats[14] == 0 || stats[14] == 5) {
                        useWith(Game.hero);
                    }
                    if (stats[14] == 1) {
                        useWith(Game.hero);
                    }
                    Game.eventFlag = 0;
                    // Removes this exact object from Monster2.chasers by hash code, stopping at
                    // the first match.
                    for (int i = 0; i < Monster2.chasers.size(); i++) {
                        Chaser2 drop = (Chaser2) Monster2.chasers.elementAt(i);
                        if (drop != null && drop.hashCode() == this.hashCode()) {
                            Monster2.chasers.removeElementAt(i);
                            break;
                        }
                    }
                }
                break;
            case 1:
                // A step that would make y negative is skipped entirely, velocity included.
                if ((attrs[9] + velocity) >= 0) {
                    attrs[8] -= driftX;
                    attrs[9] += velocity;
                    velocity += gravity;
                }
                if (attrs[9] >= groundY) {
                    attrs[9] = (short) groundY;
                    setState((short) 0);
                }
                break;
            case 2:
                if (isIdle()) {
                    clearFlag(16);
                    clearFlag(8);
                    setFlag(8192);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void update() {
        // Entering state 1 starts a fall from the current y: velocity is r - 18, gravity adds 2 a
        // tick, and drift is subtracted from x each tick. Example: r=4 gives velocity -14, so y
        // falls for 7 ticks and then climbs back to groundY, while the drift is negative and x
        // grows.
        if (attrs[3] == 1) {
            age = 0;
            int r = GameUtil.randomUpTo(9);
            velocity = (r - 18);
            gravity = 2;
            int driftBias = GameUtil.randomUpTo(5);
            driftX = (r <= 4) ? -driftBias : driftBias;
            if (velocity != 0) {
                groundY = attrs[9];
            }
        }
        if (3 != attrs[3]) {
            if (stats[14] == 0) {
                setFrame((short) 0);
            }
            if (stats[14] == 1) {
                setFrame((short) 1);
            }
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        switch (attrs[3]) {
            case 0:
                super.paint(g, x, y);
                break;
            case 1:
                super.paint(g, x, y);
                break;
            case 2:
                super.paint(g, x, y);
                break;
            default:
                break;
        }
    }
}
