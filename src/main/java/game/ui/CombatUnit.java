/*
 * Runs one enemy combat unit: it builds level-scaled stats from curve tables, follows a scripted
 * patrol or a timer-driven chase, retreat and attack AI, resolves its attacks against the hero and
 * other targets, and plays out damage, status effects and death with loot. Each tick runState
 * first updates the status timers and hop physics, then picks a moveMode and facing, then
 * dispatches on the state in attrs[3]. State changes go through setState, which refreshes the
 * frame via update and the move speed in stats[1]. Damage flows from takeHit to changeHp to state
 * 16, where onCharge grants experience, drops items and flags the unit group once the death sprite
 * ends. init must run before runState, paint or takeHit, because it allocates stats and fills
 * levelStats, hp and the patrol path.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import app.core.TextEffect;

/**
 * Built on Actor, whose attrs, stats, flags and animation helpers hold most of the state: attrs[3]
 * is the current state, attrs[8] and attrs[9] the position, attrs[15] the facing used by move, and
 * attrs[16] the horizontal flag that paint uses for mirroring.
 */
public final class CombatUnit extends Actor
{
    /**
     * State-to-frame table read by update: row n holds the frame for state n, so any state beyond
     * the table other than 100 leaves the frame unchanged.
     */
    public static final short[][] stateFrames;
    /**
     * Display names for sprite ids 15 to 23, indexed in paint by attrs[6] minus 15; the nine
     * entries cover that range exactly.
     */
    public static String[] unitNames;
    /**
     * Updated only while shaking: true once hurtSprite is absent or has finished playing.
     */
    private boolean ready;
    /**
     * AI intent chosen each runState tick: 0 idle, 1 to 8 and 9 to 16 two movement sets keyed by
     * facing sector, 17 from the special branch, 18 attack, 19 from the trap branch. States 0, 1,
     * 2 and 3 to 5 read it to choose their next state.
     */
    private int moveMode;
    /**
     * True when the newly chosen facing is the direct opposite of the current one; onWalk and
     * state 2 then fall back to state 0 instead of moving this tick.
     */
    private boolean turning;
    /**
     * Offset added to state 3 when an attack starts, so the attack plays as state 3, 4 or 5;
     * setState clears it whenever the unit leaves state 0.
     */
    private int attackVariant;
    /**
     * Patrol rows copied from DataTables.patrolRoutes: [0] step table id, [1] repeat count, [2]
     * repeats done, [3] next step pair, [4] frame shown while on that row. Stays null when the
     * unit has no route.
     */
    private short[][] patrolPath;
    /**
     * Marks that onCharge has already awarded experience and started deathSprite, so later calls
     * only wait for the sprite to finish.
     */
    private boolean deathStarted;
    public static boolean paused2;
    /**
     * Status that drains hp while the unit is on the ground, and keeps isAlive true even in the
     * flag and state cases that otherwise count as not alive.
     */
    public boolean burning;
    /**
     * Shared countdown for the knockedBack, shaking and burning statuses; every active status
     * decrements this one value, and onCharge sets it to 0.
     */
    int timer;
    /**
     * Hp removed through changeHp on each drain tick of those statuses.
     */
    int drainAmount;
    /**
     * Set by tryAttack when the hit box met the hero's box this frame; while true, runState stops
     * advancing animStateArr[1].
     */
    boolean attacking;
    AnimPlayer deathSprite;
    AnimPlayer overlaySprite;
    /**
     * AI ticks since the last hit; takeHit refills stats[15] from stats[14] only when more than
     * five have passed, then resets it to 0.
     */
    public int idleCount;
    private AnimPlayer stunSprite;
    private AnimPlayer hurtSprite;
    private AnimPlayer shieldSprite;
    // AI 行为计时（-1 = 未进行）：retreatTicks 退开英雄，chaseTicks 追近，dashTicks 冲向，attackTicks 攻击，restTicks 原地休息
    public int retreatTicks;
    public int chaseTicks;
    public int dashTicks;
    /**
     * Timer of the special branch: 5 on entry, counting down while the branch holds, -1 when idle.
     */
    public int cooldownSpecial;
    public int attackTicks;
    /**
     * Timer of the trap branch: 5 on entry, counting down while the branch holds, -1 when idle.
     */
    public int cooldownTrap;
    public int restTicks;
    private boolean wasBlocked;
    public boolean dead;
    /**
     * Frame captured in init for units spawned with flag 1024; runState keeps restoring it and
     * runs no other logic for them.
     */
    private short savedFrame;
    /**
     * Twelve values computed in init from the level curve: [1] seeds maxHp, [4] is copied to
     * stats[6] as damage dealt, [5] to stats[7] as the reduction on hits taken, [7] is the hit
     * rating in tryAttack and [11] the experience awarded on death.
     */
    public final short[] levelStats;
    final int baseSize;
    private boolean pending;
    /**
     * Chosen at random from six fixed strings the first time paint publishes the target bar, then
     * kept for the life of the unit.
     */
    public String label;
    public short[] effects;
    /**
     * Frames left to publish this unit's hp and name to the shared target bar. States 12 to 14, 17
     * and 21 to 23 set it to 30; paint counts it down, clears the bar at 0, and stops at -1.
     */
    public int textTimer;
    public boolean showingText;
    /**
     * Patrol loops completed so far, compared with stats[36] at the end of each pass of the route.
     */
    int loopCount;
    /**
     * Vertical hop: while jumping, each tick adds velocityY to y and gravity to velocityY, until y
     * comes back to groundY.
     */
    public boolean jumping;
    public short velocityY;
    public short gravity;
    public short groundY;
    /**
     * Stun status: forces state 0 whenever the animation is idle, drains hp on the shared timer,
     * and shows stunSprite 40 above the unit.
     */
    private boolean knockedBack;
    /**
     * Hurt status shown with hurtSprite, draining hp on the shared timer.
     */
    private boolean shaking;
    /**
     * Clamped to 0..maxHp by changeHp; takeHit lowers stats[2] by the same amount, and paint reads
     * stats[2] to show the death sprite.
     */
    public int hp;
    public int maxHp;
    /**
     * Sector fixed during the first ticks of a dash so the dash keeps one direction; -1 until a
     * dash has aimed.
     */
    int lastSector;

    /**
     * Prepares the three status sprites from effect 66 and sets every AI timer to -1 so no
     * behaviour counts as running; stats, hp and the level values are only filled by init.
     */
    public CombatUnit()
    {
        this.stunSprite = new AnimPlayer(Game.effectSheet, (short)66, 0);
        this.hurtSprite = new AnimPlayer(Game.effectSheet, (short)66, 0);
        this.shieldSprite = new AnimPlayer(Game.effectSheet, (short)66, 0);
        this.retreatTicks = -1;
        this.chaseTicks = -1;
        this.dashTicks = -1;
        this.cooldownSpecial = -1;
        this.attackTicks = -1;
        this.cooldownTrap = -1;
        this.restTicks = -1;
        this.wasBlocked = false;
        this.dead = false;
        this.savedFrame = 0;
        this.levelStats = new short[12];
        this.baseSize = 50;
        this.pending = false;
        this.label = null;
        this.effects = new short[2];
        this.textTimer = 0;
        this.showingText = false;
        this.lastSector = -1;
    }

    /**
     * Buckets the angle from this unit to the target point into one of eight sectors, each band 32
     * units wide, with angles at or below 16 and above 240 giving 1. Example: an angle of 100
     * falls in (80, 112] and gives 6. Through moveMode, runState turns each sector into the facing
     * with the same number.
     */
    private short sectorOf(final int targetX, final int targetY) {
        final int angle = GameUtil.angleOf(targetX - this.attrs[8], targetY - this.attrs[9]);
        return (short)((16 < angle && angle <= 48) ? 7 : ((48 < angle && angle <= 80) ? 3 : ((80 < angle && angle <= 112) ? 6 : ((112 < angle && angle <= 144) ? 0 : ((144 < angle && angle <= 176) ? 4 : ((176 < angle && angle <= 208) ? 2 : ((208 < angle && angle <= 240) ? 5 : 1)))))));
    }

    /**
     * Starts a hop using the current frame's width as the vertical speed and its height as the
     * per-tick gravity. Only the first call of a hop records groundY and sets attrs[4] to 100;
     * repeated calls in mid-air refresh the speed but keep the landing height, so the unit lands
     * where the hop began.
     */
    private void initJumpImpulse() {
        this.velocityY = (short) getFrameWidth();
        this.gravity = (short) getFrameHeight();
        if (!this.jumping) {
            this.jumping = true;
            this.attrs[4] = 100;
            this.groundY = this.attrs[9];
        }
    }

    /**
     * Resolves one attack frame against the hero and then against every actor in targetIds.
     * Nothing happens unless the current frame is valid and updateCommand returns true.
     */
    private void tryAttack() {
        if (!this.isFrameValid() || !this.updateCommand()) {
            return;
        }
        // Cleared first so the flag reflects only an overlap found on this frame.
        this.attacking = false;
        if (Game.hero != null && Game.hero.isAlive() && this.isNear(Game.hero)) {
            final short[] hitBox = this.getHitBox();
            final short[] targetBox = Game.hero.findHitBox();
            if (GameUtil.rectsOverlap(hitBox, targetBox)) {
                if (Game.hero.isValidTarget(this)) {
                    // Hit chance is the unit's rating minus the hero's stats[41]; 80 against 30
                    // gives a 50 roll, and a negative gap always misses. A miss spawns float text
                    // 15 and returns before the other targets are checked and without setting
                    // attacking.
                    final int gap = this.levelStats[7] - Game.hero.stats[41];
                    if (gap < 0 || !GameUtil.rollPercent(gap)) {
                        Game.floatTexts.addElement(new FloatText(15, -1, Game.hero.attrs[8], Game.hero.attrs[9]));
                        return;
                    }
                    // Turns the hero toward this unit and sets its mirror flag opposite to this
                    // unit's attrs[16].
                    Game.hero.facing = greaterAsShort(Game.hero.attrs[8], this.attrs[8]);
                    Game.hero.dirFlag = (short)((this.attrs[16] == 0) ? 1 : 0);
                    // Slot 8 is read once here, so every check below sees the effect that was
                    // there before this hit.
                    final VisualEffect hudEffect = VisualEffect.hudEffects[8];
                    int effectType;
                    // With chance stats[51] an extra hit effect plays, picked by stats[43];
                    // without it effectType stays 2. Type 6 from case 2 later knocks the hero
                    // down, while type 5 from case 3 only changes where the effect sits.
                    if (this.stats[51] != 0 && GameUtil.rollPercent(this.stats[51])) {
                        // Hero position in screen coordinates, used to place the effect.
                        int x = Game.hero.attrs[8] - Game.cameraX;
                        int y = Game.hero.attrs[9] - Game.cameraY;
                        switch (this.stats[43]) {
                            case 0: {
                                // Each effect is placed only when the slot is empty or finished,
                                // so a new one never replaces one still playing.
                                if (hudEffect == null || hudEffect.isFinished()) {
                                    VisualEffect.setHudSlot((byte)8, Game.effectSheet, (short)43, x, y, Game.hero, (byte)15);
                                }
                                effectType = 2;
                                break;
                            }
                            case 1: {
                                if (hudEffect == null || hudEffect.isFinished()) {
                                    VisualEffect.setHudSlot((byte)8, Game.effectSheet, (short)44, x, y, Game.hero, (byte)15);
                                }
                                effectType = 2;
                                break;
                            }
                            case 2: {
                                // Case 2 moves the effect 5 lower; case 3 raises it 70 above the
                                // hero.
                                y += 5;
                                if (hudEffect == null || hudEffect.isFinished()) {
                                    VisualEffect.setHudEffect(Game.effectSheet, (short)45, x, y, (byte)4, (byte)6);
                                }
                                effectType = 6;
                                break;
                            }
                            case 3: {
                                y -= 70;
                                effectType = 5;
                                if (hudEffect == null || hudEffect.isFinished()) {
                                    VisualEffect.setHudEffect(Game.effectSheet, (short)48, x, y, (byte)10, (byte)5);
                                }
                                break;
                            }
                            default: {
                                effectType = 2;
                                break;
                            }
                        }
                    }
                    else {
                        effectType = 2;
                    }
                    // When the slot was free and at most two ticks of this frame remain, the hero
                    // is put into state 14, 15 or 16, that is the time left plus 14.
                    if ((hudEffect == null || hudEffect.isFinished()) && this.getFrameTimeLeft() <= 2) {
                        Game.hero.setState((short)(this.getFrameTimeLeft() + 14));
                    }
                    // Damage dealt is stats[6], the level-curve value copied in init.
                    Game.hero.takeHit(this, this.stats[6]);
                    if (effectType == 6) {
                        Game.hero.knockDown();
                    }
                }
                // A frame flag above 1 shakes the screen; this shake and the attacking flag apply
                // on any overlap, even when the hero was not a valid target.
                if (Game.animations[this.attrs[6]].getFrameFlags(this.attrs[7], this.animStateArr[0]) > 1) {
                    Game.shake(1, 400);
                }
                this.attacking = true;
            }
        }
        // Secondary targets each get takeHit with zero damage when near, alive and overlapping;
        // this loop also runs when the hero is absent or out of reach.
        for (int j = 0; j < Game.targetCount; ++j) {
            final Actor other = Game.actors[Game.targetIds[j]];
            if (other != null && this.isNear(other) && other.isAlive()) {
                final short[] hitBox = this.getHitBox();
                final short[] targetBox = other.findHitBox();
                if (GameUtil.rectsOverlap(hitBox, targetBox)) {
                    other.takeHit(this, 0);
                }
            }
        }
    }

    /**
     * Syncs the animation frame to the state: state 100 shows frame 1, states inside stateFrames
     * show their mapped frame, and any other state keeps the current frame. setState calls it
     * after every change.
     */
    @Override
    public final void update() {
        if (this.attrs[3] == 100) {
            super.setFrame((short)1);
        }
        else if (this.attrs[3] < CombatUnit.stateFrames.length) {
            super.setFrame(CombatUnit.stateFrames[this.attrs[3]][0]);
        }
    }

    /**
     * Applies a signed hp change, clamps it to 0..maxHp, shows it as a floating number, and starts
     * the death sequence at 0.
     */
    @Override
    public final void changeHp(final int delta) {
        this.hp += delta;
        if (this.hp < 0) {
            this.hp = 0;
        }
        else if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        // Total damage counts the full requested amount, not the clamped one: hp 20 hit with -50
        // adds 50.
        if (delta < 0) {
            UiController.totalDamage += -delta;
        }
        String.valueOf(Math.abs(delta));
        // Turns the floating number toward the hero, so Game.hero must exist whenever hp changes.
        this.dirFlag = this.rightwardFlag(this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]));
        // The signed delta appears 72 above the unit's feet, in screen space.
        TextEffect.add(new StringBuilder(String.valueOf(delta)).toString(), 6, this.attrs[8] - Game.cameraX, this.attrs[9] - 72 - Game.cameraY, this.dirFlag, this);
        // At 0 hp, state 16 makes runState call onCharge each tick, the hop plays, and flag 16384
        // makes later takeHit calls only re-enter state 16.
        if (this.hp <= 0) {
            this.setState((short)16);
            this.initJumpImpulse();
            this.setFlag(16384);
        }
    }

    /**
     * Draws the body and its overlays; x and y place the body, while the status sprites use world
     * position minus the camera.
     */
    @Override
    public final void paint(final Graphics g, final int x, final int y) {
        final LevelData anim = this.getAnimation();
        if (anim != null) {
            // The last argument asks for mirroring when attrs[16] is 0.
            anim.drawParts(g, this.attrs[7], this.animStateArr[0], x, y, this.attrs[16] == 0);
            // Flag 8192 is set once onCharge completes the death, after which the unit no longer
            // feeds the target bar or draws its effect.
            if (!this.hasFlag(8192)) {
                short spriteId = 0;
                // A textTimer above 0 publishes hp, max hp and name to the shared target bar each
                // frame; exactly 0 clears the bar once; the decrement then leaves -1, and nothing
                // more happens until a state sets the timer again.
                if (this.textTimer >= 0) {
                    if (this.textTimer == 0) {
                        Game.targetHp = 0;
                        Game.targetMaxHp = 0;
                        Game.targetName = "";
                    }
                    else {
                        Game.targetHp = this.hp;
                        Game.targetMaxHp = this.maxHp;
                        spriteId = this.attrs[6];
                        // The label is chosen only once per unit and then kept.
                        if (this.label == null) {
                            switch (GameUtil.randomRange(0, 5)) {
                                case 0: {
                                    this.label = "\u7532";
                                    break;
                                }
                                case 1: {
                                    this.label = "\u4e59";
                                    break;
                                }
                                case 2: {
                                    this.label = "\u4e19";
                                    break;
                                }
                                case 3: {
                                    this.label = "\u4e01";
                                    break;
                                }
                                case 4: {
                                    this.label = "\u620a";
                                    break;
                                }
                                case 5: {
                                    this.label = "\u620c";
                                    break;
                                }
                            }
                        }
                        String name = "";
                        // Only sprite ids 15 to 23 have names; any other id publishes an empty
                        // name.
                        if (spriteId >= 15 && spriteId <= 23) {
                            if (spriteId < 20) {
                                name = CombatUnit.unitNames[spriteId - 15];
                            }
                            else {
                                name = CombatUnit.unitNames[spriteId - 15];
                            }
                        }
                        Game.targetName = name;
                        Enemy.showTargetBar = true;
                    }
                    --this.textTimer;
                }
                // Status effects are drawn 50 above the given position.
                this.drawEffect(g, x, y - 50);
            }
            if (this.stats[49] == 1) {
                this.hasFlag(8192);
            }
            if (this.knockedBack && !this.hasFlag(8192)) {
                this.stunSprite.render(g, this.attrs[8] - Game.cameraX, this.attrs[9] - 40 - Game.cameraY);
            }
            if (this.shaking) {
                this.hurtSprite.render(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }
            if (this.burning) {
                this.shieldSprite.render(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }
            // The death sprite appears once stats[2], lowered in takeHit, is at or below 0.
            if (this.stats[2] <= 0 && this.deathSprite != null) {
                this.deathSprite.render(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }
            // overlaySprite exists only when stats[49] is 1, because init creates it under the
            // same test.
            if (this.stats[49] == 1) {
                this.overlaySprite.render(g, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 16);
            }
        }
    }

    /**
     * Central state change: records the old state, resets waitCount, saves and syncs the
     * direction, applies entry effects, then refreshes frame and speed.
     */
    @Override
    public final void setState(short state) {
        // While Walker2.loaded is set, any request for states 1 to 9 becomes state 0, so walking
        // and attack states cannot start.
        while (Walker2.loaded && (state == 2 || state == 2 || state == 1 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9)) {
            state = 0;
        }
        this.oldState = this.attrs[3];
        this.attrs[3] = state;
        this.waitCount = 0;
        this.saveDirection();
        this.syncFacing();
        // Leaving state 0 clears attackVariant; when state 0 itself requests 3 plus attackVariant,
        // the target state is computed before this reset.
        switch (this.oldState) {
            case 0: {
                this.attackVariant = 0;
                break;
            }
        }
        switch (this.attrs[3]) {
            case 16: {
                // Entering state 16 advances quest counters. Game.questCounters holds groups of
                // four strings: [i+1] target id, [i+2] goal, [i+3] current count. Each group whose
                // id equals stats[44] gains one unless it already equals the goal; id 7, goal 5,
                // count 3 becomes 4.
                if (Game.questCounters != null) {
                    for (int i = 0; i < Game.questCounters.size(); i += 4) {
                        final short targetId = Short.parseShort((String)Game.questCounters.elementAt(i + 1));
                        if (this.stats[44] == targetId) {
                            int count = Short.parseShort((String)Game.questCounters.elementAt(i + 3));
                            if (count != Short.parseShort((String)Game.questCounters.elementAt(i + 2))) {
                                Game.questCounters.setElementAt(new StringBuilder(String.valueOf(++count)).toString(), i + 3);
                            }
                        }
                    }
                    break;
                }
                break;
            }
        }
        // stats[1] is the speed later passed to move, refreshed for the new state.
        this.update();
        this.stats[1] = (short)this.getActionSpeed();
    }

    /**
     * Applies an incoming hit. Every call first starts a hop, even when the unit is already dying.
     */
    @Override
    public final boolean takeHit(final Actor attacker, final int damage) {
        this.initJumpImpulse();
        // Units flagged 8192 or 16384 are pushed back into state 16 and return false without
        // losing hp.
        if (this.hasFlag(8192) || this.hasFlag(16384)) {
            this.setState((short)16);
            this.initJumpImpulse();
            return false;
        }
        // A hit ends a patrol: stats[37] becomes 1, so runState uses the combat AI from then on.
        if (this.stats[37] == 0) {
            this.stats[37] = 1;
        }
        // Damage left after the reduction in stats[7]. At or below zero the hit still removes 1 hp
        // and leaves stats[2] unchanged; 30 against 12 removes 18 from both stats[2] and hp.
        final int loss = damage - this.stats[7];
        // Hero.maxDamage tracks the largest raw damage seen, before any reduction.
        if (Math.abs(damage) > Hero.maxDamage) {
            Hero.maxDamage = Math.abs(damage);
        }
        if (loss <= 0) {
            this.changeHp(-1);
        }
        else {
            this.stats[2] -= loss;
            this.changeHp(-loss);
        }
        Hero.enemyHit = true;
        // Each hit drains stats[15] by the attacker's stats[6]; if the unit went more than five AI
        // ticks unhit, stats[15] is first refilled from stats[14].
        if (this.idleCount > 5) {
            this.stats[15] = this.stats[14];
        }
        this.idleCount = 0;
        this.stats[15] -= attacker.stats[6];
        return true;
    }

    /**
     * Runs every tick of state 16, in two phases. The first call awards experience and starts the
     * death sprite; later calls wait until the unit is idle and the sprite has finished, then drop
     * loot and record the kill. move runs on every call, so the death motion keeps going.
     */
    @Override
    public final void onCharge() {
        int i = 0;
        if (!this.deathStarted) {
            this.knockedBack = false;
            final int stat = this.levelStats[11];
            int value = stat;
            // Experience doubles when the unit's level stats[45] exceeds the hero's stats[0] by
            // more than 6: hero 3 against unit 10 gives 9 < 10, so double.
            if (Game.hero.stats[0] + 6 < this.stats[45]) {
                value = stat + stat;
            }
            Game.hero.addExperience(value);
            ++Game.hero.fightKills;
            this.deathSprite.restart(Game.effectSheet);
            this.waitCount = 2;
            this.deathStarted = true;
        }
        else if (this.isIdle() && this.deathSprite.isFinished()) {
            Hero.enemyDied = true;
            Game.targetHp = 0;
            Game.targetMaxHp = 0;
            Game.targetName = "";
            // Item drop with chance stats[40]; stats[39] picks the item row in
            // DataTables.toolValues and is stored in the drop's stats[15].
            if (GameUtil.rollPercent(this.stats[40])) {
                final Actor template = Game.getObject(Chaser2.itemTemplateId);
                if (template instanceof Chaser2) {
                    final Chaser2 drop = (Chaser2)Game.acquire(template, false);
                    // An empty pool returns here; an item index beyond toolValues hands the
                    // instance to its own onCharge and returns. In both cases the coin drop and
                    // the kill bookkeeping below are skipped on this call.
                    if (drop == null) {
                        return;
                    }
                    // Drops are placed 3 below groundY, the height the unit stood at before its
                    // hop, not its current airborne y.
                    drop.setPos((short)(this.attrs[8] + 0), (short)(this.groundY + 3));
                    if (this.stats[39] >= DataTables.toolValues.length) {
                        drop.onCharge();
                        return;
                    }
                    drop.attrs[7] = DataTables.toolValues[this.stats[39]][0];
                    drop.stats[14] = 0;
                    drop.stats[15] = this.stats[39];
                    Monster2.chasers.addElement(drop);
                }
                else {
                    System.out.println(">>ERROR: XDestructible \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                }
            }
            // When stats[46] is nonzero and the stats[48] roll passes, stats[46] coins spawn at
            // the same spot; a missing pool instance skips only that coin.
            if (this.stats[46] != 0 && GameUtil.rollPercent(this.stats[48])) {
                for (int b = 0; b < this.stats[46] + 0; ++b) {
                    final Actor template = Game.getObject(Chaser2.coinTemplateId);
                    if (template instanceof Missile) {
                        final Missile missile = (Missile)Game.acquire(template, false);
                        if (missile == null) {
                            continue;
                        }
                        missile.setPos(this.attrs[8], (short)(this.groundY + 3));
                        Monster2.chasers.addElement(missile);
                    }
                    else {
                        System.out.println(">>ERROR: XDestructible \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                    }
                }
            }
            Hero.enemyAlert = false;
            ++UiController.killCount;
            Game.enemyKilled = true;
            Game.refreshHud = true;
            // Flag 8192 stops the target bar feed and turns further hits into a plain return;
            // clearing flags 16 and 8 makes isAlive false unless the unit is burning.
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
            this.timer = 0;
            // Every CombatUnit and FollowerUnit in the unit list from unitStart (or 0 when
            // negative) up to unitCount also gets flag 8192.
            if (Game.unitStart >= 0) {
                i = Game.unitStart;
            }
            while (i < Game.unitCount) {
                final Actor unit = Game.actors[Game.unitIds[i]];
                if (unit != null) {
                    if (unit instanceof CombatUnit) {
                        unit.setFlag(8192);
                    }
                    if (unit instanceof FollowerUnit) {
                        unit.setFlag(8192);
                    }
                }
                ++i;
            }
        }
        this.move(this.attrs[15], this.getActionSpeed(), this.stats[1]);
    }

    /**
     * Builds the runtime stats from the spawn attributes; must run before runState, paint or
     * takeHit, which all read stats.
     */
    @Override
    public final void init() {
        // Each cleared wave raises the level (attrs[46]), the drop chance (attrs[48]), attrs[50]
        // and the extra-effect chance (attrs[52]) by one before they are copied; level 5 after 3
        // waves becomes 8.
        this.attrs[46] += Stage.wavesCleared;
        this.attrs[48] += Stage.wavesCleared;
        this.attrs[50] += Stage.wavesCleared;
        this.attrs[52] += Stage.wavesCleared;
        this.stats = new int[54];
        this.facing = this.attrs[15];
        this.dirFlag = this.attrs[16];
        // The chase test box is fixed at 800 by 480 around the unit. The other boxes come from
        // attrs: retreat stats[18]/[19], attack [20]/[21], special [22]/[23], dash [24]/[25], trap
        // [26]/[27], with chances in [31], [32], [29], [30] and [33], and the chase chance in
        // [28].
        this.stats[16] = 800;
        this.stats[17] = 480;
        this.stats[18] = this.attrs[27];
        this.stats[19] = this.attrs[28];
        this.stats[20] = this.attrs[29];
        this.stats[21] = this.attrs[30];
        this.stats[22] = this.attrs[31];
        this.stats[23] = this.attrs[32];
        this.stats[24] = this.attrs[33];
        this.stats[25] = this.attrs[34];
        this.stats[26] = this.attrs[35];
        this.stats[27] = this.attrs[36];
        this.stats[28] = this.attrs[37];
        this.stats[31] = this.attrs[40];
        this.stats[32] = this.attrs[41];
        this.stats[29] = this.attrs[38];
        this.stats[30] = this.attrs[39];
        this.stats[13] = this.attrs[23];
        this.stats[33] = this.attrs[42];
        this.stats[34] = this.attrs[43];
        this.stats[38] = this.attrs[44];
        this.stats[39] = this.attrs[47];
        this.stats[40] = this.attrs[48];
        this.stats[41] = this.attrs[49];
        this.stats[42] = this.attrs[50];
        this.stats[43] = this.attrs[51];
        this.stats[51] = this.attrs[52];
        this.stats[44] = this.attrs[45];
        this.stats[45] = this.attrs[46];
        this.stats[46] = this.attrs[55];
        this.stats[48] = this.attrs[56];
        this.stats[49] = this.attrs[53];
        this.stats[50] = this.attrs[54];
        // All AI timers go back to idle so a reused instance starts without a running behaviour.
        this.dashTicks = (this.retreatTicks = (this.chaseTicks = -1));
        this.attackTicks = (this.cooldownSpecial = (this.cooldownTrap = (this.restTicks = -1)));
        final int level = this.stats[45];
        // Each of the twelve level values is a cubic in level L: cubic*L^3/100 + square*L^2/100 +
        // linear*L/100 + constant/100, each term truncated on its own. L = 10 with 1, 20, 300,
        // 5000 gives 10 + 20 + 30 + 50 = 110.
        for (int i = 0; i < 12; ++i) {
            final short cubic = DataTables.curves[this.stats[44]][i][0];
            final short square = DataTables.curves[this.stats[44]][i][1];
            final short linear = DataTables.curves[this.stats[44]][i][2];
            final short constant = DataTables.curves[this.stats[44]][i][3];
            final int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + linear * level / 100 + constant / 100;
            // maxHp keeps the full int, while levelStats stores a short, so the two differ only
            // above 32767.
            if (i == 1) {
                this.maxHp = value;
            }
            this.levelStats[i] = (short)value;
        }
        // stats[2] and stats[3] start at the hp value and stats[4] and stats[5] at levelStats[3];
        // then come damage, reduction and levelStats[6].
        this.stats[2] = (this.stats[3] = this.levelStats[1]);
        this.hp = this.maxHp;
        this.stats[4] = (this.stats[5] = this.levelStats[3]);
        this.stats[6] = this.levelStats[4];
        this.stats[7] = this.levelStats[5];
        this.stats[8] = this.levelStats[6];
        // Effect 51 plays on death; it is created here so onCharge can restart it.
        this.deathSprite = new AnimPlayer(Game.effectSheet, (short)51, 0);
        if (this.stats[49] == 1) {
            this.overlaySprite = new AnimPlayer(Game.effectSheet, (short)52, -1);
        }
        // Units spawned with flag 1024 stay frozen on their spawn frame; runState only restores
        // that frame.
        if (this.hasFlag(1024)) {
            this.dead = true;
            this.savedFrame = this.attrs[7];
        }
        if (!this.dead) {
            // attrs[21] selects a patrol route; -1 means none, so the unit enters the combat AI at
            // once in state stats[38].
            if (this.attrs[21] != -1) {
                this.patrolPath = new short[DataTables.patrolRoutes[this.attrs[21]].length][5];
                for (int i = 0; i < this.patrolPath.length; ++i) {
                    for (int j = 0; j < this.patrolPath[0].length; ++j) {
                        this.patrolPath[i][0] = DataTables.patrolRoutes[this.attrs[21]][i][0];
                        this.patrolPath[i][1] = DataTables.patrolRoutes[this.attrs[21]][i][1];
                        // Each row starts with no repeats done and at step pair 1.
                        this.patrolPath[i][2] = 0;
                        this.patrolPath[i][3] = 1;
                        this.patrolPath[i][4] = DataTables.patrolRoutes[this.attrs[21]][i][2];
                    }
                }
                // The patrol starts on row 0, since stats[35] is 0 in the new stats array, and
                // shows that row's frame.
                this.setFrame(this.patrolPath[0][4]);
                this.stats[37] = 0;
            }
            else {
                this.stats[37] = 1;
                this.setState((short)this.stats[38]);
            }
        }
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    /**
     * Not alive when hp is below 0 or the state is 16. Unless the unit is burning, it also counts
     * as not alive when it lacks flag 16 or 8, carries flag 8192, is in state 15, or is in state
     * 12 with at least 8 ticks left: with 20 total and 10 elapsed it is not alive, while with 13
     * elapsed it is.
     */
    @Override
    public final boolean isAlive() {
        boolean alive = true;
        if ((this.stats != null && this.hp < 0) || this.attrs[3] == 16) {
            alive = false;
        }
        else if ((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || (this.attrs[3] == 12 && this.getTotalTicks() - this.getElapsedTicks() >= 8) || this.attrs[3] == 15 || this.attrs[3] == 16) && !this.burning) {
            alive = false;
        }
        return alive;
    }

    /**
     * Per-tick logic: statuses and hop physics first, then either a patrol step or the combat AI
     * with the state machine. Every path returns false.
     */
    @Override
    public final boolean runState() {
        if (this.dead) {
            if (this.isIdle()) {
                this.setFrame(this.savedFrame);
            }
        }
        else {
            // Knocked back: counts the shared timer down, ends at 0 or once flag 8192 is set,
            // forces state 0 whenever the animation is idle, and drains hp whenever the timer is a
            // multiple of half Game.frameDelay; with frameDelay 10 that is every 5 ticks.
            if (this.knockedBack) {
                --this.timer;
                if (this.timer <= 0 || this.hasFlag(8192)) {
                    this.knockedBack = false;
                }
                else {
                    if (this.isIdle()) {
                        this.setState((short)0);
                    }
                    if (this.timer % (Game.frameDelay >> 1) == 0L) {
                        this.changeHp(-this.drainAmount);
                    }
                }
            }
            // Shaking uses the same timer and drain rule, and records in ready whether hurtSprite
            // has finished.
            if (this.shaking) {
                --this.timer;
                this.ready = (this.hurtSprite == null || this.hurtSprite.isFinished());
                if (this.timer <= 0) {
                    this.shaking = false;
                }
                if (this.timer % (Game.frameDelay >> 1) == 0L) {
                    this.changeHp(-this.drainAmount);
                }
            }
            // Burning counts only while on the ground, takes 2 off the timer per tick, and holds
            // flag 4096 until it ends.
            if (this.burning && this.attrs[9] == this.groundY) {
                this.setFlag(4096);
                this.timer -= 2;
                if (this.timer <= 0) {
                    this.clearFlag(4096);
                    this.burning = false;
                }
                if (this.timer % (Game.frameDelay >> 1) == 0L) {
                    this.changeHp(-this.drainAmount);
                }
            }
            // In the air, y moves by velocityY and velocityY grows by gravity; reaching or passing
            // groundY lands the unit exactly there and resets attrs[4].
            if (this.jumping) {
                this.attrs[9] += this.velocityY;
                this.velocityY += this.gravity;
                if (this.attrs[9] >= this.groundY) {
                    this.attrs[9] = this.groundY;
                    this.attrs[4] = 0;
                    this.jumping = false;
                }
            }
            else {
                // On the ground, groundY follows y, so the next hop and any drops use the current
                // height.
                this.groundY = this.attrs[9];
            }
            // holdEnemies forces state 0 except in states 12 to 16.
            if (this.holdEnemies && this.attrs[3] != 16 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14 && this.attrs[3] != 15 && this.attrs[3] != 16) {
                this.setState((short)0);
            }
            // stats[37] of 0 means patrol mode: the unit follows its scripted steps and skips the
            // combat AI entirely.
            if (this.stats[37] == 0) {
                if (this.stats[37] == 1) {
                    return false;
                }
                final short[][] steps = DataTables.patrolSteps;
                // Step tables are flat dx, dy pairs; patrolPath[row][3] is the pair index, so pair
                // n sits at 2n and 2n+1. Pair 0 is never used, because rows always restart at 1.
                final int x = this.attrs[8] + steps[this.patrolPath[this.stats[35]][0]][this.patrolPath[this.stats[35]][3] << 1];
                final int y = steps[this.patrolPath[this.stats[35]][0]][(this.patrolPath[this.stats[35]][3] << 1) + 1] + this.attrs[9];
                int clampedX = x;
                int clampedY = y;
                // A target at or beyond a map edge is pulled to half a tile inside that edge.
                if (x <= 0) {
                    clampedX = Game.map.getTileWidth() >> 1;
                }
                else if (x >= Game.map.getScaledWidth()) {
                    clampedX = Game.map.getScaledWidth() - (Game.map.getTileWidth() >> 1);
                }
                if (y <= 0) {
                    clampedY = Game.map.getTileHeight() >> 1;
                }
                else if (y >= Game.map.getScaledHeight()) {
                    clampedY = Game.map.getScaledHeight() - (Game.map.getTileHeight() >> 1);
                }
                this.setPos((short)clampedX, (short)clampedY);
                // Steps through the table, repeats the table [1] times, then moves to the next row
                // and shows that row's frame.
                ++this.patrolPath[this.stats[35]][3];
                if (this.patrolPath[this.stats[35]][3] < steps[this.patrolPath[this.stats[35]][0]].length / 2) {
                    return false;
                }
                ++this.patrolPath[this.stats[35]][2];
                if (this.patrolPath[this.stats[35]][2] < this.patrolPath[this.stats[35]][1]) {
                    this.patrolPath[this.stats[35]][3] = 1;
                    return false;
                }
                ++this.stats[35];
                if (this.stats[35] < this.patrolPath.length) {
                    this.patrolPath[this.stats[35]][2] = 0;
                    this.setFrame(this.patrolPath[this.stats[35]][4]);
                    return false;
                }
                // At the end of the route, stats[36] of -1 loops forever; otherwise the route runs
                // stats[36] times in all. With 3, the ends at loopCount 0 and 1 restart it, and
                // the third end hands over to the AI in state stats[38].
                if (this.stats[36] == -1) {
                    this.stats[35] = 0;
                    for (int i = 0; i < this.patrolPath.length; ++i) {
                        for (int j = 0; j < this.patrolPath[0].length; ++j) {
                            this.patrolPath[i][2] = 0;
                            this.patrolPath[i][3] = 1;
                        }
                    }
                    return false;
                }
                if (this.stats[36] > this.loopCount + 1) {
                    this.stats[35] = 0;
                    for (int i = 0; i < this.patrolPath.length; ++i) {
                        for (int j = 0; j < this.patrolPath[0].length; ++j) {
                            this.patrolPath[i][2] = 0;
                            this.patrolPath[i][3] = 1;
                        }
                    }
                    ++this.loopCount;
                    return false;
                }
                this.stats[37] = 1;
                this.setState((short)this.stats[38]);
                return false;
            }
            else {
                // interact returning true uses up this tick.
                if (this.interact()) {
                    return false;
                }
                ++this.waitCount;
                ++this.idleCount;
                this.moveMode = 0;
                // The hero's hurt box is 10 wide and 20 tall above the hero's feet, and each
                // behaviour box is tested against it.
                final short[] heroRect = { (short)(Game.hero.attrs[8] - 5), (short)(Game.hero.attrs[9] - 20), (short)(Game.hero.attrs[8] + 5), Game.hero.attrs[9] };
                // The visible area widened by 10 on each side; outside it, the unit only moves
                // back toward the hero.
                final short[] playerActRect = { (short)(Game.viewRect[0] - 10), Game.viewRect[1], (short)(Game.viewRect[2] + 10), Game.viewRect[3] };
                final int dx = this.attrs[8] - Game.hero.attrs[8];
                final int dy = this.attrs[9] - Game.hero.attrs[9];
                final int dist = GameUtil.isqrt(Math.abs(dx * dx + dy * dy));
                Math.abs(this.attrs[8] - Game.hero.attrs[8]);
                final int distY = Math.abs(this.attrs[9] - Game.hero.attrs[9]);
                // Off screen, every other timer is reset and the chase timer runs. Then 80% of the
                // time the unit takes modes 9 to 16 by sector, or mode 2 when a wall is within 16
                // to either side; otherwise 80% of the rest it takes modes 1 to 8; otherwise mode
                // 18, unless a 50% roll passes while wasBlocked is set.
                if (!GameUtil.containsPoint(this.attrs[8], this.attrs[9], playerActRect)) {
                    this.retreatTicks = (this.dashTicks = (this.cooldownSpecial = (this.attackTicks = (this.cooldownTrap = (this.restTicks = -1)))));
                    if (this.chaseTicks < 0) {
                        this.chaseTicks = 15;
                    }
                    else if (this.chaseTicks >= 0) {
                        --this.chaseTicks;
                    }
                    final short sector = this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]);
                    // Both mode sets map a sector to the mode whose facing below equals that
                    // sector: sector 0 gives 11 or 3, both facing 0; sector 2 gives 9 or 1, both
                    // facing 2.
                    if (GameUtil.rollChance(80, 100)) {
                        if (Game.map.isBlocked(this.attrs[8] + 16, this.attrs[9]) || Game.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
                            this.moveMode = 2;
                        }
                        else switch (sector) {
                            case 0: {
                                this.moveMode = 11;
                                break;
                            }
                            case 1: {
                                this.moveMode = 12;
                                break;
                            }
                            case 2: {
                                this.moveMode = 9;
                                break;
                            }
                            case 3: {
                                this.moveMode = 10;
                                break;
                            }
                            case 4: {
                                this.moveMode = 13;
                                break;
                            }
                            case 5: {
                                this.moveMode = 14;
                                break;
                            }
                            case 6: {
                                this.moveMode = 15;
                                break;
                            }
                            case 7: {
                                this.moveMode = 16;
                                break;
                            }
                        }
                    }
                    else if (GameUtil.rollChance(80, 100)) {
                        switch (sector) {
                            case 0: {
                                this.moveMode = 3;
                                break;
                            }
                            case 1: {
                                this.moveMode = 4;
                                break;
                            }
                            case 2: {
                                this.moveMode = 1;
                                break;
                            }
                            case 3: {
                                this.moveMode = 2;
                                break;
                            }
                            case 4: {
                                this.moveMode = 5;
                                break;
                            }
                            case 5: {
                                this.moveMode = 6;
                                break;
                            }
                            case 6: {
                                this.moveMode = 7;
                                break;
                            }
                            case 7: {
                                this.moveMode = 8;
                                break;
                            }
                        }
                    }
                    else if (!GameUtil.rollPercent(50) || !this.wasBlocked) {
                        this.moveMode = 18;
                    }
                }
                else if ((this.chaseTicks >= 0 && this.retreatTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[16] / 2), (short)(this.attrs[9] - this.stats[17] / 2), (short)(this.attrs[8] + this.stats[16] / 2), (short)(this.attrs[9] + this.stats[17] / 2) }) && GameUtil.rollPercent(this.stats[28]) && this.retreatTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0)) {
                    // Each behaviour branch is entered either while its own timer runs with every
                    // other timer at -1, or when the hero box meets its box and its chance roll
                    // passes with all timers idle; restTicks counts too, so a rest blocks them
                    // all. Chase: within 48 and 4 vertically it becomes a one-tick attack with a
                    // random variant, otherwise a 15-tick move toward the hero's sector.
                    if (dist <= 48 && distY <= 4) {
                        this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.cooldownSpecial = (this.restTicks = (this.cooldownTrap = -1)))));
                        if (this.attackTicks < 0) {
                            this.attackTicks = 1;
                        }
                        else if (this.attackTicks >= 0) {
                            --this.attackTicks;
                        }
                        if (!GameUtil.rollPercent(50) || !this.wasBlocked) {
                            this.moveMode = 18;
                            this.attackVariant = GameUtil.randomUpTo(3);
                        }
                    }
                    else {
                        this.retreatTicks = (this.dashTicks = (this.cooldownSpecial = (this.attackTicks = (this.cooldownTrap = (this.restTicks = -1)))));
                        if (this.chaseTicks < 0) {
                            this.chaseTicks = 15;
                        }
                        else if (this.chaseTicks >= 0) {
                            --this.chaseTicks;
                        }
                        switch (this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9])) {
                            case 0: {
                                this.moveMode = 3;
                                break;
                            }
                            case 1: {
                                this.moveMode = 4;
                                break;
                            }
                            case 2: {
                                this.moveMode = 1;
                                break;
                            }
                            case 3: {
                                this.moveMode = 2;
                                break;
                            }
                            case 4: {
                                this.moveMode = 5;
                                break;
                            }
                            case 5: {
                                this.moveMode = 6;
                                break;
                            }
                            case 6: {
                                this.moveMode = 7;
                                break;
                            }
                            case 7: {
                                this.moveMode = 8;
                                break;
                            }
                        }
                    }
                }
                else if ((this.retreatTicks >= 0 && this.chaseTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[18] / 2), (short)(this.attrs[9] - this.stats[19] / 2), (short)(this.attrs[8] + this.stats[18] / 2), (short)(this.attrs[9] + this.stats[19] / 2) }) && GameUtil.rollPercent(this.stats[31]) && this.chaseTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0)) {
                    // Retreat runs 15 ticks, moving along the hero's sector after mirrorIndex has
                    // been applied to it.
                    this.chaseTicks = (this.dashTicks = (this.cooldownSpecial = (this.attackTicks = (this.restTicks = (this.cooldownTrap = -1)))));
                    if (this.retreatTicks < 0) {
                        this.retreatTicks = 15;
                    }
                    else if (this.retreatTicks >= 0) {
                        --this.retreatTicks;
                    }
                    switch (this.mirrorIndex(this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]))) {
                        case 0: {
                            this.moveMode = 3;
                            break;
                        }
                        case 1: {
                            this.moveMode = 4;
                            break;
                        }
                        case 2: {
                            this.moveMode = 1;
                            break;
                        }
                        case 3: {
                            this.moveMode = 2;
                            break;
                        }
                        case 4: {
                            this.moveMode = 5;
                            break;
                        }
                        case 5: {
                            this.moveMode = 6;
                            break;
                        }
                        case 6: {
                            this.moveMode = 7;
                            break;
                        }
                        case 7: {
                            this.moveMode = 8;
                            break;
                        }
                    }
                }
                else if ((this.attackTicks >= 0 && this.retreatTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[20] / 2), (short)(this.attrs[9] - this.stats[21] / 2), (short)(this.attrs[8] + this.stats[20] / 2), (short)(this.attrs[9] + this.stats[21] / 2) }) && GameUtil.rollPercent(this.stats[32]) && this.retreatTicks < 0 && this.dashTicks < 0 && this.cooldownSpecial < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0)) {
                    // The attack branch raises Hero.enemyAlert. Within 16 and 4 vertically the
                    // unit is too close and starts a retreat timer without moving; otherwise it
                    // holds a 5-tick attack in mode 18.
                    Hero.enemyAlert = true;
                    if (dist <= 16 && distY <= 4) {
                        this.chaseTicks = (this.dashTicks = (this.cooldownSpecial = (this.attackTicks = (this.restTicks = (this.cooldownTrap = -1)))));
                        if (this.retreatTicks < 0) {
                            this.retreatTicks = 15;
                        }
                        else if (this.retreatTicks >= 0) {
                            --this.retreatTicks;
                        }
                    }
                    else {
                        this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.cooldownSpecial = (this.restTicks = (this.cooldownTrap = -1)))));
                        if (this.attackTicks < 0) {
                            this.attackTicks = 5;
                        }
                        else if (this.attackTicks >= 0) {
                            --this.attackTicks;
                        }
                        if (!GameUtil.rollPercent(50) || !this.wasBlocked) {
                            this.moveMode = 18;
                            this.attackVariant = GameUtil.randomUpTo(3);
                        }
                    }
                }
                else if ((this.cooldownSpecial >= 0 && this.retreatTicks < 0 && this.dashTicks < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[22] / 2), (short)(this.attrs[9] - this.stats[23] / 2), (short)(this.attrs[8] + this.stats[22] / 2), (short)(this.attrs[9] + this.stats[23] / 2) }) && GameUtil.rollPercent(this.stats[29]) && this.retreatTicks < 0 && this.dashTicks < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0)) {
                    // The special branch faces the hero's sector on entry, then holds mode 17
                    // while its 5-tick timer runs.
                    this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.attackTicks = (this.restTicks = (this.cooldownTrap = -1)))));
                    if (this.cooldownSpecial < 0) {
                        this.facing = this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]);
                        this.cooldownSpecial = 5;
                    }
                    else if (this.cooldownSpecial >= 0) {
                        --this.cooldownSpecial;
                    }
                    this.moveMode = 17;
                }
                else if ((this.dashTicks >= 0 && this.retreatTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[24] / 2), (short)(this.attrs[9] - this.stats[25] / 2), (short)(this.attrs[8] + this.stats[24] / 2), (short)(this.attrs[9] + this.stats[25] / 2) }) && GameUtil.rollPercent(this.stats[30]) && this.retreatTicks < 0 && this.cooldownSpecial < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownTrap < 0 && this.restTicks < 0)) {
                    // The dash branch turns into a one-tick attack near the hero; otherwise it
                    // runs 15 ticks in modes 9 to 16.
                    if (dist <= 48 && distY <= 4) {
                        this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.cooldownSpecial = (this.restTicks = (this.cooldownTrap = -1)))));
                        if (this.attackTicks < 0) {
                            this.attackTicks = 1;
                        }
                        else if (this.attackTicks >= 0) {
                            --this.attackTicks;
                        }
                        if (!GameUtil.rollPercent(50) || !this.wasBlocked) {
                            this.moveMode = 18;
                            this.attackVariant = GameUtil.randomUpTo(3);
                        }
                    }
                    else {
                        this.chaseTicks = (this.retreatTicks = (this.attackTicks = (this.cooldownSpecial = (this.restTicks = (this.cooldownTrap = -1)))));
                        if (this.dashTicks < 0) {
                            this.dashTicks = 15;
                        }
                        else if (this.dashTicks >= 0) {
                            --this.dashTicks;
                        }
                        // The sector is aimed again only while dashTicks is above 10, that is the
                        // first five ticks from 15 down to 11; after that lastSector stays fixed,
                        // so the dash keeps one direction.
                        if (this.dashTicks > 10) {
                            this.lastSector = this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]);
                        }
                        switch (this.lastSector) {
                            case 0: {
                                this.moveMode = 11;
                                break;
                            }
                            case 1: {
                                this.moveMode = 12;
                                break;
                            }
                            case 2: {
                                this.moveMode = 9;
                                break;
                            }
                            case 3: {
                                this.moveMode = 10;
                                break;
                            }
                            case 4: {
                                this.moveMode = 13;
                                break;
                            }
                            case 5: {
                                this.moveMode = 14;
                                break;
                            }
                            case 6: {
                                this.moveMode = 15;
                                break;
                            }
                            case 7: {
                                this.moveMode = 16;
                                break;
                            }
                        }
                    }
                }
                else if ((this.cooldownTrap >= 0 && this.retreatTicks < 0 && this.dashTicks < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownSpecial < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(heroRect, new short[] { (short)(this.attrs[8] - this.stats[26] / 2), (short)(this.attrs[9] - this.stats[27] / 2), (short)(this.attrs[8] + this.stats[26] / 2), (short)(this.attrs[9] + this.stats[27] / 2) }) && GameUtil.rollPercent(this.stats[33]) && this.retreatTicks < 0 && this.dashTicks < 0 && this.attackTicks < 0 && this.chaseTicks < 0 && this.cooldownSpecial < 0 && this.restTicks < 0)) {
                    // The trap branch runs a 5-tick timer, faces the hero's sector on every tick,
                    // and uses mode 19.
                    this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.attackTicks = (this.restTicks = (this.cooldownSpecial = -1)))));
                    if (this.cooldownTrap < 0) {
                        this.cooldownTrap = 5;
                    }
                    else if (this.cooldownTrap >= 0) {
                        --this.cooldownTrap;
                    }
                    this.facing = this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]);
                    this.moveMode = 19;
                }
                else if (dist <= 48 && distY <= 4) {
                    // When no behaviour fires and the hero is near, a retreat timer starts with no
                    // move, so the retreat branch picks it up on the next tick.
                    this.chaseTicks = (this.dashTicks = (this.cooldownSpecial = (this.attackTicks = (this.restTicks = (this.cooldownTrap = -1)))));
                    if (this.retreatTicks < 0) {
                        this.retreatTicks = 15;
                    }
                    else if (this.retreatTicks >= 0) {
                        --this.retreatTicks;
                    }
                }
                else {
                    // Otherwise the unit rests in mode 0: restTicks runs 2, 1, 0 and then -1,
                    // about four ticks, before any behaviour can fire again.
                    this.chaseTicks = (this.retreatTicks = (this.dashTicks = (this.attackTicks = (this.cooldownTrap = (this.cooldownSpecial = -1)))));
                    if (this.restTicks < 0) {
                        this.restTicks = 2;
                    }
                    else if (this.restTicks >= 0) {
                        --this.restTicks;
                    }
                    this.moveMode = 0;
                }
                // Outside states 12 to 14 and 17, the facing follows moveMode: modes n and n + 8
                // share a facing. turning is set when that facing is the direct opposite of the
                // current one, in the pairs 0/1, 2/3, 4/7 and 5/6.
                if (this.attrs[3] != 17 && this.attrs[3] != 12 && this.attrs[3] != 13 && this.attrs[3] != 14) {
                    this.turning = false;
                    this.dirFlag = this.rightwardFlag(this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]));
                    switch (this.moveMode) {
                        case 1:
                        case 9: {
                            this.facing = 2;
                            break;
                        }
                        case 2:
                        case 10: {
                            this.facing = 3;
                            break;
                        }
                        case 3:
                        case 11: {
                            this.facing = 0;
                            break;
                        }
                        case 4:
                        case 12: {
                            this.facing = 1;
                            break;
                        }
                        case 5:
                        case 13: {
                            this.facing = 4;
                            break;
                        }
                        case 6:
                        case 14: {
                            this.facing = 5;
                            break;
                        }
                        case 7:
                        case 15: {
                            this.facing = 6;
                            break;
                        }
                        case 8:
                        case 16: {
                            this.facing = 7;
                            break;
                        }
                    }
                    if (this.facing == 2 && this.attrs[15] == 3) {
                        this.turning = true;
                    }
                    else if (this.facing == 3 && this.attrs[15] == 2) {
                        this.turning = true;
                    }
                    else if (this.facing == 0 && this.attrs[15] == 1) {
                        this.turning = true;
                    }
                    else if (this.facing == 1 && this.attrs[15] == 0) {
                        this.turning = true;
                    }
                    else if (this.facing == 4 && this.attrs[15] == 7) {
                        this.turning = true;
                    }
                    else if (this.facing == 7 && this.attrs[15] == 4) {
                        this.turning = true;
                    }
                    else if (this.facing == 5 && this.attrs[15] == 6) {
                        this.turning = true;
                    }
                    else if (this.facing == 6 && this.attrs[15] == 5) {
                        this.turning = true;
                    }
                }
                // Advances the animation; a frame flagged 7 calls FollowerUnit.spawnGroup with 32
                // plus that frame's duration.
                if (this.isFrameValid()) {
                    this.stepByFrame();
                    if (Game.animations[this.attrs[6]].getFrameFlags(this.attrs[7], this.animStateArr[0]) == 7) {
                        FollowerUnit.spawnGroup((short)(32 + Game.animations[this.attrs[6]].getFrameDuration(this.attrs[7], this.animStateArr[0])), this);
                    }
                }
                // State machine: each case runs the current state's work and picks the next state,
                // mostly once its animation goes idle.
                switch (this.attrs[3]) {
                    case 16: {
                        this.onCharge();
                        break;
                    }
                    case 100: {
                        this.moveToTarget();
                        break;
                    }
                    // State 17 keeps the target bar showing and moves on to the attack state 15
                    // once the unit has landed and is idle.
                    case 17: {
                        this.textTimer = 30;
                        this.showingText = true;
                        if (this.isIdle() && !this.jumping) {
                            this.setState((short)15);
                        }
                        break;
                    }
                    case 15: {
                        this.tryAttack();
                        if (this.isIdle()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.isIdle()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 21:
                    case 22:
                    case 23: {
                        this.textTimer = 30;
                        this.showingText = true;
                        if (this.isIdle() && !this.jumping) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    // States 12 to 14 keep the bar and the facing. When idle they snap to groundY
                    // and, if not airborne, go 50/50 to state 21 plus randomRange(0, 2) or back to
                    // 0. The frame's high flag sets the move speed, negated on frames flagged 6.
                    case 12:
                    case 13:
                    case 14: {
                        this.showingText = true;
                        this.textTimer = 30;
                        this.syncFacing();
                        this.saveDirection();
                        if (this.isIdle()) {
                            this.attrs[9] = this.groundY;
                            if (!this.jumping) {
                                if (GameUtil.rollPercent(50)) {
                                    this.setState((short)(GameUtil.randomRange(0, 2) + 21));
                                }
                                else {
                                    this.setState((short)0);
                                }
                            }
                        }
                        this.move(this.attrs[15], this.getActionSpeed(), this.stats[1]);
                        if (this.isFrameValid() && this.getFrameFlagHigh() != 0) {
                            if (Game.animations[this.attrs[6]].getFrameFlags(this.attrs[7], this.animStateArr[0]) == 6) {
                                this.stats[1] = (short) -this.getFrameFlagHigh();
                                break;
                            }
                            this.stats[1] = this.getFrameFlagHigh();
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    case 7: {
                        if (this.isIdle()) {
                            this.setState((short)0);
                        }
                        this.move(this.attrs[15], this.getActionSpeed(), this.stats[1]);
                        if (this.isFrameValid()) {
                            this.tryAttack();
                        }
                        break;
                    }
                    // State 10 faces the hero horizontally. When idle, with chance stats[34], it
                    // tries state 3 and then state 4 at 30% each while stats[32] is nonzero,
                    // otherwise stays in 10; a failed stats[34] roll returns it to 0.
                    case 10: {
                        this.updateCommand();
                        this.facing = (short)((this.rightwardFlag(this.sectorOf(Game.hero.attrs[8], Game.hero.attrs[9])) == 0) ? 1 : 0);
                        this.syncFacing();
                        if (this.isIdle()) {
                            if (GameUtil.rollPercent(this.stats[34])) {
                                if (GameUtil.rollChance(30, 100) && this.stats[32] != 0) {
                                    this.setState((short)3);
                                }
                                else if (GameUtil.rollChance(30, 100) && this.stats[32] != 0) {
                                    this.setState((short)4);
                                }
                                else {
                                    GameUtil.rollChance(30, 100);
                                }
                            }
                            else {
                                this.setState((short)0);
                            }
                        }
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        if (this.isFrameValid()) {
                            this.tryAttack();
                        }
                        break;
                    }
                    // State 0 acts only when not knocked back: after more than 40 idle ticks it
                    // walks (70%) or enters state 2; modes 1 to 8 first turn in place if the
                    // facing differs, then walk; mode 18 starts state 3 plus attackVariant; modes
                    // 9 to 16 go to state 2.
                    case 0: {
                        if (!this.knockedBack) {
                            switch (this.moveMode) {
                                case 0: {
                                    if (this.waitCount > 40) {
                                        if (GameUtil.rollChance(70, 100)) {
                                            this.setState((short)1);
                                            break;
                                        }
                                        this.setState((short)2);
                                        break;
                                    }
                                    break;
                                }
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8: {
                                    if (this.attrs[15] != this.facing) {
                                        this.saveDirection();
                                        this.syncFacing();
                                        break;
                                    }
                                    this.setState((short)1);
                                    break;
                                }
                                case 18: {
                                    this.setState((short)(3 + this.attackVariant));
                                    break;
                                }
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16: {
                                    this.setState((short)2);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.onWalk();
                        break;
                    }
                    // State 2 moves along the facing for modes 1 to 16, falls to 0 on turning or
                    // mode 0, switches to state 7 for mode 18, and can hit on any valid frame.
                    case 2: {
                        if (this.turning) {
                            this.setState((short)0);
                            break;
                        }
                        switch (this.moveMode) {
                            case 0: {
                                this.setState((short)0);
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (this.attrs[15] != this.facing) {
                                    this.saveDirection();
                                    this.syncFacing();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (this.attrs[15] != this.facing) {
                                    this.saveDirection();
                                    this.syncFacing();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 18: {
                                this.setState((short)7);
                                break;
                            }
                        }
                        if (this.isFrameValid()) {
                            this.tryAttack();
                            break;
                        }
                        break;
                    }
                    // Attack states 3 to 5 take their facing from attrs[16], move and hit; once
                    // the animation is idle the next state follows moveMode. In modes 1 to 8, move
                    // is called a second time in the same tick.
                    case 3:
                    case 4:
                    case 5: {
                        this.facing = asFlag(this.attrs[16]);
                        this.syncFacing();
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        if (this.isFrameValid()) {
                            this.tryAttack();
                        }
                        switch (this.moveMode) {
                            case 0: {
                                if (this.isIdle()) {
                                    this.setState((short)0);
                                    break;
                                }
                                break;
                            }
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8: {
                                if (this.isIdle()) {
                                    this.setState((short)1);
                                }
                                if (this.attrs[15] != this.facing) {
                                    this.saveDirection();
                                    this.syncFacing();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16: {
                                if (this.isIdle()) {
                                    this.setState((short)2);
                                }
                                if (this.attrs[15] != this.facing) {
                                    this.saveDirection();
                                    this.syncFacing();
                                    break;
                                }
                                break;
                            }
                            case 18: {
                                if (this.isIdle()) {
                                    this.setState((short)0);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // The frame's low flag advances animStateArr[1] only on frames where no hit met
                // the hero.
                if (this.isFrameValid() && !this.attacking) {
                    this.animStateArr[1] += this.getFrameFlagLow();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Walk handler for state 1: stops on turning or mode 0, walks along the facing for modes 1 to
     * 8, switches to state 2 for modes 9 to 16, and to state 3 plus attackVariant for mode 18.
     */
    @Override
    public final void onWalk() {
        if (this.turning) {
            this.setState((short)0);
            return;
        }
        switch (this.moveMode) {
            case 0: {
                this.setState((short)0);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (this.attrs[15] != this.facing) {
                    this.saveDirection();
                    this.syncFacing();
                }
                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                this.setState((short)2);
                break;
            }
            case 18: {
                this.setState((short)(3 + this.attackVariant));
                break;
            }
        }
    }

    /**
     * Scripted walk to goalX, goalY in state 100: x is closed first, then y. Facing 1 moves toward
     * larger x, 0 toward smaller x, 3 toward larger y and 2 toward smaller y; with both axes
     * matched the default is 1.
     */
    @Override
    public final void moveToTarget() {
        byte face = 1;
        if (this.attrs[8] < this.goalX) {
            face = 1;
        }
        else if (this.attrs[8] > this.goalX) {
            face = 0;
        }
        else if (this.attrs[9] < this.goalY) {
            face = 3;
        }
        else if (this.attrs[9] > this.goalY) {
            face = 2;
        }
        if (face != this.attrs[15]) {
            this.setFacing(face);
            this.dirFlag = this.rightwardFlag(face);
            this.saveDirection();
        }
        // Moves with zero speeds; each failed move counts toward the four-block limit.
        if (!this.move(this.attrs[15], 0, 0)) {
            ++this.blockedCount;
        }
        // If the move passed the goal on the current axis, the position snaps to it: facing 0 with
        // goalX 100 and moveX 96 sets x to 100.
        switch (this.attrs[15]) {
            case 0: {
                if (this.moveX < this.goalX) {
                    this.attrs[8] = this.goalX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.moveX > this.goalX) {
                    this.attrs[8] = this.goalX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.moveY < this.goalY) {
                    this.attrs[9] = this.goalY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.moveY > this.goalY) {
                    this.attrs[9] = this.goalY;
                    break;
                }
                break;
            }
        }
        // Arriving, or four blocked moves, ends the walk: state 0, the scripted goalFacing, and
        // flag 2048 cleared with pendingCount lowered by one.
        if (this.blockedCount >= 4 || (this.attrs[8] == this.goalX && this.attrs[9] == this.goalY)) {
            this.setState((short)0);
            this.setFacing(this.goalFacing);
            this.dirFlag = this.rightwardFlag(this.goalFacing);
            this.saveDirection();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --this.pendingCount;
            }
        }
    }

    static {
        // Row n holds frame n for n from 0 to 24; update handles state 100 itself.
        stateFrames = new short[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 }, { 22 }, { 23 }, { 24 } };
        CombatUnit.unitNames = new String[] { "\u6076\u72fc", "\u58eb\u5175", "\u6cd5\u5e08", "\u5929\u4f7f", "\u672f\u58eb", "\u50f5\u5c38", "\u5f3a\u76d7", "\u5929\u4f7f\u957f", "\u6697\u5929\u4f7f\u957f" };
        CombatUnit.paused2 = false;
    }
}
