/*
 * Drives the player character: each tick runState reads input through the combo scanner, runs fall
 * physics, cooldowns and gauges, then dispatches on the state code in attrs[3], while setState
 * applies the entry rules of a new state and paint draws the hero and turns flags left by combat
 * into HUD effects. Combat flows outward from performAttack and attackOthers into other actors'
 * takeHit, and inward through this class's takeHit, which applies defense, knockback and death.
 * Stats are rebuilt by recalcStats from per-role level curves in DataTables plus worn items,
 * allocated points and auras, and levelUp, equipItem and unequip call it after their changes.
 * Items live in two Hashtables keyed by the string of an encoded id: inventory for gear tracked by
 * equipSlots, bag for stackable consumables. Many fields are static and shared with the rest of
 * the game, and init must run before runState or recalcStats because the skills array stays null
 * until then.
 */
package game.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.yc.framework.plugin.virtual.VirtualDevice;

import app.core.RenderConfig;
import app.core.Strings;
import app.core.TextEffect;
import yc.shop.ItemShop;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

public final class Hero extends Actor {

    /**
     * Highest peakScore reached by any Hero, raised in runState; being static it is shared by all
     * instances, and neither init nor reset clears it.
     */
    static int topScore;
    /**
     * Weapon sprite images: setEquipIcon and reloadEquip load equipIcon from "equip/<type>" and
     * install it as LevelData.sprites[1].image, copying it to equipIconAlt when stats[54] is 6;
     * setEquipIcon falls back to defaultIcon for type 0.
     */
    public static Image equipIcon;
    public static Image equipIconAlt;
    public static Image defaultIcon;
    /**
     * Percent added to every strike's base damage in performAttack, applied before the critical
     * roll: a base of 200 with critBonus 15 becomes 200 + 30 = 230.
     */
    public static int critBonus;

    static boolean pendingConfirm;
    /**
     * When set, the next paint draws the current combo count (score / 50) as digit effects, raises
     * UiController.maxCombo if needed, and clears it.
     */
    static boolean scorePending;
    /**
     * Set by performAttack on a critical roll together with hitX and hitY; paint turns it into a
     * flash effect at that spot once HUD slot 5 is free, then clears it. missed holds the opposite
     * outcome of the same roll.
     */
    static boolean critPending;
    static boolean missed;
    /**
     * Counts paint calls since the last level-up; paint resets it to 0 when levelling, and
     * needRefresh is only cleared once it is nonzero again.
     */
    static int overlayTicks;
    /**
     * Map position of the last target struck in performAttack, used for the burst effect and the
     * delayed critical flash.
     */
    static int hitX;
    static int hitY;

    /**
     * True while the hero is in the dungeon mode entered through enterDungeon or the state-20
     * toggle. It doubles damage dealt in performAttack, makes runState drain the stats[48] gauge
     * and stats[2], blocks entry to states 14 to 16 in setState, and makes paint draw the extra
     * layer from animation 62.
     */
    public static boolean autoMode;

    // 掉落物是否飞向主角；被攻击敌人的最大伤害与战斗状态（CombatUnit/Enemy 写入）；存档中的附加数据
    public static boolean dropsFollowHero, enemyHit, enemyDied, enemyAlert, smsUnlocked;
    public static int maxDamage, extraCounter, extraScore;

    /**
     * Unspent points: init sets 2 and its levelUp(39) adds 39 * 5, giving 197; each later level
     * adds 5; reset sets 0.
     */
    public static int skillPoints;

    /**
     * Row of pathTable and skillTable read by useSkillSlot; both tables have two rows, so only 0
     * and 1 index them.
     */
    public static int skillIndex;

    // ── 每个状态对应的动画帧 ────────────────────
    public static final short[][] stateFrames = new short[45][1]; // 状态 i 播放动作 i

    static {
        // The 45 rows cover states 0 to 44; update() handles state 100 before it would index this
        // table.
        for (short i = 0; i < stateFrames.length; i++) {
            stateFrames[i][0] = i;
        }
    }

    /**
     * Allocated points per stat; recalcStats multiplies entry k by statScale[k] and adds the
     * result to stats 3, 5, 6, 7, 8 and 13 in that order. reset replaces the array with a zeroed
     * one.
     */
    public static int[] statBonus = new int[6];

    /**
     * Gain per allocated point; init overwrites the defaults with attrs[29..34] divided by
     * attrs[35], so attrs[29] = 20 and attrs[35] = 2 give 10.0. The float product is truncated
     * when added to the int stat.
     */
    public static float[] statScale = {10.0F, 9.0F, 8.0F, 7.0F, 6.0F, 5.0F};

    /**
     * Extras read by recalcStats at indices 3, 5, 7 and 8; index 6 is rewritten on every recalc
     * from skill 1's next stat.
     */
    public static int[] equipBonus = new int[12];

    public static int lastEvent = 0;

    public static short lastKey = 99;

    /**
     * While true, each runState outside the menu refills stats[2] from stats[3] and stats[4] from
     * stats[5]; init and reset clear it.
     */
    public static boolean restoreOnTick = false;

    public static boolean deathPending = false;

    public static boolean flagEnabled = true;

    public static byte modeByte = 0;

    /**
     * When true, the attack input in idle and walk states goes straight to state 4 and pickUpItem
     * is never tried; when false a successful pickup plays state 12 instead of the attack.
     */
    public static boolean forceUse = false;

    /**
     * Percent chances, indexed by skill 4's level minus one, that landing from a knockback fall
     * (states 15 and 16) chains into state 33: level 1 gives 20 in 100.
     */
    private static final int[] skillCooldowns = {20, 30, 50};

    private static final int maxCooldown = Theme.charWidth * 3;

    /**
     * Column indices into each comboTable row: STATE is the index of the next key expected in
     * attackFrames (-1 completed, -2 disabled), PRIORITY decides between completed combos, COUNTER
     * counts ticks since the last matched key, TYPE 1 keeps a combo armed while its last key is
     * held, TARGET is the input code the combo produces and INTERVAL is the tick count after which
     * a partial combo resets.
     */
    public static int COL_STATE = 0;

    public static int COL_PRIORITY = 1;

    public static int COL_COUNTER = 2;

    public static int COL_TYPE = 3;

    public static int COL_TARGET = 4;

    public static int COL_INTERVAL = 5;

    /**
     * While set, setState ignores the requested state and runs performAttack instead, clearing the
     * flag and dropping attrs[3] to 0 once the animation is idle.
     */
    public static boolean performing = false;
    public static boolean cameraLock = false;

    public static final String[] labels = {
        "",
        "",
        "",
        ""
    };

    /**
     * Indices 2 and 3 are passed to Game.showTip by useItem when an item is refused.
     */
    public static final String[] rejectMessages = {
        "",
        "",
        "",
        "",
        ""
    };

    public static boolean pendingFlag = false;

    /**
     * Encoded id of the weapon displaced by the last equipItem; unequipping any weapon sets it
     * back to -1.
     */
    public static int lastEquipSlot = -1;

    /**
     * Encoded id recorded when an item with id 46 is equipped as a weapon (kind 0).
     */
    public static int specialItemId = -1;

    int fightTicks;
    /**
     * totalDamage sums damage taken in takeHit after defense; peakScore is the best combo count
     * (score / 50) this hero reached and feeds topScore.
     */
    int totalDamage;
    int peakScore;
    int fightKills;

    /**
     * Tick counter of the current knockback fall; runState applies the velocity only on even
     * counts, halving the fall rate.
     */
    public int moveStep;

    /**
     * Two-phase flag for state 19: the first idle animation end sets it, and the next one clears
     * it and moves to state 17.
     */
    boolean dashing;

    /**
     * Set when a skill state is entered while the previous state was already in 21 to 36; nothing
     * in this class clears it.
     */
    public boolean skillUsed;

    public int rank;

    /**
     * Ground line for the hero: it tracks attrs[9] while standing and holds the landing y during a
     * fall. isValidTarget also uses it, accepting a plain Enemy only within 14 pixels of it
     * vertically.
     */
    public short targetY2;

    public boolean falling;
    public short knockVel;
    public short knockAccel;

    /**
     * Raised by levelUp; paint clears it once the level-up effect in HUD slot 0 has finished and
     * overlayTicks is nonzero.
     */
    boolean needRefresh;
    public String message;

    /**
     * When set, the next runState builds the partner from Game.pendingActor using the companion
     * choices in UiController and clears it; releasePartner sets it when a companion is still
     * summoned.
     */
    public boolean pendingExit;

    /**
     * totalMoney mirrors Game.money through onHit and is held at 0x7fffffff once the total reaches
     * that value; playTime sums Game.frameDelta on each paint.
     */
    public int totalMoney;
    public int playTime;

    /**
     * While true, paint skips everything after the play-time count and runState takes only its
     * short free-movement branch at the end.
     */
    public boolean inMenu;

    public int shots;

    public int gold;

    public int bonusGold;

    /**
     * hasEffect3, hasEffect1 and hasEffect2 are recomputed in paint as whether HUD slots 2, 5 and
     * 0 still hold a running effect, so a new effect goes into a slot only after the previous one
     * finished.
     */
    boolean hasEffect3;
    boolean hasEffect1;
    boolean hasEffect2;

    /**
     * Set when setState enters a skill state from a different state; paint then places effect 53
     * in HUD slot 2 at the hero once that slot is free.
     */
    boolean waitingHit;

    /**
     * Input code from the previous tick, saved by updateCombo before it reads a new one.
     */
    int prevInput;

    /**
     * Index into skills while a skill state is active, -1 otherwise; setState resets it on each
     * transition it performs, and performAttack adds that skill's flat and percent damage.
     */
    public int activeSkill;

    /**
     * Command code for this tick, produced by updateCombo: 0 means none, 1 to 4 come from four
     * directional key masks, and codes such as 9 to 12 and 18 to 22 come from completed combos.
     * runState maps it to facing and state changes; the idle states and useSkillSlot zero it after
     * use.
     */
    public int input;

    /**
     * Set in runState when the requested facing is the reverse of attrs[15] (pairs 0/1, 2/3, 4/7,
     * 5/6); while set, onWalk drops to state 0 and state 3 ignores input.
     */
    public boolean turning;

    /**
     * Position 0 to 3 in the melee chain: ground attacks use states 4 + step and moving attacks 8
     * + step.
     */
    public int step;
    public int comboStep;
    /**
     * Combo score: each landed hit in performAttack adds 50 (plus 2 or 3 with a partner whose
     * stats[14] is not 3), score / 50 is the combo count used by paint and the damage tiers, and
     * runState clears it when scoreBase reaches 49.
     */
    public int score;

    public int experience;

    /**
     * Experience needed for the next level, from curve 11 of the role; paint calls levelUp(1) when
     * experience reaches it below level 100, and levelUp sets experience back to 0, so any surplus
     * is not carried over.
     */
    public int levelUpExp;

    public int selected;

    /**
     * Six slots holding encoded item ids or -1; the slot for an item of kind k is stats[22 + k],
     * which init and reset point at slots 0 to 5.
     */
    public int[] equipSlots;

    /**
     * pathTable gives the skill index for each skillIndex row and slot, skillTable the base state;
     * useSkillSlot enters skillTable + level % 4 - 1, so row 0 slot 1 with skill 2 at level 2
     * enters 27 + 2 - 1 = 28.
     */
    public short[][] pathTable;

    public short[][] skillTable;

    public short[] slotLevels;
    /**
     * Weapon visual chosen by equipItem from the item's detail number divided by 1000, mirrored in
     * stats[54].
     */
    public int weaponId;

    public final int maxSlots;

    /**
     * Counts down once per runState while non-negative; while above 0 takeHit ignores hits and
     * isAlive reports false. setState sets 40 for states 18, 19 and the skills, enterRun sets 60,
     * returning to town sets 20, and state 20 holds it at 5.
     */
    public int actionTimer;

    /**
     * String forms of encoded ids, each recorded once by applyCommand.
     */
    public Vector logEntries;

    /**
     * Eight Skill objects, null until init or reset builds them; runState and recalcStats
     * dereference it.
     */
    public Skill[] skills;

    /**
     * Copied from the even entries of the role's DataTables.roleSkills row.
     */
    short[] skillLevels;

    /**
     * Rebuilt on each recalcStats as level curve values plus worn item stats, with statAdjust
     * added to entries 0 and 1.
     */
    public int[] combatStats;

    public short[] statAdjust;

    /**
     * Ticks since the hero was last in an action state; runState resets it to 0 in the attack,
     * run, death and skill states up to 32.
     */
    int idleTicks;

    /**
     * While positive, updateCombo spends the tick decrementing it and yields input 0.
     */
    int inputDelay;

    /**
     * Set when performAttack or attackOthers lands a hit during the current call; when false
     * runState advances animStateArr[1] by the frame's low flag.
     */
    boolean attacked;

    /**
     * Attack presses buffered during a melee chain; each idle animation end spends one to advance
     * step.
     */
    int attackCount;

    /**
     * xStats is the animation state for the animation-62 layer that paint draws over the hero in
     * dungeon mode.
     */
    public short[] xStats;

    public short[] yStats;

    public short[] zStats;

    public short[] wStats;

    /**
     * Paint calls since the last landed hit: performAttack sets 0, paint counts up to 49, and
     * runState clears score at 49, so 49 frames without a hit end the combo.
     */
    public int scoreBase;

    /**
     * Key masks each combo needs in order; row i pairs with comboTable row i. Row 0 is empty and
     * disabled, rows 1 to 8 need one key, and rows 9 to 12 need the same key on two consecutive
     * scans.
     */
    public int[][] attackFrames;

    /**
     * One row per combo in the COL_* layout; row 0 starts at -2 so it never advances, but its
     * priority -1 serves as the starting comparison in updateCombo.
     */
    public int[][] comboTable;

    /**
     * Actor index grabbed by onWalk, or -1; takeHit releases that actor to state 0, and entering
     * states 1, 4, 5, 6 and 7 clears the index.
     */
    int lastTarget;

    /**
     * When true, paint draws message in the scroll banner.
     */
    public boolean hasMenu;

    /**
     * Gear keyed by the string of its encoded id, including worn items; consumeItem, equipItem and
     * recalcStats read it.
     */
    public Hashtable inventory;

    /**
     * Consumables keyed the same way, with the stack count in data[2]; addToBag and stackToBag
     * merge stacks by name.
     */
    public Hashtable bag;

    public Hashtable equipped;

    /**
     * Companion monster; setPartner and attachPartner bind it, releasePartner and reset drop it.
     */
    public Monster2 partner;

    public int stage;

    boolean alive;

    /**
     * lastEquipId keeps the encoded id of the item replaced by equipItem. prevEquipId and
     * prevItemType hold the old and new item ids during equipItem; when they match, equipItem and
     * the nested unequip leave the weapon visuals alone, and the normal end of equipItem sets them
     * back to -1 and -2 so a later standalone unequip updates the visuals.
     */
    public int lastEquipId;

    public int prevEquipId;

    public int prevItemType;

    private int initFlag;

    public static Hero asHero(Hero hero) { return hero; }
    
    /**
     * Sets table defaults only; skills stays null and the stat array is built by init, which must
     * run before the hero ticks.
     */
    public Hero() {
        selected = -1;
        equipSlots = new int[6];
        pathTable = new short[][] { {0, 2, 3}, {5, 6, 7} };
        skillTable = new short[][] { {21, 27, 30}, {36, 39, 42} };
        slotLevels = new short[4];
        weaponId = 0;
        maxSlots = 2;
        actionTimer = -1;
        logEntries = new Vector();
        skills = null;
        skillLevels = null;
        combatStats = new int[12];
        statAdjust = new short[12];
        idleTicks = (int)(Game.tickBase - 1L);
        inputDelay = 0;
        attacked = false;
        attackCount = 0;
        xStats = new short[2];
        yStats = new short[2];
        zStats = new short[2];
        wStats = new short[2];
        scoreBase = 49;
        attackFrames = (new int[][] {
            new int[0],
            {0x20},
            {0x80},
            {0x800},
            {0x2000},
            {0x4000},
            {0x8000},
            {0x40200},
            {0x40200},
            {260, 260},
            {1032, 1032},
            {65, 65},
            {4098, 4098}
        });
        comboTable = (new int[][] {
            {-2, -1, 0, 1, 0, 1},
            {0, 1, 0, 0, 19, 6},
            {0, 1, 0, 0, 20, 6},
            {0, 1, 0, 0, 21, 6},
            {0, 1, 0, 0, 22, 6},
            {0, 1, 0, 0, 30, 6},
            {0, 1, 0, 0, 31, 6},
            {0, 2, 0, 0, 18, 1},
            {0, 2, 0, 1, 18, 1},
            {0, 1, 0, 1, 11, 6},
            {0, 1, 0, 1, 12, 6},
            {0, 1, 0, 1, 9, 6},
            {0, 1, 0, 1, 10, 6}
        });
        lastTarget = -1;
        hasMenu = false;
        inventory = new Hashtable();
        bag = new Hashtable();
        equipped = new Hashtable(5);
        partner = null;
        stage = 1;
        alive = true;
        prevEquipId = -1;
        prevItemType = -2;
        lastEquipId = -1;
        initFlag = 0;
    }

    /**
     * Adds amount to stats[2], optionally floats a type 0 number at the hero, and clamps; zero
     * does nothing. useItem applies an item's stat 0 through it and runState's dungeon drain
     * passes -stats[53] without text.
     */
    private void addGold(int amount, boolean showFloat) {
        if (amount != 0) {
            stats[2] += amount;
            if (showFloat) Game.floatTexts.addElement(new FloatText(0, amount, attrs[8], attrs[9]));
            clampStats();
        }
    }

    /**
     * Finds the first Chaser2 in Monster2.chasers touching Game.hero, applies it and removes it;
     * the loop stops right after the removal, so at most one is taken per call and no shifted
     * element is skipped.
     */
    private static boolean pickUpItem() {
        boolean picked = false;
        for(int idx = 0; idx < Monster2.chasers.size(); idx++) {
            Chaser2 summon = (Chaser2)Monster2.chasers.elementAt(idx);
            if (summon != null && summon.isTouchedBy(Game.hero)) {
                summon.useWith(Game.hero);
                Monster2.chasers.removeElementAt(idx);
                picked = true;
                break;
            }
        }
        return picked;
    }

    /**
     * Produces this tick's input code. It does nothing while HUD slot 8 shows a kind 5 effect, and
     * yields 0 outside game state 4 or while inputDelay runs. The raw input is overridden by four
     * directional key masks, then completed combos compete by priority and partial ones age out.
     */
    private void updateCombo()
    {
        if(VisualEffect.hudEffects[8] == null || VisualEffect.hudEffects[8].kind != 5)
        {
            prevInput = input;
            if(Game.currentState != 4)
            {
                input = 0;
                return;
            }
            input = 0;
            if(inputDelay > 0)
            {
                inputDelay--;
                return;
            }
            input = Game.readInput();
            // Checked in order, so if several masks are down the first wins; these masks are also
            // the keys of combo rows 9 to 12.
            if(InputState.isKeyDown(65))
                input = 1;
            else
            if(InputState.isKeyDown(4098))
                input = 2;
            else
            if(InputState.isKeyDown(260))
                input = 3;
            else
            if(InputState.isKeyDown(1032))
                input = 4;
            // k is the combo currently providing input; it starts at disabled row 0 whose priority
            // -1 loses to every real row. For example, holding the key with mask 65 gives input 1,
            // and once row 11 has seen it on two scans that row outranks row 0 and replaces the
            // input with 9.
            int k = 0;
            for(int i = 0; i < comboTable.length; i++)
                if(comboTable[i][COL_STATE] == -1)
                {
                    // No input yet: the first completed combo provides its target. A type 1 combo
                    // whose last key is still down stays completed and fires again next tick; any
                    // other combo is reset after firing once. Outside hard mode a type 1 combo
                    // aimed at 18 yields no input.
                    if(input == 0)
                    {
                        input = comboTable[i][COL_TARGET];
                        if(comboTable[i][COL_TYPE] == 1 && InputState.isKeyDown(attackFrames[i][attackFrames[i].length - 1]))
                        {
                            if(Game.hardMode || comboTable[i][COL_TYPE] != 1 || comboTable[i][COL_TARGET] != 18)
                            {
                                k = i;
                            } else
                            {
                                input = 0;
                                resetCombo(i);
                                k = i;
                            }
                        } else
                        {
                            if(!Game.hardMode && comboTable[i][COL_TYPE] == 1 && comboTable[i][COL_TARGET] == 18)
                                input = 0;
                            resetCombo(i);
                            k = i;
                        }
                    } else
                    if(comboTable[i][COL_PRIORITY] > comboTable[k][COL_PRIORITY])
                    {
                        resetCombo(k);
                        input = comboTable[i][COL_TARGET];
                        if(comboTable[i][COL_TYPE] == 1 && InputState.isKeyDown(attackFrames[i][attackFrames[i].length - 1]))
                        {
                            if(Game.hardMode || comboTable[i][COL_TYPE] != 1 || comboTable[i][COL_TARGET] != 18)
                            {
                                k = i;
                            } else
                            {
                                input = 0;
                                resetCombo(i);
                                k = i;
                            }
                        } else
                        {
                            if(!Game.hardMode && comboTable[i][COL_TYPE] == 1 && comboTable[i][COL_TARGET] == 18)
                                input = 0;
                            resetCombo(i);
                            k = i;
                        }
                    }
                } else
                if(comboTable[i][COL_STATE] >= 0)
                {
                    // Partial combos age each tick and reset when the counter reaches a multiple
                    // of INTERVAL; runState zeroes the counter on each matched key, so row 9 with
                    // interval 6 must get its second key within 5 ticks.
                    comboTable[i][COL_COUNTER]++;
                    if(comboTable[i][COL_COUNTER] % comboTable[i][COL_INTERVAL] == 0)
                        resetCombo(i);
                }

        }
    }

    /**
     * Resolves one strike against every active actor overlapping the hero's hit box, then runs
     * attackOthers. Frame commands 2 to 4 step the sprite here while runState steps the rest, and
     * states 8 to 10 call changeMp(-stats[17]) when stats[4] is at least stats[17], otherwise
     * showing float type 9, with the strike continuing either way.
     */
    private void performAttack()
    {
        if(!isFrameValid())
            return;
        if(!updateCommand())
            return;
        int command = getFrameCommand();
        if(command == 2 || command == 4 || command == 3)
            stepByFrame();
        if(attrs[3] == 8 || attrs[3] == 9 || attrs[3] == 10)
            if(stats[4] < stats[17])
                Game.floatTexts.addElement(new FloatText(9, -1, attrs[8], attrs[9]));
            else
                changeMp(-stats[17]);
        attacked = false;
        for(int i = 0; i < Game.activeCount; i++)
        {
            Actor target = Game.actors[Game.activeIds[i]];
            if(target == null)
                continue;
            if(!isValidTarget(target))
                continue;
            if(!target.isBusy())
                continue;
            if(!target.isAlive())
                continue;
            if(!GameUtil.rectsOverlap(getHitBox(), target.findHitBox()))
                continue;
            // CountdownActor targets only receive receiveHit and take no damage.
            if(target instanceof CountdownActor)
            {
                ((CountdownActor)target).receiveHit();
                continue;
            }
            boolean block = false;
            // Targets in any of these states guard 20% of the time. An Enemy that guards plays the
            // defend sound and float and ends the whole method, so later targets and attackOthers
            // are skipped; any other guarding target only avoids this hit.
            if((target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 6 || target.attrs[3] == 0 || target.attrs[3] == 1 || target.attrs[3] == 2 || target.attrs[3] == 11 || target.attrs[3] == 7 || target.attrs[3] == 8 || target.attrs[3] == 9) && GameUtil.rollChance(20, 100))
            {
                if(target instanceof Enemy)
                {
                    Enemy enemy = (Enemy)target;
                    if(enemy.attrs[9] != enemy.groundY)
                        if(command > 4)
                            Game.shake(5, 400);
                    // a monster that is not hurt or moving may defend the blow
                    SoundManager.effects.play(SoundIds.ENEMY_DEFEND);
                    Game.floatTexts.addElement(new FloatText(15, -1, target.attrs[8], target.attrs[9]));
                    return;
                }
                block = true;
            }
            if(!block)
            {
                target.facing = greaterAsShort(target.attrs[8], attrs[8]);
                if(!(target instanceof Tower))
                {
                    target.setState((short) (getFrameTimeLeft() + 12));
                }
                // Damage is stats[6] plus a random extra percent from GameUtil.randomUpTo(10),
                // then critBonus percent, doubled on a critical roll of stats[8] percent, then
                // raised by combo tier and the active skill. With stats[6] = 200, a roll of 5,
                // critBonus 10 and a critical: 210, 231, 462.
                int totalDmg = stats[6] + GameUtil.randomUpTo(10) * stats[6] / 100;
                totalDmg = totalDmg + critBonus * totalDmg / 100;
                int critChance = stats[8];
                hitX = target.attrs[8];
                hitY = target.attrs[9];
                if(GameUtil.rollPercent(critChance))
                {
                    VirtualDevice.enableZoom();
                    totalDmg *= 2;
                    critPending = true;
                    Achievements.countCriticalHit();
                    missed = false;
                    if(target instanceof Enemy)
                        ((Enemy)target).critHit = true;
                } else
                {
                    critPending = false;
                    missed = true;
                    int burstId = GameUtil.randomUpTo(6) + 31;
                    VisualEffect.addBurstEffect(Game.effectSheet, (short)burstId, hitX, hitY);
                    if(target instanceof Enemy)
                        ((Enemy)target).critHit = false;
                }
                // Combo tiers from score / 50: 200 and up adds 100%, 150 adds 50%, 100 adds 30%,
                // 50 adds 10%, 20 adds 5%; 462 at tier 50 becomes 462 + 46 = 508.
                int tier = score / 50;
                if(tier >= 200)
                    totalDmg += (totalDmg * 100) / 100;
                else if(tier >= 150)
                {
                    totalDmg += (totalDmg * 50) / 100;
                } else
                if(tier >= 100)
                {
                    totalDmg += (totalDmg * 30) / 100;
                } else
                if(tier >= 50)
                {
                    totalDmg += (totalDmg * 10) / 100;
                } else
                if(tier >= 20)
                {
                    totalDmg += (totalDmg * 5) / 100;
                }
                // Skill damage uses the stats row for the skill's current level: entry 1 is added
                // flat, then entry 2 as a percent of the new total.
                if(activeSkill != -1)
                {
                    short skillStats[] = skills[activeSkill].getStats(skills[activeSkill].level - 1);
                    totalDmg += skillStats[1];
                    totalDmg += (totalDmg * skillStats[2]) / 100;
                }
                // With weapon effect 5 in stats[50], 30% of hits pass a tenth of the damage to
                // changeHp.
                if (GameUtil.rollPercent(30) && stats[50] == 5) {
                    changeHp(totalDmg / 10);
                }
                // Dungeon mode doubles the damage delivered, after all other modifiers.
                if(autoMode)
                    target.takeHit(this, totalDmg * 2);
                else
                    target.takeHit(this, totalDmg);
                if(command > 4)
                    Game.shake(5, 400);
                attacked = true;
                // Each landed hit extends the combo and resets scoreBase, which paint and runState
                // use to expire it.
                score += 50;
                if (partner != null && partner.stats[14] != 3) {
                    if (partner.stats[0] < 6) {
                        score += 2;
                    } else {
                        score += 3;
                    }
                }
                scoreBase = 0;
            }
        }

        attackOthers();
    }

    public static void n()
    {
    }

    /**
     * Evaluates the role's cubic curve for entry idx at level m = stats[0], dividing each term by
     * 100 separately with integer truncation. With m = 10 and coefficients 1, 20, 300, 5000: 10 +
     * 20 + 30 + 50 = 110. recalcStats uses the same formula inline.
     */
    int calcStat(int idx)
    {
        int m = stats[0];
        short c0 = DataTables.curves[stats[20]][idx][0];
        short c1 = DataTables.curves[stats[20]][idx][1];
        short c2 = DataTables.curves[stats[20]][idx][2];
        short c3 = DataTables.curves[stats[20]][idx][3];
        int s = (m * m * m * c0) / 100 + (m * m * c1) / 100;
        return s + (m * c2) / 100 + c3 / 100;
    }

    /**
     * Enters the skill state for a slot when its pathTable entry is not -1 and that skill's level
     * is above 0, then clears Game.flag and the pending input; see pathTable for the state
     * arithmetic.
     */
    private void useSkillSlot(int whichSlot)
    {
        if(pathTable[skillIndex][whichSlot] != -1 && Game.hero.skills[pathTable[skillIndex][whichSlot]].level > 0)
        {
            setState((short)(skillTable[skillIndex][whichSlot] + Game.hero.skills[pathTable[skillIndex][whichSlot]].level % 4 - 1));
            Game.flag = 0;
            input = 0;
        }
    }

    public static void clearIcons()
    {
        equipIcon = null;
        equipIconAlt = null;
        defaultIcon = null;
        defaultIcon = null;
    }

    /**
     * Sound offset from EFFECT_ATTACK1; setState uses it for states 4 to 7 and 8 to 11 with
     * indices 0 to 3.
     */
    private static void playSound(int idx)
    {
        SoundManager.effects.play(SoundIds.EFFECT_ATTACK1 + idx);
    }

    /**
     * Puts one combo, or all of them for -1, back to its first key with a zero counter; disabled
     * rows at -2 are left alone.
     */
    private void resetCombo(int idx)
    {
        if(idx == -1)
        {
            for(int i = 0; i < comboTable.length; i++)
            {
                if(comboTable[i][COL_STATE] == -2)
                    continue;
                comboTable[i][COL_STATE] = 0;
                comboTable[i][COL_COUNTER] = 0;
            }

            return;
        }
        if(comboTable[idx][COL_STATE] != -2)
        {
            comboTable[idx][COL_STATE] = 0;
            comboTable[idx][COL_COUNTER] = 0;
        }
    }

    public static void w()
    {
    }

    /**
     * Type 0 restores the default sprite frame and image; any other type loads "equip/<type>" into
     * sprite 1. A stats[54] of 6 also keeps a copy in equipIconAlt.
     */
    private void setEquipIcon(int type)
    {
        equipIcon = null;
        if(type == 0)
        {
            setFrameOf(1, type);
            LevelData.sprites[1].image = defaultIcon;
        } else
        {
            equipIcon = GameUtil.loadImage("equip/" + type);
            LevelData.sprites[1].image = equipIcon;
        }
        if(stats[54] == 6)
            equipIconAlt = equipIcon;
    }

    public static void x()
    {
    }

    /**
     * Starts the state-20 transition that runState flips into the other mode once the animation is
     * idle; a hero already in state 20 is left alone. Outside dungeon mode it also fixes the drain
     * per interval as stats[53] = stats[2] / 2 / stats[49], e.g. 1000 / 2 / 100 = 5.
     */
    public final void enterRun()
    {
        if(!autoMode && attrs[3] != 20)
        {
            actionTimer = 60;
            setState((short)20);
            int i = stats[49];
            stats[53] = stats[2] / 2 / i;
        } else
        if(autoMode && attrs[3] != 20)
        {
            actionTimer = 60;
            setState((short)20);
        }
    }

    public final boolean isRunning()
    {
        return attrs[3] == 20;
    }

    /**
     * Leaves dungeon mode directly: sheet 0, fresh frame choices, progress value 60 cleared,
     * screen state 0, and 20 ticks of actionTimer protection.
     */
    public final void enterTown()
    {
        autoMode = false;
        actionTimer = 20;
        attrs[6] = 0;
        ScreenTransition.requestState(0);
        frameIndices = Game.animations[attrs[6]].copyImageChoices();
        UiController.refresh();
        Game.progressValues[60] = 0;
    }

    /**
     * Enters dungeon mode directly with sheet 49 and progress value 60 set; unlike the state-20
     * toggle it sets no actionTimer and does not touch Achievements.
     */
    public final void enterDungeon()
    {
        autoMode = true;
        attrs[6] = 49;
        frameIndices = Game.animations[attrs[6]].copyImageChoices();
        UiController.refresh();
        Game.progressValues[60] = 1;
        ScreenTransition.requestState(1);
    }

    /**
     * Returns 0 when the hero may equip e, 3 when e is already worn, 1 when stats[0] is below its
     * required level, and 4 when the item now worn in that kind's slot has data[17] set. It reads
     * the slot through Game.heroes[0] rather than this object.
     */
    public final int checkRequirement(Equipment e)
    {
        if(e.data[6] != 1)
        {
            short shorts[] = DataTables.roleAttrs[stats[20]];
            for(int i = 0; i < shorts.length; i++)
            {
                short shorts2[][] = DataTables.roleAttrs;
            }

            if(stats[0] < e.getRequiredLevel())
                return 1;
            short kind = e.getKind();
            int currentId = Game.heroes[0].getEquip(kind + 22);
            Equipment current = (Equipment)Game.heroes[0].inventory.get(String.valueOf(currentId));
            if(current != null && current.data[17] == 1)
                return 4;
        } else
        {
            return 3;
        }
        return 0;
    }

    /**
     * Picks the animation frame for the state in attrs[3]: 100 shows frame 1, 18 frame 18, others
     * their stateFrames entry. Skill states 21 to 36 except 24 to 26 also play the sound of their
     * group of three, so state 28 plays SKILL1 + 2.
     */
    @Override
    public final void update()
    {
        if (attrs[3] == 100) {
            super.setFrame((short) 1);
        } else if (attrs[3] == 18) {
            super.setFrame((short) 18);
        } else {
            int idx = attrs[3];
            if (idx >= 21 && idx <= 36 && idx != 24 && idx != 25 && idx != 26) {
                SoundManager.effects.play(SoundIds.SKILL1 + (idx - 21) / 3);
            }
            if (stateFrames[attrs[3]][0] >= 0) {
                super.setFrame(stateFrames[attrs[3]][0]);
            }
        }
    }

    /**
     * Routes money through onHit for the totals and shows a type 3 float tied to the follower when
     * positive; gainMoney, by contrast, skips onHit.
     */
    public final void addMoney(int money, Chaser2 a)
    {
        onHit(money);
        if(money > 0)
            Game.floatTexts.addElement(new FloatText(3, "+ " + money + "", attrs[8], attrs[9], a));
    }

    /**
     * Counts play time per save slot even in the menu; everything after that runs only outside it.
     * The rest draws the hero, raises the level when experience suffices, and turns flags left by
     * combat (scorePending, critPending, waitingHit) into HUD effects once their slots are free.
     */
    @Override
    public final void paint(Graphics g, int x, int y)
    {
        int tick = Game.frameDelta;
        playTime += tick;
        // RmsStore.activeSlot is used 1-based, hence the minus one.
        RmsStore.slotPlayTimes[RmsStore.activeSlot - 1] += tick;
        if(!inMenu)
        {
            Achievements.onEvent((byte)5);
            if(stats[40] > 0)
            {
                if(VisualEffect.hudEffects[1] == null)
                    VisualEffect.setHudSlot((byte)1, Game.effectSheet, (short) 50, 45, 50, null, (byte) -1);
            } else
            {
                VisualEffect.hudEffects[1] = null;
            }
            LevelData ld = getAnimation();
            if(ld != null)
            {
                // Dungeon mode draws the extra animation-62 layer above the hero and advances it
                // with xStats; a frame flag of 6 on that layer spawns a follower group of frame
                // duration + 16. State 20 suppresses the layer during the transition.
                if(autoMode)
                {
                    ld.draw(g, attrs[7], animStateArr[0], x, y, attrs[16] == 0, frameIndices);
                    if(attrs[3] != 20)
                    {
                        LevelData showLand = Game.animations[62];
                        showLand.drawParts(g, 0, xStats[0], attrs[8] - Game.cameraX, attrs[9] - Game.cameraY - 10, attrs[15] == 0);
                        showLand.advanceFrame((short) 0, xStats);
                        showLand.isFrameSet(0, xStats[0]);
                        int frameFlags = showLand.getFrameFlags(0, xStats[0]);
                        if(frameFlags == 6)
                        {
                            int duration = showLand.getFrameDuration(0, xStats[0]);
                            FollowerUnit.spawnGroup((short) (duration + 16), this);
                        }
                    }
                } else
                {
                    ld.draw(g, attrs[7], animStateArr[0], x, y, attrs[16] == 0, null);
                    Image img = LevelData.sprites[1].image;
                }
            }
            // In dungeon mode an empty stats[48] gauge forces state 20, which runState turns back
            // into town mode.
            if(stats[48] == 0 && autoMode && !isRunning())
                setState((short)20);
            if(!hasFlag(8192))
                drawEffect(g, x, y - 50);
            // levelUp resets experience to 0, so this fires once per threshold; the level cap
            // matches levelUp's own cap of 100.
            if(experience >= levelUpExp && stats[0] < 100)
            {
                levelUp(1);
                VisualEffect.setHudSlot((byte)0, Game.effectSheet, (short) 40, x, y, null, (byte)1);
                overlayTicks = 0;
            }
            hasEffect2 = VisualEffect.hudEffects[0] != null && !VisualEffect.hudEffects[0].isFinished();
            if(needRefresh && !hasEffect2 && overlayTicks != 0)
                needRefresh = false;
            overlayTicks++;
            if(scorePending)
            {
                scorePending = false;
                // Digits become effects 20 to 29, placed left to right so the last digit sits at x
                // 745, followed by effect 30 at x 700. A combo of 12 draws effect 21 at 715, 22 at
                // 745 and 30 at 700.
                String sScore = String.valueOf(score / 50);
                if(score / 50 > UiController.maxCombo)
                    UiController.maxCombo = score / 50;
                if(score / 50 != 0)
                {
                    for(int k = 0; k < sScore.length(); k++)
                    {
                        VisualEffect.addSmokeEffect(Game.effectSheet, (short) (sScore.charAt(k) + 20 - 48),
                                775 - (sScore.length() - k) * 30, 90);
                        if(k == sScore.length() - 1)
                            VisualEffect.addSmokeEffect(Game.effectSheet, (short) 30, 700, 90);
                    }

                }
            }
            hasEffect1 = VisualEffect.hudEffects[5] != null && !VisualEffect.hudEffects[5].isFinished();
            if(critPending && !hasEffect1)
            {
                int k = GameUtil.randomUpTo(3) + 37;
                VisualEffect.setHudFlash(Game.effectSheet, (short)k, hitX, hitY);
                Game.shake(2, 400);
                critPending = false;
            }
            hasEffect3 = VisualEffect.hudEffects[2] != null && !VisualEffect.hudEffects[2].isFinished();
            if(waitingHit && !hasEffect3)
            {
                VisualEffect.setHudSlot((byte)2, Game.effectSheet, (short)53, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY, this, (byte)1);
                waitingHit = false;
            }
            // Counts frames since the last hit up to 49, where runState clears the combo.
            if(scoreBase % 50 < 49)
                scoreBase++;
            if(hasMenu) MapOverlay.drawScrollBanner(g, message);

        }
    }

    @Override
    public final void setState(short ns) {
        // Loops only so that an unlearned skill can retry as state 0 through continue; every other
        // path returns. Requests for negative values or 3 leave the state unchanged.
        while (ns >= 0 && ns != 3) {
            if (ns >= 4 && ns <= 7)
                playSound(ns - 4);
            if (ns >= 8 && ns <= 11)
                playSound(ns - 8);
            // Dungeon mode refuses states 14 to 16.
            if (autoMode && (ns == 14 || ns == 15 || ns == 16)) {
                return;
            }

            if (performing) {
                performAttack();
                if (isIdle()) {
                    performing = false;
                    attrs[3] = 0;
                }
                return;
            }
            // Records the transition and resets per-state data before the entry switches run;
            // oldState is what the switches below compare against.
            state = ns;
            prevState = attrs[3];
            int i = 21;
            activeSkill = -1;
            resetFlags();
            oldState = attrs[3];
            attrs[3] = ns;
            waitCount = 0;
            saveDirection();
            syncFacing();
            switch (oldState) {
                default:
                    break;

                // Leaving idle restarts the melee chain at step 0.
                case 0:
                    step = 0;
                    break;
            }
            switch (attrs[3]) {
                default:
                    break;

                case 1:
                    lastTarget = -1;
                    break;

                // Each ground attack state fixes step to its offset from 4, clears buffered
                // presses and releases any grabbed target.
                case 4:
                    attackCount = 0;
                    step = 0;
                    lastTarget = -1;
                    break;

                case 5:
                    attackCount = 0;
                    step = 1;
                    lastTarget = -1;
                    break;

                case 6:
                    attackCount = 0;
                    step = 2;
                    lastTarget = -1;
                    break;

                case 7:
                    attackCount = 0;
                    step = 3;
                    lastTarget = -1;
                    break;

                case 18:
                    actionTimer = 40;
                    break;

                // Skill states: i becomes the skill index (state - 21) / 3, so 21 maps to 0, 30 to
                // 3 and 42 to 7. The hero faces its movement side, then the skill must be learned
                // (else float 13 and a retry as state 0), off cooldown and affordable from
                // stats[4]; the cooldown then starts before falling through to actionTimer = 40.
                case 21:
                case 22:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    if (attrs[3] == 21 || attrs[3] == 22 || attrs[3] == 23) {
                        activeSkill = 0;
                        i = 0;
                    }
                    if (attrs[3] == 24 || attrs[3] == 25 || attrs[3] == 26) {
                        activeSkill = 1;
                        i = 1;
                    }
                    if (attrs[3] == 27 || attrs[3] == 28 || attrs[3] == 29) {
                        i = 2;
                        activeSkill = 2;
                    }
                    if (attrs[3] == 30 || attrs[3] == 31 || attrs[3] == 32) {
                        activeSkill = 3;
                        i = 3;
                    }
                    if (attrs[3] == 33 || attrs[3] == 34 || attrs[3] == 35) {
                        activeSkill = 4;
                        i = 4;
                    }
                    if (attrs[3] == 36 || attrs[3] == 37 || attrs[3] == 38) {
                        activeSkill = i = 5;
                    }
                    if (attrs[3] == 39 || attrs[3] == 40 || attrs[3] == 41) {
                        activeSkill = i = 6;
                    }
                    if (attrs[3] == 42 || attrs[3] == 43 || attrs[3] == 44) {
                        activeSkill = i = 7;
                    }
                    facing = (asFlag(attrs[16]));
                    syncFacing();
                    short ss[] = skills[i].getStats(skills[i].getLevel() - 1);
                    if (!skills[i].isLearned()) {
                        Game.floatTexts.addElement(new FloatText(13, -1, attrs[8], attrs[9]));
                        ns = 0;
                        continue;
                    }
                    if (skills[i].getCooldown() > 0) {
                        Game.showTip("\u6280\u80fd\u8fd8\u5728\u51b7\u5374\u4e2d");
                        return;
                    }
                    if (stats[4] - ss[0] < 0) {
                        Game.floatTexts.addElement(new FloatText(9, -1, attrs[8], attrs[9]));
                        return;
                    }
                    skills[i].setCooldown(skills[i].getCooldownTime());
                    // falls through

                case 19:
                    actionTimer = 40;
                    break;
            }
            switch (attrs[3]) {
                default:
                    waitingHit = false;
                    break;

                // Ground attacks 4 to 6 need stats[4] of at least stats[17]; otherwise the hero
                // falls back to state 0 with float type 9.
                case 4:
                case 5:
                case 6:
                    waitingHit = false;
                    if (stats[4] < stats[17]) {
                        setState((short) 0);
                        Game.floatTexts.addElement(new FloatText(9, -1, attrs[8], attrs[9]));
                        return;
                    }
                    break;

                case 21:
                case 22:
                case 23:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    // Only a change of state arms waitingHit; the level's cost in entry 0 is then
                    // taken through changeMp.
                    if (oldState != ns)
                        waitingHit = true;
                    changeMp(-skills[i].getStats(skills[i].getLevel() - 1)[0]);
                    if (oldState >= 21 && oldState <= 36) {
                        skillUsed = true;
                    }
                    break;
            }
            update();
            // Movement speed is twice the action speed of the new state.
            stats[1] = (short) (getActionSpeed() * 2);
            // A partner joins melee states 30% of the time and states 14 to 16 whenever it is not
            // already joining.
            if (partner != null) {
                if (isMeleeState()
                        && GameUtil.rollPercent(30)
                        && !partner.joinsAttack) {
                    partner.joinsAttack = true;
                }
                if (isSkillState() && GameUtil.rollPercent(100)
                        && !partner.joinsAttack) {
                    partner.joinsAttack = true;
                }
            }
            return;
        }
    }

    public final void setPendingExit(boolean b)
    {
        pendingExit = b;
    }

    public final boolean useByKind(byte kind)
    {
        // Uses the first bag item matching item templates 0 to 2 (kind 0) or 3 to 5 (kind 1),
        // trying templates in that order; nothing happens while flag 8192 or 16384 is set. Returns
        // true once useItem was called, whatever it returned.
        if(!hasFlag(8192) && !hasFlag(16384))
            switch(kind)
            {
            case 0:
                short c = 0;
                while(c <= 2)
                {
                    Equipment e = Equipment.create((short)0, c);
                    Enumeration items = bag.elements();
                    do
                    {
                        if(!items.hasMoreElements())
                            break;
                        Equipment e2 = (Equipment)items.nextElement();
                        if(e2.getId() == e.getId())
                        {
                            useItem(e2);
                            return true;
                        }
                    } while(true);
                    c++;
                }
                Game.showTip("");
                break;

            case 1:
                short e = 3;
                while(e <= 5)
                {
                    Equipment eq = Equipment.create((short)0, e);
                    Enumeration items = bag.elements();
                    do
                    {
                        if(!items.hasMoreElements())
                            break;
                        Equipment e2 = (Equipment)items.nextElement();
                        if(e2.getId() == eq.getId())
                        {
                            useItem(e2);
                            return true;
                        }
                    } while(true);
                    e++;
                }
                Game.showTip("");
                break;
            }
        return false;
    }

    /**
     * Removes count from an inventory stack, dropping the entry when nothing is left. It refuses
     * negative counts, unknown ids and worn items (data[6] == 1); a stack of 3 consumed by 3
     * reaches 0 and is removed, while a count of 0 leaves it at 3.
     */
    public final boolean consumeItem(int id, int count)
    {
        if(count < 0)
            return false;
        Equipment e = (Equipment)inventory.get(String.valueOf(id));
        if (e == null)
            return false;
        if(e.data[6] == 1)
            return false;
        if (e != null) {
            int count2 = e.data[2] - count;
            if (count2 > 0) {
                e.data[2] = (short) count2;
            } else {
                e.data[2] = (short) count2;
                inventory.remove(String.valueOf(id));
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Any Pickup or CombatUnit qualifies; an Enemy qualifies when its stats[50] is 100 or its y is
     * within 14 of targetY2, so with targetY2 at 200 an enemy at 210 is hit and one at 220 is not.
     * Other actors never qualify.
     */
    public final boolean isValidTarget(Actor a)
    {
        if(a instanceof Enemy)
        {
            if(((Enemy)a).stats[50] == 100)
                return true;
            Enemy enemy = (Enemy)a;
            if(a instanceof Pickup || a instanceof CombatUnit || Math.abs(targetY2 - enemy.attrs[9]) <= 14)
                return true;
        }

        if(a instanceof Pickup)
        {
            if(((Pickup)a).stats[50] == 100)
                return true;
            Pickup pickup = (Pickup)a;
            if(a instanceof Pickup || a instanceof CombatUnit || Math.abs(targetY2 - pickup.attrs[9]) <= 14)
                return true;
        }

        if(a instanceof CombatUnit)
        {
            if(((CombatUnit)a).stats[50] == 100)
                return true;
            CombatUnit unit = (CombatUnit)a;
            if(a instanceof CombatUnit || Math.abs(targetY2 - unit.attrs[9]) <= 14)
                return true;
        }

        return false;
    }

    /**
     * Applies an incoming hit unless flag 8192 or a running actionTimer blocks it, returning false
     * then. It may start a knockback fall, subtracts defense, lowers stats[2], shows the number,
     * handles death or revival and releases any grabbed target.
     */
    @Override
    public final boolean takeHit(Actor from, int damage)
    {
        if(hasFlag(8192))
            return false;
        if(actionTimer > 0)
            return false;
         knockVel = (short)getFrameWidth();
         knockAccel = (short)getFrameHeight();
        // A fall starts only when not already falling and the frame gives a nonzero velocity; the
        // landing line is the current y.
        if(!falling && knockVel != 0)
        {
            falling = true;
            moveStep = 0;
            attrs[4] = 100;
            targetY2 = attrs[9];
        }
        // Defense stats[7] is subtracted; a hit reduced to 0 or less is replaced by
        // GameUtil.randomUpTo(4) + 1, so damage 30 against defense 40 still deals that small
        // amount.
        damage -= stats[7];
        if(damage <= 0)
            damage = GameUtil.randomUpTo(4) + 1;
        // With progress value 44 set, a hit larger than the remaining stats[2] leaves 1 instead; a
        // hit equal to it still reaches 0.
        if(Game.progressValues[44] > 0 && stats[2] < damage)
            stats[2] = 1;
        else
            stats[2] -= damage;
        Achievements.enabled = true;
        Game.refreshView();
        totalDamage += damage;
        short playerX = Game.hero.attrs[8];
        short playerY = Game.hero.attrs[9];
        GameUtil.angleOf(playerX - attrs[8], playerY - attrs[9]);
        TextEffect.add(""+damage, 7, attrs[8] - Game.cameraX, attrs[9] - 72 - Game.cameraY, dirFlag, this);
        // At 0 or below the hero dies unless Game.canRevive() allows it, in which case stats[2] is
        // held at 1. Death plays both death sounds, enters state 18 and sets flag 16384, which
        // stops the gauges and item use.
        if(stats[2] <= 0)
            if(!Game.canRevive())
            {
                SoundManager.suspendMusic();
                SoundManager.effects.play(SoundIds.EFFECT_DEAD);
                SoundManager.effects.play(SoundIds.SOUND_DEAD);
                setState((short)18);
                setFlag(16384);
                ScreenTransition.requestState(0);
            } else
            {
                stats[2] = 1;
            }
        if(lastTarget != -1)
        {
            Game.actors[lastTarget].setState((short)0);
            lastTarget = -1;
        }
        Game.redrawNeeded = true;
        return true;
    }

    public final boolean addItem(Equipment item, boolean showFloatingText, Chaser2 follower)
    {
        // Adds a new copy of an item to the inventory with a stack of 1 and returns true. The
        // highest encoded value among owned copies with the same id is found first; with none, enc
        // stays 0 and data[3] grows by 100, and the key is built after that change.
        Enumeration it = inventory.elements();
        int enc = 0;
        while(it.hasMoreElements())
        {
            Equipment e = (Equipment)it.nextElement();
            if(e.getId() == item.getId())
                enc = e.getEncoded() > enc ? e.getEncoded() : enc;
        }

        // new copies get an encoded id above every owned copy of the same item
        item.data[3] += enc + 100;
        item.data[2] = 1;
        inventory.put(String.valueOf(item.getEncoded()), item);
        if(showFloatingText)
            Game.floatTexts.addElement(new FloatText(5, item.getName(), attrs[8], attrs[9], follower));
        return true;
    }

    public final boolean consumeItemStack(Equipment item, int count)
    {
        return item == null ? false : consumeItem(item.getEncoded(), count);
    }

    /**
     * Binds m as partner when it exists and is not already marked; a previous partner is released
     * first, and the new one takes the hero's level.
     */
    public final boolean setPartner(Monster2 m)
    {
        boolean result = false;
        if(m != null && !m.marked)
        {
            if(partner != null)
                releasePartner();
            partner = m;
            partner.setLevel((short)stats[0]);
            attachPartner();
            result = true;
        }
        return result;
    }

    /**
     * Equips the inventory copy with e's encoded id. The slot is found through stats[22 + kind];
     * any item already there is unequipped first, with prevEquipId and prevItemType holding the
     * old and new ids. The new item is marked worn (data[6] = 1), a weapon sets the effect in
     * stats[50], and stats are recalculated. Visuals change only when the ids differ, and every
     * path returns 0.
     */
    public final int equipItem(Equipment e)
    {
        short encoded = e.getEncoded();
        e = (Equipment) inventory.get(String.valueOf(encoded));
        prevEquipId = -1;
        prevItemType = -2;
        prevItemType = e.getId();
        int i;
        switch (e.getKind()) {
            case 0:
                i = 22;
                break;

            case 1:
                i = 23;
                break;

            case 2:
                i = 24;
                break;

            case 3:
                i = 25;
                break;

            case 4:
                i = 26;
                break;

            default:
                i = -1;
                break;
        }
        // stats[i] turns the type index into a slot number in equipSlots.
        i = stats[i];
        int oldItemIdx = equipSlots[i];
        if (oldItemIdx != -1) {
            lastEquipId = oldItemIdx;
            prevEquipId = ((Equipment) inventory.get(String.valueOf(oldItemIdx))).getId();
            if (e.getKind() == 0) {
                lastEquipSlot = oldItemIdx;
            }
            unequip(oldItemIdx);
        }
        equipSlots[i] = encoded;
        e.data[11] = 0;
        if (e.getId() == 46 && e.getKind() == 0) {
            specialItemId = encoded;
        }
        if (e.getKind() == 0) {
            stats[50] = e.getEffectId();
        }
        recalcStats((byte) 1);
        e.data[6] = 1;
        if (prevEquipId != prevItemType) {
            // The item's detail string holds a number whose thousands give the visual: "3000"
            // yields 3. Role 0 applies it to the weapon icon, role 1 to frame 6; a blank detail
            // returns at once.
            String s = e.getDetail();
            if (!s.trim().equals("")) {
                i = Integer.parseInt(s) / 1000;
                switch (stats[20]) {
                    case 0:
                        switch (e.getKind()) {
                            case 0:
                                weaponId = i;
                                stats[54] = i;
                                setEquipIcon(weaponId);
                                break;
                        }
                        break;
                    case 1:
                        setFrameOf(6, i);
                        break;
                }
            }
            else {
                return 0;
            }
        }
        prevEquipId = -1;
        prevItemType = -2;
        return 0;
    }

    /**
     * Handles state 18 each tick: once the death animation is idle it leaves dungeon mode, counts
     * the death, moves to state 19, clears the shake and pending text, and opens screen 10 with
     * game state 17.
     */
    @Override
    public final void onCharge()
    {
        deathPending = false;
        if(isIdle())
        {
            if(autoMode)
                enterTown();
            SlotState.deathCount++;
            Achievements.onEvent((byte)7);
            Game.hero.setState((short)19);
            Game.shakeX = 0;
            Game.shakeY = 0;
            GameUtil.pendingText = "";
            UiController.enterScreen(10);
            Game.setState((byte)17);
        }
    }

    /**
     * Entering the menu sets flags 16 and 8, which isAlive requires, idles the hero, switches the
     * game mode and centers the camera 400 by 240 from it; leaving resets attrs[4], idles and
     * takes the start position from Game.startPositions[0].
     */
    public final void setInMenu(boolean in)
    {
        if(in)
        {
            inMenu = true;
            setFlag(16);
            setFlag(8);
            setState((short) 0);
            Game.setMode(this, 15);
            Game.centerCamera(attrs[8] - 400, attrs[9] - 240);
        } else
        {
            inMenu = false;
            attrs[4] = 0;
            setState((short) 0);
            startX = Game.startPositions[0][8];
            startY = Game.startPositions[0][9];
        }
    }

    /**
     * Bag counterpart of consumeItem without the worn check: the stack drops by count and the
     * entry is removed at 0 or below; an unknown id prints its low 12 bits and returns false.
     */
    public final boolean removeFromBag(int id, int count)
    {
        Equipment e = (Equipment) bag.get(String.valueOf(id));
        if (e == null) {
            System.out.println("" + (id & 0xfff));
            return false;
        } else {
            int count2 = e.data[2] - count;
            if (count2 > 0) {
                e.data[2] = (short) count2;
            } else {
                e.data[2] = (short) count2;
                bag.remove(String.valueOf(id));
            }
            return true;
        }
    }

    /**
     * Kinds 2 and 3 are added as count separate copies built from template e.data[1], each through
     * addToBag; other kinds add count to a bag stack with the same name, or insert e itself with
     * count added to its own data[2]. A stack of 4 receiving 3 becomes 7.
     */
    public final boolean stackToBag(Equipment e, int count)
    {
        if(e.getKind() == 3 || e.getKind() == 2)
        {
            for(int j = 0; j < count; j++)
            {
                addToBag(Equipment.create((short)0, e.data[1]), false, null);
            }

            return true;
        }
        for(Enumeration it = bag.keys(); it.hasMoreElements();)
        {
            String key = (String)it.nextElement();
            Equipment bagItem = (Equipment)bag.get(key);
            if(Equipment.isSameName(bagItem, e))
            {
                bagItem.data[2] += count;
                return true;
            }
        }

        e.data[2] += count;
        bag.put(String.valueOf(e.getEncoded()), e);
        return true;
    }

    /**
     * Adds one unit: a bag item with the same name gains 1, otherwise e is inserted under its
     * encoded id with data[2] raised by one. Both paths return true.
     */
    public final boolean addToBag(Equipment e, boolean showFloatingText, Chaser2 follower)
    {
        for(Enumeration it = bag.keys(); it.hasMoreElements();)
        {
            String key = (String)it.nextElement();
            Equipment bagItem = (Equipment)bag.get(key);
            if(Equipment.isSameName(bagItem, e))
            {
                bagItem.data[2]++;
                if(showFloatingText)
                    Game.floatTexts.addElement(new FloatText(4, e.getName(), attrs[8], attrs[9], follower));
                return true;
            }
        }

        e.data[2]++;
        bag.put(String.valueOf(e.getEncoded()), e);
        if(showFloatingText)
            Game.floatTexts.addElement(new FloatText(4, e.getName(), attrs[8], attrs[9], follower));
        return true;
    }

    /**
     * 初始化
     * =====================
     */
    @Override
    public final void init()
    {
        // Builds the hero from the loaded attributes: stats are reallocated with 55 entries, base
        // values copied from attrs 23 to 27, gauge and interval defaults set, item kinds mapped to
        // slots 0 to 5 and the skills created. It then starts at level 1, recalculates, and lifts
        // the hero to level 40 through levelUp(39).
        restoreOnTick = false;
        deathPending = false;
        stats = new int[55];
        stats[15] = attrs[23];
        stats[16] = attrs[24];
        stats[12] = attrs[25];
        stats[17] = attrs[26];
        stats[18] = attrs[27];
        float divisor = attrs[35];
        statScale[0] = attrs[29] / divisor;
        statScale[1] = attrs[30] / divisor;
        statScale[2] = attrs[31] / divisor;
        statScale[3] = attrs[32] / divisor;
        statScale[4] = attrs[33] / divisor;
        statScale[5] = attrs[34] / divisor;
        // stats[48] is the gauge that dungeon mode drains and town refills up to stats[49];
        // stats[51] and stats[52] are the tick intervals for those steps, and stats[50] of -1
        // means no weapon effect.
        stats[47] = 300;
        stats[48] = 0;
        stats[49] = 100;
        stats[50] = -1;
        stats[51] = 2;
        stats[52] = 15;
        // Role 0; the DataTables rows for curves and skills are chosen by stats[20].
        stats[20] = 0;
        stats[22] = 0;
        stats[23] = 1;
        stats[24] = 2;
        stats[25] = 3;
        stats[26] = 4;
        stats[27] = 5;
        SlotState.levelCounts = new int[6][2];
        for (int i = 0; i < SlotState.levelCounts.length; i++) {
            for (int j = 0; j < 2; j++) {
                SlotState.levelCounts[i][j] = 0;
            }
        }
        for (int i = 0; i < 6; i++) {
            equipSlots[i] = -1;
        }
        totalMoney = Game.money;
        skills = new Skill[8];
        skillLevels = new short[8];
        short roleSkills[] = DataTables.roleSkills[stats[20]];
        for(int i = 0; i < 8; i++)
        {
            skills[i] = new Skill(GameConstants.thresholdSteps[i], i);
            skillLevels[i] = roleSkills[i * 2];
        }

        stats[0] = 1;
        recalcStats((byte)0);
        skillPoints = 2;
        stats[11] = 1;
        attrs[3] = 0;
        facing = attrs[15];
        dirFlag = attrs[16];
        actionTimer = -1;
        stats[4] = stats[5];
        stats[2] = stats[3];
        pathTable = (new short[][] {
            {0, 2, 3},
            {5, 6, 7}
        });
        short initItems[] = {

        };
        for(int i = 0; i < initItems.length; i++)
        {
            Equipment e = Equipment.create((short)1, initItems[i]);
            addItem(e, false, null);
            equipItem(e);
        }

        for(int i = 0; i < 8; i++)
            skills[i].resetLevel();

        // From level 1 this adds 39 levels without the level-up sound, since levelUp skips the
        // sound only for 39, then refills both values.
        levelUp(39);
        stats[2] = stats[3];
        stats[4] = stats[5];
    }

    /**
     * 升级
     * =====================
     */
    public final void levelUp(int type)
    {
        // Raises the level by type, capped at 100: from 98, levelUp(5) adds 2. Each level is worth
        // 5 skill points and one stats[11]; curve deltas between the old and new level are added
        // to the stored stats, experience is reset, the next threshold comes from curve 11, and
        // recalcStats and the partner's level follow.
        if(type != 39)
            SoundManager.effects.play(SoundIds.EFFECT_LEVELUP);
        if(stats[0] + type > 100)
            type = 100 - stats[0];
        if(type != 0)
        {
            short before[] = new short[12];
            // Entry 11 is the experience curve, so it is skipped here and turned into levelUpExp
            // below.
            for(int i = 0; i < 12; i++)
                if(i != 11)
                    before[i] = (short)calcStat(i);

            stats[0] += type;
            short after[] = new short[12];
            for(int i = 0; i < 12; i++)
            {
                int v = calcStat(i);
                if(i == 11)
                    levelUpExp = v;
                else
                    after[i] = (short)v;
            }

            stats[34] += after[8] - before[8];
            stats[3] += after[1] - before[1];
            stats[5] += after[3] - before[3];
            stats[6] += after[4] - before[4];
            stats[7] += after[5] - before[5];
            stats[6] += (stats[6] * (after[9] - before[9])) / 100;
            stats[7] += (stats[7] * (after[10] - before[10])) / 100;
            stats[8] += after[6] - before[6];
            stats[41] += after[7] - before[7];
            experience = 0;
            stats[11] += type * 1;
            Game.sceneTick = 0;
            needRefresh = true;
            skillPoints += type * 5;
            recalcStats((byte)0);
            if(partner != null)
                partner.setLevel((short)stats[0]);
        } else
        {
            Game.showTip("");
        }
    }

    public final boolean unequipItem(Equipment e)
    {
        return unequip(e.getEncoded());
    }

    public final boolean removeFromBagItem(Equipment e, int count)
    {
        return removeFromBag(e.getEncoded(), count);
    }

    /**
     * 使用物品
     * =====================
     */
    public final byte useItem(Equipment e)
    {
        // Uses one unit from the bag stack with e's encoded id and returns 0, or 1 when none is
        // there. Nonzero item stats apply in index order: stat 0 needs stats[2] below stats[3] and
        // stat 2 needs stats[4] to differ from stats[5]; a refusal shows its tip and returns 3 or
        // 2 before the stack is touched.
        byte b = 0;
        short id = e.getEncoded();
        e = (Equipment) bag.get(String.valueOf(id));
        if (e == null || e.data[2] <= 0) {
            return 1;
        }
        short []s = e.getStats();
        for(int i = 0; i < s.length; i++)
        {
            if(s[i] != 0)
                switch(i)
                {
                case 0:
                    boolean rs = stats[2] < stats[3];
                    if(!rs)
                    {
                        Game.showTip(rejectMessages[3]);
                        return 3;
                    }
                    addGold(s[0], true);
                    SoundManager.effects.play(SoundIds.EFFECT_USEITEM);
                    break;

                case 2:
                    rs = stats[4] == stats[5];
                    if(rs)
                    {
                        Game.showTip(rejectMessages[2]);
                        return 2;
                    }
                    addHp(s[i]);
                    SoundManager.effects.play(SoundIds.EFFECT_USEITEM);
                    break;
                }
        }

        clampStats();
        if(partner != null)
            partner.clampStats();
        e.data[2]--;
        if(e.data[2] <= 0)
            bag.remove(String.valueOf(id));
        Achievements.bonusMode = true;
        return b;
    }

    /**
     * Adds num to stats[4] with a type 1 float and clamps.
     */
    public final void addHp(int num)
    {
        stats[4] += num;
        Game.floatTexts.addElement(new FloatText(1, num, attrs[8], attrs[9]));
        clampStats();
    }

    @Override
    public final byte[][] getData()
    {
        return null;
    }

    @Override
    public final int getFrameTimeLeft()
    {
        return Game.animations[attrs[6]].getFrameDuration(attrs[7], animStateArr[0]);
    }

    public final void addExperience(int delta)
    {
        experience += delta;
    }

    @Override
    public final boolean isAlive()
    {
        // The hero counts as a live target only when stats[2] is not exactly -1, flags 16 and 8
        // are set and 8192 is not, the state is none of 14, 17, 18 or 21, and actionTimer has run
        // out. A null stats array passes the first test.
        return (stats == null || stats[2] != -1) && hasFlag(16) && hasFlag(8) && !hasFlag(8192) && attrs[3] != 18 && attrs[3] != 14 && attrs[3] != 21 && attrs[3] != 17 && actionTimer <= 0;
    }

    /**
     * Adds money to Game.money and refreshes the short display copy stats[10], capped at 32767,
     * and totalMoney: with Game.money at 40000, stats[10] becomes 32767 and totalMoney 40000. A
     * total of 0x7fffffff leaves totalMoney at that value.
     */
    @Override
    public final void onHit(int money)
    {
        if(totalMoney < stats[10])
            totalMoney = stats[10];
        Game.money += money;
        if(Game.money < 0x7fffffff)
        {
            if(Game.money <= 32767)
                stats[10] = (short)Game.money;
            else
                stats[10] = 32767;
            totalMoney = Game.money;
        } else
        {
            totalMoney = 0x7fffffff;
        }
        Achievements.onEvent((byte)3);
    }

    /**
     * 状态逻辑
     * =====================
     */
    @Override
    public final boolean runState() {
        // Main tick. Outside the menu it refills if requested, drains or fills the stats[48]
        // gauge, runs the knockback fall, ticks cooldowns, advances combos, reads input, sets
        // facing, steps the sprite, updates the combo score, then dispatches on attrs[3]. Cases
        // that break out of stateSwitch fall to setState(0); break handled skips it. The menu
        // branch at the end only walks.
        GameUtil.frameCounter--;
        Game.frameCounterB--;
        UiController.playTicks++;
        if (!inMenu) {
            if (restoreOnTick) {
                stats[2] = (short) stats[3];
                stats[4] = (short) stats[5];
            }
            if (!hasFlag(8192) && !hasFlag(16384)) {
                // In dungeon mode every stats[51] ticks (2 by default) the gauge drops by 1 and
                // stats[2] by stats[53]; in town every stats[52] ticks (15) it rises by 1. State
                // 20 pauses both.
                if (autoMode) {
                    int interval = stats[51];
                    if (GameUtil.frameCounter % interval == 0L && !isRunning()) {
                        addStun(-1);
                        addGold(-stats[53], false);
                    }
                } else {
                    int interval = stats[52];
                    if (GameUtil.frameCounter % interval == 0L && !isRunning()) {
                        addStun(1);
                    }
                }
            }
            // Landing snaps to targetY2 and resets attrs[4]; a hero knocked into state 15 moves on
            // to 19.
            if (falling) {
                if (moveStep % 2 == 0) {
                    attrs[9] += knockVel;
                    knockVel += knockAccel;
                }
                if (attrs[9] >= targetY2 || knockAccel == 0) {
                    attrs[9] = targetY2;
                    if (attrs[3] == 15)
                        setState((short) 19);
                    attrs[4] = 0;
                    falling = false;
                }
                moveStep++;
            } else {
                targetY2 = attrs[9];
            }
            idleTicks++;
            switch (attrs[3]) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 18:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                    idleTicks = 0;
                    break;
                default:
                    break;
            }
            // Learned skills count their cooldown down; a skill in state 0 becomes state 1 when it
            // reaches 0.
            for (int j = 0; j < skills.length; j++) {
                if (skills[j].isLearned()) {
                    skills[j].setCooldown(skills[j].getCooldown() - 1);
                    if (skills[j].state == 0 && skills[j].getCooldown() == 0) {
                        skills[j].state = 1;
                    }
                }
            }

            // advance each combo whose next key is held, drop the ones that miss
            if (InputState.isAnyPressed()) {
                for (int combo = 0; combo < comboTable.length; combo++) {
                    int keyStep = comboTable[combo][COL_STATE];
                    if (keyStep >= 0) {
                        if (InputState.isKeyDown(attackFrames[combo][keyStep])) {
                            comboTable[combo][COL_STATE]++;
                            comboTable[combo][COL_COUNTER] = 0;
                            if (comboTable[combo][COL_STATE] >= attackFrames[combo].length) {
                                comboTable[combo][COL_STATE] = -1;
                            }
                        } else {
                            resetCombo(combo);
                        }
                    }
                }
            }
            updateCombo();
            // Facing is updated only in idle, walk and the skill states 36 to 38: codes 1 to 8 and
            // 9 to 16 map to facings 2, 3, 0, 1, 4, 5, 6, 7, and dirFlag becomes 0 for 3, 5, 7 and
            // 1 for 4, 6, 8 with their +8 codes.
            if (attrs[3] == 0 || attrs[3] == 1 || attrs[3] == 2 || attrs[3] == 3 || attrs[3] == 36 || attrs[3] == 37 || attrs[3] == 38) {
                turning = false;
                switch (input) {
                    case 3:
                    case 5:
                    case 7:
                    case 11:
                    case 13:
                    case 15:
                        dirFlag = 0;
                        break;
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                    case 14:
                    case 16:
                        dirFlag = 1;
                        break;
                    default:
                        break;
                }
                switch (input) {
                    default:
                        break;

                    case 1:
                    case 9:
                        facing = 2;
                        break;

                    case 2:
                    case 10:
                        facing = 3;
                        break;

                    case 3:
                    case 11:
                        facing = 0;
                        break;

                    case 4:
                    case 12:
                        facing = 1;
                        break;

                    case 5:
                    case 13:
                        facing = 4;
                        break;

                    case 6:
                    case 14:
                        facing = 5;
                        break;

                    case 7:
                    case 15:
                        facing = 6;
                        break;

                    case 8:
                    case 16:
                        facing = 7;
                        break;
                }
                // turning marks a request for the opposite of the current attrs[15].
                if (facing == 2 && attrs[15] == 3)
                    turning = true;
                else if (facing == 3 && attrs[15] == 2)
                    turning = true;
                else if (facing == 0 && attrs[15] == 1)
                    turning = true;
                else if (facing == 1 && attrs[15] == 0)
                    turning = true;
                else if (facing == 4 && attrs[15] == 7)
                    turning = true;
                else if (facing == 7 && attrs[15] == 4)
                    turning = true;
                else if (facing == 5 && attrs[15] == 6)
                    turning = true;
                else if (facing == 6 && attrs[15] == 5)
                    turning = true;
            }
            // Frame commands 6 and 7 spawn a follower group whose id is the frame duration, plus
            // 16 for role 1 and 16 more for command 6: duration 4, role 0, command 6 gives 20.
            int i = getFrameCommand();
            if (i == 7 || i == 6) {
                int groupId = Game.animations[attrs[6]].getFrameDuration(attrs[7], animStateArr[0]);
                if (stats[20] == 1)
                    groupId += 16;
                if (i == 6) {
                    groupId += 16;
                    FollowerUnit.spawnGroup((short) groupId, this);
                } else {
                    FollowerUnit.spawnGroup((short) groupId, this);
                }
            }
            /**
             * 积分系统
             * =====================
             */
            if (score / 50 > peakScore) {
                peakScore = score / 50;
                UiController.maxCombo = peakScore;
                Achievements.onEvent((byte) 4);
            }
            if (peakScore > topScore)
                topScore = peakScore;
            if (scoreBase % 50 == 49) {
                score = 0;
            }
            // Commands 2 to 4 are stepped by performAttack instead, so each frame steps once.
            if (isFrameValid()) {
                int j = getFrameCommand();
                if (j != 2 && j != 3 && j != 4)
                    stepByFrame();
            }
            if (actionTimer >= 0) actionTimer--;

            handled:
            {
                stateSwitch:
                switch (attrs[3]) {
                    case 0:
                    case 2:
                        switch (input) {
                            default:
                                break;

                            // Without input the hero waits: after 41 idle ticks state 0 becomes
                            // state 2, and state 2 returns to 0 when its animation ends.
                            case 0:
                                waitCount++;
                                if (attrs[3] == 2) {
                                    if (isIdle())
                                        setState((short) 0);
                                } else if (waitCount > 40) {
                                    setState((short) 2);
                                }
                                break;

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (attrs[15] != facing) {
                                    saveDirection();
                                    syncFacing();
                                    setState((short) 1);
                                } else {
                                    setState((short) 1);
                                }
                                break;

                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                setState((short) 3);
                                if (attrs[15] != facing) {
                                    saveDirection();
                                    syncFacing();
                                    setState((short) 1);
                                } else {
                                    setState((short) 1);
                                }
                                break;

                            // Attack input: a successful pickup plays state 12, otherwise attack
                            // state 4.
                            case 18:
                                if (!forceUse ? !pickUpItem() : true)
                                    setState((short) 4);
                                else
                                    setState((short) 12);
                                break;

                            case 19:
                                useSkillSlot(0);
                                break;

                            case 20:
                                useSkillSlot(1);
                                break;

                            case 21:
                                useSkillSlot(2);
                                break;
                        }
                        // The idle states consume the input so it does not carry into the next
                        // tick.
                        input = 0;
                        break handled;

                    case 1:
                        onWalk();
                        break handled;

                    case 3:
                        if (!turning) {
                            switch (input) {
                                default:
                                    break;

                                // Without input, waitCount counts down from 0 (setState leaves it
                                // there) and the hero stops at -6, so it keeps moving 6 ticks
                                // after the key is released.
                                case 0:
                                    if (waitCount > 0) {
                                        waitCount = -1;
                                    } else {
                                        waitCount--;
                                    }
                                    if (waitCount < -5) {
                                        setState((short) 0);
                                    }
                                    move(attrs[15], stats[1], stats[1]);
                                    break;

                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    if (attrs[15] != facing) {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    move(attrs[15], stats[1], stats[1]);
                                    break;

                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                    if (attrs[15] != facing) {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    move(attrs[15], stats[1], stats[1]);
                                    break;

                                case 18:
                                    facing = asFlag(attrs[16]);
                                    syncFacing();
                                    setState((short) 8);
                                    break;

                                case 19:
                                    useSkillSlot(0);
                                    break;

                                case 20:
                                    useSkillSlot(1);
                                    break;

                                case 21:
                                    useSkillSlot(2);
                                    break;
                            }
                            break handled;
                        }
                        // While turning, this break reaches setState(0) below.
                        break;

                    // Ground chain: each valid frame strikes and keeps the hero facing its side.
                    // When the animation ends, a buffered press advances to the next step and a
                    // finished fourth step returns to idle.
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 33:
                    case 34:
                    case 35:
                        if (isFrameValid()) {
                            clampStats();
                            performAttack();
                            facing = asFlag(attrs[16]);
                            syncFacing();
                            if (attrs[15] != facing) {
                                saveDirection();
                                syncFacing();
                            }
                        }
                        switch (input) {
                            default:
                                break;

                            case 0:
                                if (isIdle())
                                    if (attackCount > 0) {
                                        attackCount--;
                                        step++;
                                        // Past step 3 the chain ends: step returns to 0 and
                                        // breaking stateSwitch lands on setState(0).
                                        if (step > 3) {
                                            step = 0;
                                            break stateSwitch;
                                        }
                                        setState((short) (step + 4));
                                    } else {
                                        setState((short) 0);
                                    }
                                break;

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (isIdle())
                                    setState((short) 1);
                                if (attrs[15] != facing) {
                                    saveDirection();
                                    syncFacing();
                                }
                                break;

                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                if (isIdle())
                                    setState((short) 1);
                                if (attrs[15] != facing) {
                                    saveDirection();
                                    syncFacing();
                                }
                                break;

                            // A new press is buffered and, if the animation has already ended,
                            // spent at once; after step 3 the chain wraps back to state 4.
                            case 18:
                                attackCount++;
                                if (isIdle()) {
                                    if (attackCount > 0) {
                                        attackCount--;
                                        step++;
                                    } else {
                                        step = 0;
                                    }
                                    if (step > 3)
                                        step = 0;
                                    setState((short) (step + 4));
                                }
                                break;

                            case 19:
                                useSkillSlot(0);
                                break;

                            case 20:
                                useSkillSlot(1);
                                break;

                            case 21:
                                useSkillSlot(2);
                                break;
                        }
                        break handled;

                    // Moving chain, like the ground chain but in states 8 + step and moving each
                    // tick; a plain direction stops it into state 0.
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        if (isFrameValid()) {
                            clampStats();
                            performAttack();
                            facing = asFlag(attrs[16]);
                            syncFacing();
                            if (attrs[15] != facing) {
                                saveDirection();
                                syncFacing();
                            }
                        }
                        switch (input) {
                            default:
                                break;

                            case 0:
                                if (isIdle()) {
                                    if (attackCount > 0) {
                                        attackCount--;
                                        step++;
                                        if (step <= 3) {
                                            setState((short) (step + 8));
                                        } else {
                                            step = 0;
                                            setState((short) 0);
                                        }
                                    } else {
                                        setState((short) 0);
                                    }
                                }
                                move(attrs[15], stats[1], stats[1]);
                                break;

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                setState((short) 0);
                                break;

                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (isIdle())
                                    setState((short) 3);
                                if (attrs[15] != facing) {
                                    saveDirection();
                                    syncFacing();
                                }
                                move(attrs[15], stats[1], stats[1]);
                                break;

                            // Input 17 on an ended animation reaches setState(0) below.
                            case 17:
                                if (isIdle())
                                    break stateSwitch;
                                break;

                            case 18:
                                attackCount++;
                                if (isIdle()) {
                                    if (attackCount > 0) {
                                        attackCount--;
                                        step++;
                                    } else {
                                        step = 0;
                                    }
                                    if (step > 3)
                                        step = 0;
                                    setState((short) (step + 8));
                                }
                                break;

                            case 19:
                                useSkillSlot(0);
                                break;

                            case 20:
                                useSkillSlot(1);
                                break;

                            case 21:
                                useSkillSlot(2);
                                break;
                        }
                        break handled;

                    case 12:
                        if (isIdle())
                            setState((short) 0);
                        break handled;

                    case 14:
                        if (isIdle()) {
                            setState((short) 19);
                            attrs[15] = attrs[16];
                            facing = attrs[15];
                        }
                        move(attrs[15], stats[1], stats[1]);
                        break handled;

                    // Landing from a knockback: once idle and on the ground, snap to the line,
                    // then roll skill 4's chance for state 33 or go idle.
                    case 15:
                    case 16:
                        if (isIdle() && !falling) {
                            attrs[9] = targetY2;
                            boolean useSkill = false;
                            if (skills[4].isLearned())
                                useSkill = GameUtil.rollChance(skillCooldowns[skills[4].getLevel() - 1], 100);
                            if (useSkill)
                                setState((short) 33);
                            else
                                setState((short) 0);
                            attrs[15] = attrs[16];
                            facing = attrs[15];
                        }
                        move(attrs[15], stats[1], stats[1]);
                        break handled;

                    case 17:
                        performAttack();
                        if (isIdle())
                            setState((short) 0);
                        move(attrs[15], stats[1], stats[1]);
                        break handled;

                    case 18:
                        onCharge();
                        break handled;

                    case 19:
                        if (isIdle()) {
                            if (dashing) {
                                setState((short) 17);
                                dashing = false;
                                break handled;
                            }
                            dashing = true;
                        }
                        if (isFrameValid())
                            performAttack();
                        break handled;

                    // The transition keeps actionTimer at 5, so hits are ignored. When its
                    // animation ends autoMode flips; both branches end with a plain break that
                    // reaches setState(0).
                    case 20:
                        actionTimer = 5;
                        if (isIdle()) {
                            autoMode = !autoMode;
                            if (autoMode) {
                                VirtualDevice.enableZoom();
                                attrs[6] = 49;
                                ScreenTransition.requestState(1);
                                frameIndices = Game.animations[attrs[6]].copyImageChoices();
                                UiController.refresh();
                                Game.progressValues[60] = 1;
                                Achievements.stage++;
                                Achievements.onEvent((byte) 7);
                                break;
                            }
                            actionTimer = 20;
                            attrs[6] = 0;
                            ScreenTransition.requestState(0);
                            frameIndices = Game.animations[attrs[6]].copyImageChoices();
                            UiController.refresh();
                            Game.progressValues[60] = 0;
                            break;
                        }
                        break handled;

                    case 21:
                    case 22:
                    case 23:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                        // Skill states: no input stops movement with speed 0, states 36 to 38 may
                        // be steered at speed 5, a skill slot can chain into another skill, each
                        // tick strikes, and an ended animation returns to idle.
                        waitCount++;
                        switch (input) {
                            case 0:
                                stats[1] = 0;
                                break;

                            default:
                                break;

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                if (attrs[3] == 36 || attrs[3] == 37 || attrs[3] == 38) {
                                    if (attrs[15] != facing) {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    stats[1] = 5;
                                    move(attrs[15], stats[1], stats[1]);
                                }
                                break;

                            case 19:
                                useSkillSlot(0);
                                break;

                            case 20:
                                useSkillSlot(1);
                                break;

                            case 21:
                                useSkillSlot(2);
                                break;
                        }
                        performAttack();
                        if (isIdle())
                            setState((short) 0);
                        break handled;

                    case 100:
                        moveToTarget();
                        break handled;

                    default:
                        break handled;
                }
                setState((short) 0);
            }
            // Every 10 ticks both stats[2] and stats[4] regain 1, skipping the tick where the
            // counter is 0.
            if (GameUtil.frameCounter % 10L == 0L && GameUtil.frameCounter != 0L) {
                stats[2]++;
                stats[4]++;
                clampStats();
            }
            if (partner != null && UiController.isCompanionDismissed()) {
                partner.setState((short) 8);
                UiController.companionDismissed = false;
            }
            // Rebuilds the companion from Game.pendingActor with sheet UiController.companionId,
            // the current mode and state 7. If the active companion index differs, the mode, sheet
            // id and loaded animation resources switch to that one.
            if (pendingExit) {
                UiController.companionSummoned = false;
                pendingExit = false;
                Game.pendingActor.attrs[6] = UiController.companionId;
                Game.hero.setPartner(Game.pendingActor);
                Game.hero.partner.attrs[6] = UiController.companionId;
                Game.hero.partner.setMode(UiController.currentCompanionMode);
                Game.hero.partner.setState((short) 7);
                if (UiController.activeCompanionIndex != UiController.currentCompanionMode) {
                    Game.hero.partner.setMode(UiController.activeCompanionIndex);
                    UiController.companionId = Monster2.sheetIds[UiController.activeCompanionIndex];
                    Game.pendingActor.attrs[6] = UiController.companionId;
                    Game.hero.partner.attrs[6] = UiController.companionId;
                    if (RenderConfig.altMode) {
                        Game.loadResources((new int[]{UiController.companionId}), Game.animations, Game.sprites);
                    } else {
                        Game.loadResources(Strings.animationFile, (new int[]{UiController.companionId}), Game.animations, Game.sprites);
                    }
                }
            }
            // Frames that hit nothing advance animStateArr[1] by the frame's low flag.
            if (hasFlag(8) && isFrameValid() && !attacked)
                animStateArr[1] += getFrameFlagLow();
            return false;
        }
        // Menu branch: fixed speed 6 and only directions 1 to 4; no input returns without moving.
        stats[1] = 6;
        updateCombo();
        switch (input) {
            default:
                break;

            case 0:
                return false;

            case 1:
                attrs[7] = 0;
                facing = 2;
                break;

            case 2:
                attrs[7] = 0;
                facing = 3;
                break;

            case 3:
                attrs[7] = 0;
                facing = 0;
                dirFlag = (short) ((rightwardFlag(facing) + 1) % 2);
                saveDirection();
                break;

            case 4:
                attrs[7] = 0;
                facing = 1;
                dirFlag = (short) ((rightwardFlag(facing) + 1) % 2);
                saveDirection();
                break;
        }
        if (attrs[15] != facing) {
            syncFacing();
        }
        move(attrs[15], stats[1], stats[1]);
        return false;
    }

    /**
     * Returns the encoded id worn in the slot that stats[type] names, or -1; type is 22 + kind.
     */
    public final int getEquip(int type)
    {
        int index = stats[type];
        return equipSlots[index];
    }

    public final boolean unequip(int encoded)
    {
        // Clears the slot of the worn item with this encoded id and returns false for an unknown
        // id, which covers the -1 of an empty slot. Kind maps to stats index 22 to 26 (kind 3
        // keeps 25), and stats[type + 6] is zeroed along with the weapon effect; the item is
        // marked unworn and stats recalculated. Weapon visuals and level counts reset only when
        // prevEquipId and prevItemType differ.
        Equipment e = (Equipment) inventory.get(String.valueOf(encoded));
        if(e == null)
            return false;
        int type = 25;
        switch(e.getKind())
        {
        case 0:
            type = 22;
            break;

        case 1:
            type = 23;
            break;

        case 2:
            type = 24;
            break;

        case 3:
            break;

        case 4:
            if(e.getId() == 25 || e.getId() == 26 || e.getId() == 27 || e.getId() == 28 || e.getId() == 29)
                type = 26;
            else
                type = 26;
            break;

        default:
            type = -1;
            break;
        }
        int index = stats[type];
        equipSlots[index] = -1;
        stats[type + 6] = 0;
        if(e.getKind() == 0)
            stats[50] = -1;
        e.data[11] = -1;
        recalcStats((byte)1);
        e.data[6] = 0;
        if(e.getKind() == 0)
            lastEquipSlot = -1;
        if(prevEquipId != prevItemType)
            switch (stats[20]) {
                default:
                    break;
                case 0:
                    switch (e.getKind()) {
                        case 0:
                            weaponId = 0;
                            stats[54] = 0;
                            setEquipIcon(0);
                            setFrameOf(1, 0);
                            SlotState.levelCounts[e.getKind()][0] = 0;
                            SlotState.levelCounts[e.getKind()][1] = 0;
                            break;
                    }
                    break;

            }
        return true;
    }

    // 冰冻类受击：冻结动作与移动，VisualEffect 结束时解除 4096
    public final void knockDown()
    {
        setFlag(4096);
    }

    /**
     * Adds i to the stats[48] gauge and keeps it between 0 and stats[49]: 99 plus 5 with the
     * default of 100 gives 100.
     */
    public final void addStun(int i)
    {
        stats[48] += i;
        if(stats[48] < 0)
            stats[48] = 0;
        if(stats[48] > stats[49])
            stats[48] = stats[49];
    }

    @Override
    public final void onWalk()
    {
        // Walking. On a valid frame with no grabbed actor, the first valid overlapping target is
        // grabbed: it gets the opposite dirFlag, is placed 1 pixel beside the hero and 1 above,
        // and the hero does not move this tick. Otherwise directions move, no input idles, attack
        // tries a pickup and skill slots chain; while turning the hero drops to state 0.
        boolean picked = false;
        boolean found = false;
        if(attrs[15] != facing)
        {
            saveDirection();
            syncFacing();
        }
        if(isFrameValid() && lastTarget == -1)
        {
            lastTarget = -1;
            for(int i = 0; i < Game.activeCount; i++)
            {
                if(Game.actors[Game.activeIds[i]] == null)
                    continue;
                if(!isValidTarget(Game.actors[Game.activeIds[i]]))
                    continue;
                if(!Game.actors[Game.activeIds[i]].isBusy())
                    continue;
                if(!Game.actors[Game.activeIds[i]].isAlive())
                    continue;
                if(!GameUtil.rectsOverlap(getHitBox(), Game.actors[Game.activeIds[i]].findHitBox()))
                    continue;
                lastTarget = Game.activeIds[i];
                found = true;
                break;
            }

            if(found)
            {
                Game.actors[lastTarget].dirFlag = attrs[16] == 0 ? (short) 1 : (short) 0;
                if(attrs[16] == 0)
                    Game.actors[lastTarget].attrs[8] = (short) (attrs[8] - 1);
                else
                    Game.actors[lastTarget].attrs[8] = (short) (attrs[8] + 1);
                Game.actors[lastTarget].attrs[9] = (short) (attrs[9] - 1);
                return;
            }
        }
        if(!turning)
            switch (input) {
                default:
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if(attrs[15] != facing)
                    {
                        saveDirection();
                        syncFacing();
                    }
                    move(attrs[15], stats[1], stats[1]);
                    break;

                case 0:
                    setState((short) 0);
                    break;

                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if(attrs[15] != facing)
                    {
                        saveDirection();
                        syncFacing();
                    }
                    move(attrs[15], stats[1], stats[1]);
                    break;

                case 18:
                    picked = forceUse ? false : pickUpItem();
                    if(!picked)
                        setState((short) 4);
                    else
                        setState((short) 12);
                    break;

                case 19:
                    useSkillSlot(0);
                    break;

                case 20:
                    useSkillSlot(1);
                    break;

                case 21:
                    useSkillSlot(2);
                    break;
            }
        else
            setState((short) 0);
    }

    @Override
    public final void moveToTarget() {
        // Walks one step toward goalX and goalY: direction 1 while x is below goalX, 0 while
        // above, and once x matches, 3 or 2 while y is below or above goalY. It ends when the goal
        // is reached or after 4 blocked moves, restoring goalFacing and clearing flag 2048 with
        // its pending count.
        short dir = 1;
        if (attrs[8] >= goalX) {
            if (attrs[8] > goalX) {
                dir = 0;
            } else if (attrs[9] < goalY) {
                dir = 3;
            } else if (attrs[9] > goalY) {
                dir = 2;
            }
        }

        if (dir != attrs[15]) {
            setFacing(dir);
        }

        dirFlag = rightwardFlag(dir);
        saveDirection();
        boolean moveOk = move(attrs[15], 0, 0);
        if (!moveOk) blockedCount++;

        // snap onto the target once the last position passed it
        short move = attrs[15];
        if (move == 0) {
            if (moveX < goalX) attrs[8] = goalX;
        } else if(move == 1) {
            if (moveX > goalX) attrs[8] = goalX;
        } else {
            if (move == 2) {
                if (moveY < goalY) attrs[9] = goalY;
            }
            else  {
                if (move == 3) {
                    if (moveY > goalY) attrs[9] = goalY;
                }
            }
        }

        if ((blockedCount >= 4) || (attrs[8] == goalX && attrs[9] == goalY)) {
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

    @Override
    public final void onRun() {
        if (isIdle())
            setState((short) 0);
        move(attrs[15], stats[1], stats[1]);
    }

    /**
     * Subtracts 50000 from stats[2] unless flag 8192 is set, entering state 18 with flag 16384 at
     * 0 or below; unlike takeHit it ignores actionTimer, defense and revival.
     */
    public final void tickDamage()
    {
        if(!hasFlag(8192))
        {
            stats[2] -= 50000;
            if(stats[2] <= 0)
            {
                setState((short)18);
                setFlag(16384);
            }
        }
    }

    /**
     * Hits each visible actor that is not a Monster2, is a valid live target and overlaps the hit
     * box, for (frame flags - 1) * 20 damage: flags of 3 give 40. No guard roll applies here.
     */
    public final void attackOthers()
    {
        for(int i = 0; i < Game.visibleCount; i++)
        {
            Actor a = Game.actors[Game.visibleIds[i]];
            if(a == null)
                continue;
            if(a instanceof Monster2)
                continue;
            if(!isValidTarget(a))
                continue;
            if(!a.isAlive())
                continue;
            if(GameUtil.rectsOverlap(getHitBox(), a.findHitBox()))
            {
                int damage = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
                a.takeHit(this, (damage - 1) * 20);
                int burstId = GameUtil.randomUpTo(6) + 31;
                VisualEffect.addBurstEffect(Game.effectSheet, (short)burstId, a.attrs[8], a.attrs[9]);
                attacked = true;
            }
        }

    }

    /**
     * States 4 to 11 and 21 to 32; setState uses it for the partner's 30% join chance.
     */
    public final boolean isMeleeState()
    {
        return (attrs[3] == 4 || attrs[3] == 5 || attrs[3] == 6 || attrs[3] == 7 || attrs[3] == 8 || attrs[3] == 9 || attrs[3] == 10 || attrs[3] == 11
                || attrs[3] == 21 || attrs[3] == 22 || attrs[3] == 23
                || attrs[3] == 24 || attrs[3] == 25 || attrs[3] == 26
                || attrs[3] == 27 || attrs[3] == 28 || attrs[3] == 29
                || attrs[3] == 30 || attrs[3] == 31 || attrs[3] == 32);
    }

    /**
     * States 14 to 16, which make the partner join whenever it is free.
     */
    public final boolean isSkillState()
    {
        return attrs[3] == 14 || attrs[3] == 15 || attrs[3] == 16;
    }

    /**
     * Unmarks the partner so setPartner can take it again, clears flags 16 and 8, sets 8192 and
     * drops the reference; if the UI still has a companion summoned, pendingExit schedules its
     * rebuild on the next tick.
     */
    public final void releasePartner()
    {
        if(partner != null)
        {
            partner.marked = false;
            partner.clearFlag(16);
            partner.clearFlag(8);
            partner.setFlag(8192);
            partner = null;
            if(UiController.isCompanionSummoned())
            {
                pendingExit = true;
                UiController.companionSummoned = false;
            }
        }
    }

    /**
     * Ensures the partner sits in Game.actors: if its stored index is out of range or that slot
     * holds no Monster2, it takes a free slot, and with none it stays detached and unmarked. Then
     * it is enabled, marked, set to state 7 and placed 10 above the hero.
     */
    public final void attachPartner()
    {
        if (partner != null) {
            if (partner.attrs[1] >= Game.actors.length || !(Game.actors[partner.attrs[1]] instanceof Monster2)) {
                int i = Game.findFreeSlot();
                if (i == -1) return;
                else {
                    Game.actors[i] = partner;
                    partner.attrs[1] = (short) i;
                }
            }
            partner.clearFlag(8192);
            partner.marked = true;
            if (!partner.hasFlag(16)) {
                partner.setFlag(16);
            }
            if (!partner.hasFlag(8)) {
                partner.setFlag(8);
            }
            partner.setState((short) 7);
            partner.setPos(attrs[8], (short) (attrs[9] - 10));
        }
    }

    /**
     * Rebuilds the weapon image from stats[54] like setEquipIcon, using the default sprite frame
     * for 0.
     */
    public final void reloadEquip()
    {
        equipIcon = null;
        if(stats[54] == 0)
            setFrameOf(1, 0);
        else
        {
            equipIcon = GameUtil.loadImage("equip/" + stats[54]);
            LevelData.sprites[1].image = equipIcon;
        }
        if(stats[54] == 6)
            equipIconAlt = equipIcon;
    }

    public final int getWeaponEffect()
    {
        return stats[50];
    }

    /**
     * 重置
     * =====================
     */
    public final void reset()
    {
            // Returns the hero to a fresh level 1 state without levelUp(39). Stats are rebuilt
            // first so that stats[22..26] map kinds to slots before the unequip calls, which need
            // the inventory entries and so run before inventory.clear(); an empty slot gives -1
            // and unequip ignores it. Skill points and stats[11] start at 0, the partner is
            // dropped without pendingExit, and ItemShop may hand back its special item.
            forceUse = false;
            restoreOnTick = false;
            deathPending = false;
            stats = new int[55];
            stats[15] = attrs[23];
            stats[16] = attrs[24];
            stats[12] = attrs[25];
            stats[17] = attrs[26];
            stats[18] = attrs[27];
            stats[47] = 300;
            stats[20] = 0;
            stats[48] = 0;
            stats[49] = 100;
            stats[51] = 2;
            stats[52] = 15;
            stats[22] = 0;
            stats[23] = 1;
            stats[24] = 2;
            stats[25] = 3;
            stats[26] = 4;
            stats[27] = 5;
            unequip(Game.heroes[0].getEquip(22));
            unequip(Game.heroes[0].getEquip(23));
            unequip(Game.heroes[0].getEquip(24));
            unequip(Game.heroes[0].getEquip(26));
            for(int slot = 0; slot < 6; slot++)
                equipSlots[slot] = -1;

            inventory.clear();
            bag.clear();
            skills = new Skill[8];
            skillLevels = new short[8];
            short roleSkills[] = DataTables.roleSkills[stats[20]];
            for(int i = 0; i < 8; i++)
            {
                skills[i] = new Skill(GameConstants.thresholdSteps[i], i);
                skillLevels[i] = roleSkills[i * 2];
            }

            pathTable = (new short[][] {
                {0, 2, 3},
                {5, 6, 7}
            });
            skillTable = (new short[][] {
                {21, 27, 30},
                {36, 39, 42}
            });
            statBonus = new int[6];
            stats[0] = 1;
            experience = 0;
            recalcStats((byte)0);
            skillPoints = 0;
            stats[11] = 0;
            attrs[3] = 0;
            facing = attrs[15];
            dirFlag = attrs[16];
            actionTimer = -1;
            stats[4] = stats[5];
            if(partner != null)
            {
                partner.marked = false;
                partner.clearFlag(16);
                partner.clearFlag(8);
                partner.setFlag(8192);
                partner = null;
            }
            if(ItemShop.isSoldierRecruited())
                ItemShop.giveSpecialItem();
    }

    /**
     * 重新计算属性
     * =====================
     */
    public final void recalcStats(byte mode) {
        // Rebuilds derived stats: level curve values (entry 11 becomes levelUpExp), plus base
        // stats and statBonuses of each worn item, plus statAdjust for entries 0 and 1, mapped to
        // stats 3, 5, 6, 7, 8 and 13 with percent entries 9 and 10 scaling 6 and 7, then skill 1,
        // allocated points and auras. Modes 0 and 7 also refill stats[2] and stats[4].
        combatStats = new int[12];
        int m = stats[0];
        for (int j = 0; j < 12; j++) {
            short c0 = DataTables.curves[stats[20]][j][0];
            short c1 = DataTables.curves[stats[20]][j][1];
            short c2 = DataTables.curves[stats[20]][j][2];
            short c3 = DataTables.curves[stats[20]][j][3];
            int v = (m * m * m * c0) / 100 + (m * m * c1) / 100 + (m * c2) / 100 + c3 / 100;
            if (j == 11) {
                levelUpExp = v;
                continue;
            }
            combatStats[j] = (short) v;
        }

        for (int j = 0; j < 6; j++) {
            int slot = stats[j + 22];
            int itemId = equipSlots[slot];
            if (itemId != -1) {
                Equipment e = (Equipment) inventory.get(String.valueOf(itemId));
                short itemStats[] = e.getStats();
                short sum[] = new short[itemStats.length];
                for (int i2 = 0; i2 < sum.length; i2++)
                    sum[i2] = itemStats[i2];

                // statBonuses is a flat list of (stat index, value) pairs added on top of the base
                // stats: {4, 15, 6, 3} adds 15 to entry 4 and 3 to entry 6.
                itemStats = e.statBonuses;
                if (itemStats != null) {
                    for (int i2 = 0; i2 < itemStats.length; i2 += 2) {
                        short idx = itemStats[i2];
                        sum[idx] = (short) (itemStats[i2 + 1] + sum[idx]);
                    }
                }
                for (int i2 = 0; i2 < 12; i2++)
                    combatStats[i2] += sum[i2];
            }
        }
        for (int j = 0; 2 != j; j++) {
            combatStats[j] += statAdjust[j];
        }

        stats[3] = (short) (combatStats[1] + equipBonus[3]);
        stats[5] = (short) (combatStats[3] + equipBonus[5]);
        if ((mode == 0) || (mode == 7)) {
            stats[2] = stats[3];
        }
        stats[6] = combatStats[4];
        stats[7] = combatStats[5];
        // Entry 9 is a percent on the damage base: 200 with 25 gives 250; the defense percent also
        // includes equipBonus[7].
        stats[6] += (stats[6] * combatStats[9]) / 100;
        stats[7] += (stats[7] * (combatStats[10] + equipBonus[7])) / 100;
        stats[8] = (short) (combatStats[6] + equipBonus[8]);
        stats[13] = combatStats[7];
        if (skills[1].isLearned())
            equipBonus[6] = skills[1].getNextStat();
        else
            equipBonus[6] = 0;
        stats[6] += equipBonus[6];

        // Allocated points scaled by statScale: 3 points at 8.0 add 24 to stats[6], the float
        // being truncated back to int.
        stats[3] += statBonus[0] * statScale[0];
        stats[5] += statBonus[1] * statScale[1];
        stats[6] += statBonus[2] * statScale[2];
        stats[7] += statBonus[3] * statScale[3];
        stats[8] += statBonus[4] * statScale[4];
        stats[13] += statBonus[5] * statScale[5];

        if(AuraConfig.auraEnabled[0])
            stats[6] += (stats[6] * AuraConfig.auraLevels[0]) / 100;
        if(AuraConfig.auraEnabled[1])
            stats[13] += AuraConfig.auraLevels[1];
        if(AuraConfig.auraEnabled[2])
            stats[8] += AuraConfig.auraLevels[2];
        if(AuraConfig.auraEnabled[3])
            stats[7] += (stats[7] * AuraConfig.auraLevels[3]) / 100;
        if ((mode == 0) || (mode == 7)) {
            stats[2] = stats[3];
            stats[4] = stats[5];
        }
        clampStats();
        AuraConfig.init();
    }

    public final void applyCommand(int encoded)
    {
        // Records each encoded id once, as a string.
        if(!logEntries.contains(String.valueOf(encoded)))
            logEntries.addElement(String.valueOf(encoded));
    }

    /**
     * Adds straight to Game.money without updating stats[10], totalMoney or the money event,
     * unlike addMoney.
     */
    public final void gainMoney(int money, Chaser2 chaser2)
    {
        Game.money += money;
        if(money > 0)
            Game.floatTexts.addElement(new FloatText(3, "+ " + money + "", attrs[8], attrs[9], chaser2));
    }
}
