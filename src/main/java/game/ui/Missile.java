package game.ui;

import javax.microedition.lcdui.Graphics;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

public final class Missile extends Effect {

    public boolean done2 = false;
    public int acceleration;
    public int limitY;
    public int velocity2;
    int driftX = 2;

    @Override
    public final void applyTo(Hero target) {
        if (World.player.partner != null) {
            Lists pet = World.player.partner;
            if (stats[14] == 0) {
                target.addBonus(stats[15] * 1, this);
            }
            if (stats[14] == 1) {
                target.gainExp(stats[16] * 1, this);
            }
        } else {
            if (stats[14] == 0) {
                target.addBonus(stats[15] * 1, this);
            }
            if (stats[14] == 1) {
                target.gainExp(stats[16] * 1, this);
            }
        }
        World.eventFlag = 0;
        clearFlag(16);
        setState((short) 3);
        SoundManager.effects.play(SoundIds.PICKUP);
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
        ticks++;
        switch (attrs[3]) {
            case 0:
                if (World.player != null && ((Math.abs(World.player.attrs[9]
                        - attrs[9]) <= 75) || (Math.abs(World.player.attrs[8]
                        - attrs[8]) <= 75))
                        && Math.abs((World.player.attrs[9] - 20)
                                - attrs[9]) <= 50
                        && Math.abs(World.player.attrs[8]
                                - attrs[8]) <= 40) {
                    setState((short) 2);
                    if (stats[14] == 0 || stats[14] == 5) {
                        applyTo(World.player);
                    }
                    if (stats[14] == 1) {
                        applyTo(World.player);
                    }
                    World.eventFlag = 0;
                    for (int i = 0; i < Lists.items.size(); i++) {
                        Effect e1 = (Effect) Lists.items.elementAt(i);
                        if (e1 != null && e1.hashCode() == this.hashCode()) {
                            Lists.items.removeElementAt(i);
                            break;
                        }
                    }
                }
                break;
            case 1:
                if ((attrs[9] + velocity2) >= 0) {
                    attrs[8] -= driftX;
                    attrs[9] += velocity2;
                    velocity2 += acceleration;
                }
                if (attrs[9] >= limitY) {
                    attrs[9] = (short) limitY;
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
        if (attrs[3] == 1) {
            ticks = 0;
            int r = GameUtil.randomUpTo(9);
            velocity2 = (r - 18);
            acceleration = 2;
            int driftBias = GameUtil.randomUpTo(5);
            driftX = (r <= 4) ? -driftBias : driftBias;
            if (velocity2 != 0) {
                limitY = attrs[9];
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
