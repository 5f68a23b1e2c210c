/*
 * Runs an encounter made of member actors stored by id. start activates the members and switches
 * the game mode. While flag 8 is set, runState counts frames, fires member triggers through
 * applyTriggers, and checks completion with checkCompletion. It then ends the stage after the
 * countdown in stats[23] by setting flag 8192. init converts attrs times in seconds into frames
 * using Game.frameDelay in milliseconds. The static wavesCleared and linkedIndex values outlast
 * any one stage until release clears them.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Stage extends Actor {
    public short count;
    /**
     * Holds up to 300 member ids; addMember ignores further members.
     */
    public short[] members;
    /**
     * Set by checkCompletion: -1 none, 0 all members done, 1 and 2 the first and second timer ran
     * out.
     */
    public byte mode;
    /**
     * Counts repeated waves in wave mode (attrs[34] == 1) and is compared against waveLimit by
     * trigger type 0.
     */
    static int wavesCleared;
    byte waveLimit;
    boolean active;
    /**
     * A nonzero value is an index into Game.actors of a stage that start hands over to instead of
     * running this one.
     */
    public static int linkedIndex = 0;

    // back to the main menu: forget the chained stage
    public static void release() {
        linkedIndex = 0;
        wavesCleared = 0;
    }

    @Override
    public final void update() {
    }

    public Stage() {
        this.members = new short[300];
        this.waveLimit = 3;
        this.active = true;
    }

    @Override
    public final void paint(final Graphics g, final int x, final int y) {
        if (Game.bannerVisible) {
            MapOverlay.drawScrollBanner(g, Game.bannerData);
        }
    }

    public final void addMember(final Actor actor) {
        // Stores attrs[1], the id that Game.getObject later resolves, and not the actor reference.
        final short id = actor.attrs[1];
        if (count < 300) {
            this.members[count++] = id;
        }
    }

    /**
     * Checks each member that exists and has none of flags 8192, 8 or 16, and calls setStateFlags
     * on it when its trigger condition holds. With b set, only members of trigger type 1 are
     * checked.
     */
    public final void applyTriggers(final boolean b) {
        for (int i = 0; i < count; ++i) {
            final Actor member;
            if ((member = Game.getObject(members[i])) != null && !member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16) && (!b || member.attrs[17] == 1)) {
                // attrs[17] selects the trigger condition of the member
                switch (member.attrs[17]) {
                    // Type 0 fires only in wave mode and only while fewer than waveLimit waves
                    // have been cleared.
                    case 0: {
                        if (attrs[34] != 1 || wavesCleared >= waveLimit) {
                            continue;
                        }
                        member.setStateFlags();
                        continue;
                    }
                    // Type 1 fires when the player's bounds overlap the member's bounds.
                    case 1: {
                        if (GameUtil.rectsOverlap(Game.playerBounds, member.getBounds())) {
                            member.setStateFlags();
                            continue;
                        }
                        continue;
                    }
                    // Type 2 fires once the actor named by attrs[19] carries flag 8192.
                    case 2: {
                        final Actor target = Game.getObject(member.attrs[19]);
                        if (target != null && target.hasFlag(8192)) {
                            member.setStateFlags();
                            continue;
                        }
                        continue;
                    }
                    case 3: {
                        // Uses a fixed 40 ms per frame rather than Game.frameDelay: attrs[18] = 3
                        // needs 75 counted frames.
                        if (this.waitCount >= member.attrs[18] * 1000 / 40) {
                            member.setStateFlags();
                            continue;
                        }
                        continue;
                    }
                    // Type 4 fires once the stats[2] value of the actor named by attrs[19] drops
                    // below attrs[18].
                    case 4: {
                        final Actor target = Game.getObject(member.attrs[19]);
                        if (target != null && target.stats[2] < member.attrs[18]) {
                            member.setStateFlags();
                            continue;
                        }
                        continue;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void init() {
        if (attrs[34] == 1) {
            waveLimit = 10;
        }
        else if (attrs[34] == 1) {
            waveLimit = 3;
        }
        active = true;
        // Copies attrs into stats, converting times to frames. stats[20] and stats[21] are the
        // live countdowns for stats[17] and stats[18], and stats[23] is the end countdown.
        stats = new int[42];
        stats[14] = attrs[15];
        stats[15] = attrs[16];
        stats[16] = attrs[17];
        // Converts seconds to frames: attrs[18] = 30 with a frameDelay of 50 gives 600 frames.
        stats[17] = (short)(int)(attrs[18] * 1000 / Game.frameDelay);
        stats[18] = (short)(int)(attrs[19] * 1000 / Game.frameDelay);
        stats[19] = attrs[20];
        stats[22] = (short)(int)(attrs[21] * 1000 / Game.frameDelay);
        stats[38] = attrs[37];
        stats[39] = attrs[39];
        stats[40] = attrs[40];
        stats[41] = attrs[38];
        // Copies attrs[22] through attrs[33] into stats[24] through stats[35].
        for (int i = 0; i < 12; ++i) {
            stats[i + 24] = attrs[i + 22];
        }
        // With stats[39] = 2 and a frameDelay of 50, this gives 2 * 60000 / 50 = 2400.
        Game.ratePerMinute = stats[39] * 1000 * 60 / Game.frameDelay;
        if (stats[39] > 0) {
            Game.rateOn = true;
        }
        else {
            Game.rateOn = false;
        }
    }

    /**
     * Mode 0 requires at least one member, and every member must be missing, carry flag 8192, or
     * lack flag 512. Otherwise mode 1 is chosen when the first timer was set and has reached 0,
     * then mode 2 for the second timer. Returns whether any mode was chosen.
     */
    public final boolean checkCompletion() {
        boolean b = false;
        mode = -1;
        if (count == 0) {
            b = false;
        }
        else {
            b = true;
            for (int i = 0; i < count; ++i) {
                final Actor member;
                if ((member = Game.getObject(members[i])) != null && !member.hasFlag(8192) && member.hasFlag(512)) {
                    b = false;
                    break;
                }
            }
        }
        if (b) {
            mode = 0;
        }
        else if (stats[17] > 0 && stats[20] == 0) {
            mode = 1;
        }
        else if (stats[18] > 0 && stats[21] == 0) {
            mode = 2;
        }
        return mode != -1;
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
        boolean b = false;
        if (this.hasFlag(8)) {
            ++this.waitCount;
            // The hero's fightTicks counted here become the seconds figure in awardBonus.
            ++Game.heroes[0].fightTicks;
            if (!this.interact()) {
                this.applyTriggers(false);
                // Once the end countdown is positive, triggers keep firing but completion is no
                // longer checked. When it reaches 0, living Enemy members are sent to state 20 if
                // stats[16] is 1, and the stage sets flag 8192. The method returns true only on
                // that frame.
                if (this.stats[23] > 0) {
                    --this.stats[23];
                    if (this.stats[23] == 0) {
                        if (this.stats[16] == 1) {
                            for (int i = 0; i < this.count; ++i) {
                                final Actor member;
                                if ((member = Game.getObject(this.members[i])) != null && !member.hasFlag(8192) && member instanceof Enemy) {
                                    member.setState((short)20);
                                }
                            }
                        }
                        this.clearStateFlags();
                        this.setFlag(8192);
                        b = true;
                    }
                }
                else {
                    // Both timers stop at 0 and stay there, so checkCompletion can see them
                    // expired.
                    if (this.stats[20] > 0) {
                        --this.stats[20];
                    }
                    if (this.stats[21] > 0) {
                        --this.stats[21];
                    }
                    if (this.checkCompletion()) {
                        // Clearing a wave in wave mode reloads the current level and empties the
                        // chasers instead of ending the stage. The attrs.length check guards the
                        // read of attrs[34].
                        if (this.attrs.length > 34 && this.attrs[34] == 1 && this.mode == 0) {
                            ++Stage.wavesCleared;
                            Game.loadLevel(Game.levelIndex);
                            TileMap.updateScaling();
                            Monster2.chasers.removeAllElements();
                        }
                        else {
                            // A zero or negative delay becomes 1, so the stage ends on the next
                            // frame.
                            if (this.stats[22] <= 0) {
                                this.stats[23] = 1;
                            }
                            else {
                                this.stats[23] = this.stats[22];
                            }
                            Game.pendingFlag = (Game.currentStage.stats[38] == 1);
                            this.setFlag(16384);
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * With no linked stage, this resets the wave count and wait frames and arms both timers. It
     * then applies the stage bounds, picks game mode 15 or 14 from stats[15], and activates the
     * members of trigger type 0. With a linked stage, it starts that stage instead.
     */
    public final void start() {
        if (Stage.linkedIndex == 0) {
            Stage.wavesCleared = 0;
            this.waitCount = 0;
            this.stats[20] = this.stats[17];
            this.stats[21] = this.stats[18];
            Game.applyBounds(this.getBounds());
            Game.setMode((this.stats[15] == 1) ? 15 : 14);
            for (int i = 0; i < this.count; ++i) {
                final Actor member;
                if ((member = Game.getObject(this.members[i])) != null && !member.hasFlag(8192) && member.attrs[17] == 0) {
                    if (member instanceof Enemy) {
                        ((Enemy)member).start();
                        ((Enemy)member).dead = false;
                        this.clearFlag(1024);
                    }
                    member.setStateFlags();
                }
            }
            this.setStateFlags();
            Game.currentStage = this;
            // Game.needsReset clears the hero's fight tallies once and sets scoreBase to 49.
            if (Game.needsReset) {
                Game.hero.totalDamage = 0;
                Game.hero.peakScore = 0;
                Game.hero.fightKills = 0;
                Game.hero.scoreBase = 49;
                Game.needsReset = false;
            }
        }
        else {
            // linkedIndex is zeroed before the recursive start, so the linked stage takes the
            // fresh-start path instead of handing over again.
            final Actor linked = Game.actors[Stage.linkedIndex];
            if (linked != null && linked instanceof Stage) {
                Stage.linkedIndex = 0;
                ((Stage)linked).start();
            }
            Stage.linkedIndex = 0;
            // After a handover the hero is reset to facing 0 and state 0.
            if (Game.hero != null) {
                Game.hero.setFacing((short)0);
                Game.hero.facing = Hero.rightwardFlag((short)0);
                Game.hero.dirFlag = Hero.rightwardFlag((short)0);
                Game.hero.setState((short)0);
            }
        }
    }

    /**
     * Adds three banded amounts to Game.bonusScore: one for the hero's peakScore, one for the
     * fight time, and one for damage as a percentage of stats[3].
     */
    public final void awardBonus() {
        if (Game.heroes[0].peakScore >= 200) {
            Game.bonusScore += 50;
        }
        else if (Game.heroes[0].peakScore >= 100) {
            Game.bonusScore += 30;
        }
        else if (Game.heroes[0].peakScore >= 50) {
            Game.bonusScore += 20;
        }
        else if (Game.heroes[0].peakScore >= 20) {
            Game.bonusScore += 10;
        }
        else {
            Game.bonusScore += 0;
        }
        // fightTicks times the frame delay gives seconds. For example, 3000 ticks at 50 ms is 150
        // seconds, which falls in the 120 band and adds 30.
        final int seconds = (int)(Game.heroes[0].fightTicks * Game.frameDelay / 1000L);
        if (seconds >= 480) {
            Game.bonusScore += 0;
        }
        else if (seconds >= 360) {
            Game.bonusScore += 10;
        }
        else if (seconds >= 240) {
            Game.bonusScore += 20;
        }
        else if (seconds >= 120) {
            Game.bonusScore += 30;
        }
        else {
            Game.bonusScore += 50;
        }
        // The hero's stats[3] must be nonzero. For example, 250 damage against a stats[3] of 100
        // gives 250 percent, which is above 100 and adds 30.
        final int damagePercent = Game.heroes[0].totalDamage * 100 / Game.heroes[0].stats[3];
        if (damagePercent >= 2000) {
            Game.bonusScore += 0;
        }
        else if (damagePercent >= 500) {
            Game.bonusScore += 10;
        }
        else if (damagePercent >= 300) {
            Game.bonusScore += 20;
        }
        else if (damagePercent > 100) {
            Game.bonusScore += 30;
        }
        else if (damagePercent <= 100) {
            Game.bonusScore += 50;
        }
    }
}
