/*
 * Runs one enemy actor from spawn to death. runState either walks a fixed patrol route read from
 * DataTables or, once that route ends or is absent, runs a chase and attack AI. The AI picks the
 * nearest qualifying stage member, or the Hero when no stage is active, and reduces its decision
 * to a move code in aiMove. The state switch then turns aiMove into idle, movement or attack
 * states, and attack frames call attackNearby to damage overlapping actors. takeHit and changeHp
 * lower hp and show floating digits; at zero hp the enemy enters state 16, where onCharge plays
 * the death sprite, rolls item and coin drops and raises the level-end flags. init fills stats
 * from attrs and the level curves that the patrol and AI read, then calls start.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

/**
 * 敌人角色：沿巡逻路线移动，追踪队伍成员或 Hero 并发起攻击，死亡后掉落物品。
 */
public final class Enemy extends Actor {

    // ── 每个状态对应的动画帧 ────────────────────
    public static final short[][] stateFrames = {
        new short[]{0},
        new short[]{1},
        new short[]{2},
        new short[]{3},
        new short[]{4},
        new short[]{5},
        new short[]{6},
        new short[]{7},
        new short[]{8},
        new short[]{9},
        new short[]{10},
        new short[]{11},
        new short[]{12},
        new short[]{13},
        new short[]{14},
        new short[]{15},
        new short[]{16},
        new short[]{17},
        new short[]{18},
        new short[]{19},
        new short[]{20},
        new short[]{21},
        new short[]{22},
        new short[]{23},
        new short[]{24},
    };

    /**
     * 敌人名称（按类型索引，用于头顶血条）
     */
    public static String[] enemyNames = {
            "流浪鼠", "毒蝎", "恐狼", "雪人", "强盗",
            "幽灵", "瑞德拉", "约里克", "炎火龙"
    };
    /** 横向受阻时仍放行，直到一次横向移动未受阻（Actor.move） */
    public static boolean ignoreBlock = false;
    /** 头顶目标血条是否显示（CombatUnit、召唤门受击时置位） */
    public static boolean showTargetBar;

    /**
     * 当前追踪的队伍成员
     */
    public Actor target;
    /**
     * 本次攻击帧是否已命中
     */
    boolean attacked;
    /**
     * 地面 Y 坐标
     */
    public short groundY;
    /**
     * 是否处于下落中
     */
    public boolean falling;
    /**
     * 下落速度（逐帧累加）与加速度
     */
    public short fallSpeed;
    /**
     * startFall loads this from getFrameHeight and fallSpeed from getFrameWidth; runState adds it
     * to fallSpeed after each downward step, so the fall speeds up frame by frame.
     */
    public short gravity;
    /**
     * 两种持续扣血效果
     */
    private boolean flashing;
    /**
     * Unlike flashing, this effect ends only when timer reaches zero, not when flag 8192 is set,
     * and paint draws it even for an enemy carrying flag 8192.
     */
    private boolean healing;
    /**
     * healEffect 动画是否播放完毕
     */
    private boolean effectDone;
    /**
     * AI 移动指令（0=停，1~8 与 9~16 为两类移动，18=攻击）
     */
    private int aiMove;
    /**
     * 目标方向与当前朝向相反
     */
    private boolean turning;
    /**
     * 攻击状态偏移（在状态 3~5 中随机选择）
     */
    private int attackVariant;
    /**
     * 巡逻路线：每行为 {路线, 循环次数, 已循环次数, 当前步, 动画帧}
     */
    private short[][] patrolPath;
    /**
     * 死亡处理是否已开始
     */
    private boolean deathStarted;
    /**
     * A third drain effect. It only ticks while the enemy stands at groundY, counts timer down by
     * two per frame and holds flag 4096 while active. In isAlive it also overrides the flag-based
     * checks, though not the hp or state-16 checks.
     */
    public boolean knockedBack;
    /**
     * 效果持续计时器
     */
    int timer;
    /**
     * 效果每次扣除的生命值
     */
    int drainAmount;
    /**
     * 死亡动画
     */
    AnimPlayer sprite;
    /**
     * 附加动画（stats[49] == 1 时使用）
     */
    AnimPlayer overlaySprite;
    /**
     * 距上次受击的帧数
     */
    public int idleTicks;
    /**
     * 当前生命值
     */
    public int hp;
    /**
     * 最大生命值
     */
    public int maxHp;
    /**
     * 已循环执行的路线次数
     */
    int loopCount;
    /**
     * 伤害数字使用另一组字形
     */
    boolean critHit;
    /**
     * Drawn 40 pixels above the feet while flashing. All three effect players use sheet entry 66
     * and are built with the object, so paint can render them without creating them first.
     */
    private AnimPlayer hitEffect = new AnimPlayer(Game.effectSheet, (short) 66, 0);
    /**
     * runState counts a null player as finished when it updates effectDone.
     */
    private AnimPlayer healEffect = new AnimPlayer(Game.effectSheet, (short) 66, 0);
    /**
     * Rendered at the enemy's feet while knockedBack is set.
     */
    private AnimPlayer poisonEffect = new AnimPlayer(Game.effectSheet, (short) 66, 0);
    // AI 行为计时（-1 = 未进行）：holdTicks 站在目标旁，chaseTicks 追近目标，attackTicks 攻击，restTicks 原地休息
    public int holdTicks = -1;
    /**
     * Set to 15 when a chase starts and decremented on each later AI tick. While it is
     * non-negative and every other phase counter is -1, the chase branch is re-entered without
     * rolling the detection chance again. From 15 it takes 16 further ticks to reach -1, after
     * which a new roll is needed.
     */
    public int chaseTicks = -1;
    /**
     * Reset to -1 together with the other phase counters. The phase conditions require it to be
     * negative before entering a phase.
     */
    public int counterI = -1;
    public int counterJ = -1;
    /**
     * Starts at 1 when a stage target is within melee reach and at 5 in the attack-window branch,
     * then counts down. While it is non-negative, the attack window repeats without rolling
     * stats[32], and the chase window stays closed.
     */
    public int attackTicks = -1;
    public int counterL = -1;
    /**
     * Set to 2 when the target lies outside every range, with aiMove forced to 0. While it is
     * non-negative, neither the chase nor the attack window can open, because both require it to
     * be negative.
     */
    public int restTicks = -1;
    /**
     * When true, an in-range attack choice is skipped on a failed 50% roll; when false, aiMove 18
     * is always chosen in those branches.
     */
    private boolean guarded = false;
    /**
     * 仅循环播放 deadFrame 动画，不参与 AI
     */
    public boolean dead = false;
    /**
     * Copied from attrs[7] in init when flag 1024 is set. runState re-applies it each time the
     * animation goes idle, so a dead enemy loops one frame.
     */
    private short deadFrame = 0;
    /**
     * 按等级计算出的 12 项属性
     */
    public final short[] levelStats = new short[12];
    final int baseSpeed = 50;
    private boolean waiting;
    /**
     * 名称后缀（随机天干）
     */
    public String label;
    /**
     * 附加动画的播放状态
     */
    public short[] overlayAnimState;
    /**
     * 头顶名称剩余显示帧数
     */
    public int labelTimer;
    public boolean showLabel;
    int lastTarget;

    /**
     * Sets only the fields that have no initializer. stats and the level-derived values stay unset
     * until init runs.
     */
    public Enemy() {
        waiting = false;
        label = null;
        // Two-entry animation state. paint passes element 0 as the frame to draw and lets
        // advanceFrame update the array on each draw.
        overlayAnimState = new short[2];
        labelTimer = 0;
        showLabel = false;
        lastTarget = -1;
    }

    // ══════════════════════════════════════════════════════
    // 方向计算 — 角度转方向索引
    // ══════════════════════════════════════════════════════
    /**
     * 根据目标点相对本角色的角度返回八方向索引。
     */
    private short sectorOf(int targetX, int targetY) {
        // The angle from angleOf is cut into 32-wide bands starting above 16. Angles 0 to 16 and
        // anything above 240 fall through to sector 1. For example, an angle of 100 lies in 81 to
        // 112 and returns 6.
        int angle = GameUtil.angleOf(targetX - attrs[8], targetY - attrs[9]);
        if (16 < angle && angle <= 48) {
            return 7;
        } else if (48 < angle && angle <= 80) {
            return 3;
        } else if (80 < angle && angle <= 112) {
            return 6;
        } else if (112 < angle && angle <= 144) {
            return 0;
        } else if (144 < angle && angle <= 176) {
            return 4;
        } else if (176 < angle && angle <= 208) {
            return 2;
        } else if (208 < angle && angle <= 240) {
            return 5;
        } else {
            // The final else covers both ends of the range, so sector 1 spans the wrap-around
            // band.
            return 1;
        }
    }

    /**
     * 开始下落。
     */
    private void startFall() {
        // Speed and acceleration are re-read from the current frame on every call, even in
        // mid-fall. groundY and attrs[4] = 100 are set only on the first call of a fall, so the
        // landing height is the Y at which the fall began.
        fallSpeed = (short) getFrameWidth();
        gravity = (short) getFrameHeight();
        if (!falling) {
            falling = true;
            attrs[4] = 100;
            groundY = attrs[9];
        }
    }

    // ══════════════════════════════════════════════════════
    // 攻击附近角色
    // ══════════════════════════════════════════════════════
    /**
     * 在攻击帧时，对命中框内的角色造成伤害。
     */
    private void attackNearby() {
        // Both guards must pass before any actor is examined. If either fails, attacked keeps its
        // value from the previous pass.
        if (!isFrameValid()) {
            return;
        }
        if (!updateCommand()) {
            return;
        }
        // When frameFlags is above 4, every hit that lands in this pass also calls Game.shake(5,
        // 400).
        int frameFlags = Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
        // Reset once per pass. runState stops adding the frame's low flag to animStateArr[1] while
        // the most recent pass landed a hit.
        attacked = false;
        for (int order = 0; order < Game.visibleCount; order++) {
            Actor actor = Game.actors[Game.visibleIds[order]];
            // Every visible CountdownActor gets receiveHit on every pass. Those without flagBy are
            // handled here, and the rest through the CountdownActor test in the filter below.
            // Neither kind reaches the block or damage code.
            if (actor instanceof CountdownActor && !actor.flagBy) {
                ((CountdownActor) actor).receiveHit();
                continue;
            }
            // Any other actor is skipped unless it is non-null, near, busy and alive, and its hit
            // box overlaps this enemy's hit box.
            if (actor == null || !isNear(actor) || !actor.isBusy() || !actor.isAlive() || !GameUtil.rectsOverlap(getHitBox(), actor.findHitBox()) || (actor instanceof CountdownActor)) {
                if (actor instanceof CountdownActor) {
                    ((CountdownActor) actor).receiveHit();
                    continue;
                }
                continue;
            }
            boolean blocked = false;
            int blockChance = actor.stats[13] / 3;  // 状态 3/4/5/7 时格挡概率降为三分之一
            // The block roll uses actor.stats[13] as a percentage. For example, stats[13] = 45
            // gives a 15% chance for a defender in state 3, 4, 5 or 7, and 45% otherwise.
            if (((actor.attrs[3] == 3 || actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 7) && GameUtil.rollChance(blockChance, 100)) || (!(actor.attrs[3] == 3 || actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 7) && GameUtil.rollChance(actor.stats[13], 100))) {
                // A successful roll against an Enemy that is off the ground is not treated as a
                // block. That enemy takes the Hero's stats[6] plus randomUpTo(10) percent of it,
                // for example 40 + 7*40/100 = 42. Because blocked stays false, the normal damage
                // below is applied as well.
                if (actor instanceof Enemy && ((Enemy) actor).attrs[9] != ((Enemy) actor).groundY) {
                    int heroAttack = Game.hero.stats[6];
                    int bonus = GameUtil.randomUpTo(10) * heroAttack / 100;
                    int finalDamage = heroAttack + bonus;
                    actor.takeHit(this, finalDamage);
                    if (frameFlags > 4) {
                        Game.shake(5, 400);
                    }
                    this.attacked = true;
                } else {
                    // A grounded defender, or any defender that is not an Enemy, blocks outright.
                    blocked = true;
                }
                // A block puts the defender into state 10 and shows burst frame 54 forty pixels
                // above its feet; no damage is applied.
                if (blocked) {
                    actor.setState((short) 10);
                    VisualEffect.addBurstEffect(Game.effectSheet, (short) 54, actor.attrs[8], actor.attrs[9] - 40);
                }
            }
            if (!blocked) {
                actor.facing = greaterAsShort(actor.attrs[8], this.attrs[8]);
                // Pickups and towers take damage below but are not switched into a reaction state.
                if (!(actor instanceof Pickup) && !(actor instanceof Tower)) {
                    if (actor.attrs[3] == 3 || actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 7) {
                        // A defender caught in state 3, 4, 5 or 7 triggers text frame 37 +
                        // randomUpTo(3) at the fixed screen point (400, 240).
                        int comboTextFrame = GameUtil.randomUpTo(3) + 37;
                        VisualEffect.addTextEffect(Game.effectSheet, (short) comboTextFrame, 400, 240);
                    }
                    // The reaction state is 12 plus the frames left in this enemy's current
                    // animation. For example, 2 frames left gives state 14, which runState handles
                    // with states 12 and 13.
                    actor.setState((short) (getFrameTimeLeft() + 12));
                }
                // Base damage is stats[6] plus randomUpTo(10) percent of it. For example, 30 with
                // a roll of 5 gives 30 + 150/100 = 31.
                int bonus = GameUtil.randomUpTo(10) * this.stats[6] / 100;
                int finalDamage = this.stats[6] + bonus;
                int critRate = this.stats[8];
                Hero.hitX = actor.attrs[8];
                Hero.hitY = actor.attrs[9];
                // A crit roll on stats[8] doubles the damage and makes an Enemy defender draw its
                // damage digits with the second glyph set.
                if (GameUtil.rollPercent(critRate)) {
                    finalDamage <<= 1;
                    Hero.critPending = true;
                    Hero.missed = false;
                    if (actor instanceof Enemy) {
                        ((Enemy) actor).critHit = true;
                    }
                } else {
                    // On a normal hit the Hero is marked missed, and a random burst frame from 31
                    // upward plays at the defender's position.
                    Hero.critPending = false;
                    Hero.missed = true;
                    int hitFrame = GameUtil.randomUpTo(6) + 31;
                    VisualEffect.addBurstEffect(Game.effectSheet, (short) hitFrame, Hero.hitX, Hero.hitY);
                    if (actor instanceof Enemy) {
                        ((Enemy) actor).critHit = false;
                    }
                }
                // score / 50 selects a bonus tier. For example, score 5000 gives tier 100 and
                // +50%, so 40 becomes 60; tiers below 20 add nothing. The bonus is applied after
                // any crit doubling, so the two multiply.
                int comboTier = Game.hero.score / 50;
                if (comboTier >= 200) {
                    finalDamage += (finalDamage * 150) / 100;
                } else if (comboTier >= 150) {
                    finalDamage += finalDamage;
                } else if (comboTier >= 100) {
                    finalDamage += (finalDamage * 50) / 100;
                } else if (comboTier >= 50) {
                    finalDamage += (finalDamage * 20) / 100;
                } else if (comboTier >= 20) {
                    finalDamage += (finalDamage * 5) / 100;
                }
                // Hero skill 1's stat at index 2, for its current level, adds that many percent on
                // top. For example, 10 turns 60 into 66.
                finalDamage += (Game.hero.skills[1].getStats(Game.hero.skills[1].level)[2] * finalDamage) / 100;
                actor.takeHit(this, finalDamage);
                if (frameFlags > 4) {
                    Game.shake(5, 400);
                }
                this.attacked = true;
                // Each landed hit adds 50 to the Hero's score and zeroes scoreBase. Later hits
                // therefore compute a higher combo tier above.
                Game.hero.score += 50;
                Game.hero.scoreBase = 0;
            }
        }
        // Actors in the target list only receive a zero-damage takeHit when near, alive and
        // overlapping. No block, crit or combo logic applies to them.
        for (int step = 0; step < Game.targetCount; step++) {
            Actor actor = Game.actors[Game.targetIds[step]];
            if (actor == null || !isNear(actor) || !actor.isAlive()) {
                continue;
            }
            if (GameUtil.rectsOverlap(getHitBox(), actor.findHitBox())) {
                actor.takeHit(this, 0);
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 逐帧更新 — 根据 AI 状态选择当前动画帧
    // ══════════════════════════════════════════════════════
    @Override
    public final void update() {
        // State 100, used by moveToTarget, shows frame 1. States from 0 to 24 show the frame with
        // the same number, and any other state keeps its current frame.
        if (attrs[3] == 100) {
            super.setFrame((short) 1);
        } else if (attrs[3] < stateFrames.length) {
            super.setFrame(stateFrames[attrs[3]][0]);
        }
    }

    // ══════════════════════════════════════════════════════
    // 生命值变化 / 伤害处理 / 销毁判断
    // ══════════════════════════════════════════════════════
    @Override
    public final void changeHp(int damage) {
        // damage is a signed delta, and a negative value lowers hp. hp is clamped to 0..maxHp, but
        // the digits shown are the absolute requested delta, not the clamped change.
        hp += damage;
        String text;
        int textFrame;
        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp) {
            hp = maxHp;
        }
        // Each decimal digit becomes a text effect whose frame is the digit value (char minus 48)
        // plus 10 on a crit. For example, 25 with critHit draws frames 12 and 15.
        text = String.valueOf(Math.abs(damage));
        textFrame = 0;
        if (critHit) {
            textFrame += 10;
        }
        // Digits are placed 15 pixels apart, 52 pixels above the feet, in screen coordinates, so
        // the numbers do not follow the camera afterwards.
        for (int digit = 0; digit < text.length(); digit++) {
            VisualEffect.addTextEffect(Game.effectSheet, (short) (text.charAt(digit) + textFrame - 48), attrs[8] + digit * 15 - Game.cameraX, attrs[9] - 52 - Game.cameraY);
        }
        // At zero hp the enemy enters state 16, which also advances quest counters in setState,
        // and begins a fall so it drops back to groundY. Flag 16384 makes takeHit ignore any
        // further hits.
        if (hp <= 0) {
            setState((short) 16);
            startFall();
            setFlag(16384);
        }
    }

    // ══════════════════════════════════════════════════════
    // 绘制 — 角色精灵、效果动画、头顶标注文字
    // ══════════════════════════════════════════════════════
    @Override
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        // Nothing at all is drawn when getAnimation returns null.
        LevelData levelData = getAnimation();
        if (levelData != null) {
            levelData.drawParts(graphics, attrs[7], animStateArr[0], offsetX, offsetY, attrs[16] == 0);
            if (!hasFlag(8192)) {
                String text;
                // labelTimer counts down once per paint. While it is positive, this enemy
                // publishes its hp, maxHp and name to the Game target bar, and the paint where it
                // reaches 0 clears them. Below 0 the block is skipped. States 12 to 14 and 17
                // reset it to 30.
                if (labelTimer >= 0) {
                    if (labelTimer == 0) {
                        Game.targetHp = 0;
                        Game.targetMaxHp = 0;
                        text = "";
                    } else {
                        Game.targetHp = hp;
                        Game.targetMaxHp = maxHp;
                        int spriteId = attrs[6];
                        // The suffix is picked the first time the bar is shown and then reused for
                        // every later paint.
                        if (label == null) {
                            int nameRand = GameUtil.randomRange(0, 5);
                            switch (nameRand) {
                                case 0: label = "甲"; break;
                                case 1: label = "乙"; break;
                                case 2: label = "丙"; break;
                                case 3: label = "丁"; break;
                                case 4: label = "戊"; break;
                                case 5: label = "戌"; break;
                            }
                        }

                        // Sprite ids 14 to 22 index enemyNames 0 to 8. Ids 14 to 19 get the
                        // suffix, ids 20 to 22 show the bare name, and any other id shows an empty
                        // name. For example, id 16 with suffix 丙 gives enemyNames[2] followed by
                        // 丙.
                        if (spriteId >= 14 && spriteId <= 22) {
                            if (spriteId < 20) {
                                text = enemyNames[spriteId - 14] + label;
                            } else {
                                text = enemyNames[spriteId - 14];
                            }
                        } else {
                            text = "";
                        }
                    }
                    Game.targetName = text;
                    labelTimer--;
                }
                // Effects are drawn 50 pixels above the sprite's draw offset.
                drawEffect(graphics, offsetX, offsetY - 50);
            }
            // With stats[49] == 1, frame 5 of the current level's animation is drawn and advanced
            // on every paint, so its speed follows the paint rate.
            if (stats[49] == 1 && !hasFlag(8192)) {
                Game.animations[Game.currentLevel].draw(graphics, 5, overlayAnimState[0], offsetX, offsetY, false);
                Game.animations[Game.currentLevel].advanceFrame((short) 5, overlayAnimState);
            }
            if (flashing && !hasFlag(8192)) {
                hitEffect.render(graphics, attrs[8] - Game.cameraX, attrs[9] - 40 - Game.cameraY);
            }
            if (healing) {
                healEffect.render(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            if (knockedBack) {
                poisonEffect.render(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            // The death sprite appears once stats[2] has dropped to zero or below. takeHit lowers
            // stats[2] by the same post-defense damage it passes to changeHp.
            if ((this.stats[2] <= 0) && sprite != null) {
                sprite.render(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
            // overlaySprite is created in init only when stats[49] == 1, which matches this test.
            if (stats[49] == 1) {
                overlaySprite.render(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY);
            }
        }
    }

    // ══════════════════════════════════════════════════════
    // 状态管理
    // ══════════════════════════════════════════════════════
    @Override
    public final void setState(short state) {
        // waitCount is zeroed on every state change, so the idle wander timer in state 0 restarts
        // each time.
        oldState = attrs[3];
        attrs[3] = state;
        waitCount = 0;
        saveDirection();
        syncFacing();
        // Leaving state 0 clears attackVariant. The new attack state has already been computed
        // from it by then, because attrs[3] is written first.
        switch (oldState) {
            case 0:
                attackVariant = 0;
                break;
        }
        switch (attrs[3]) {
            case 16:
                // questCounters is a flat Vector of four-string records. Entries idx+1, idx+2 and
                // idx+3 hold a target id, a maximum and a current count. Each record whose id
                // equals stats[44] is incremented until it reaches its maximum. For example, id 5
                // with maximum 3 and current 1 becomes current 2.
                if (Game.questCounters != null) {
                    for (int idx = 0; idx < Game.questCounters.size(); idx += 4) {
                        short targetId = Short.parseShort((String) Game.questCounters.elementAt(idx + 1));
                        if (stats[44] == targetId) {
                            int curEvent = Short.parseShort((String) Game.questCounters.elementAt(idx + 3));
                            int maxEvent = Short.parseShort((String) Game.questCounters.elementAt(idx + 2));
                            if (curEvent != maxEvent) {
                                Game.questCounters.setElementAt(new StringBuilder(String.valueOf(++curEvent)).toString(), idx + 3);
                            }
                        }
                    }
                }
                break;
        }

        // update picks the new state's frame first. stats[1], the move speed used throughout
        // runState, is then re-read from getActionSpeed for that frame.
        update();
        stats[1] = (short) getActionSpeed();
    }

    @Override
    public final boolean takeHit(Actor other, int damage) {
        boolean hit = true;
        // startFall runs on every hit, including ignored ones, so fall speed is reloaded from the
        // current frame each time.
        startFall();
        // Flag 8192, or flag 16384 (set by changeHp at zero hp), makes the hit a no-op that
        // returns false.
        if (hasFlag(8192) || hasFlag(16384)) {
            startFall();
            hit = false;
        } else {
            // Any counted hit switches off route mode (stats[37] from 0 to 1), so the AI takes
            // over on the next runState.
            if (this.stats[37] == 0) {
                this.stats[37] = 1;
            }
            // Defense stats[7] is subtracted, and a result of zero or less still costs 1 hp. For
            // example, damage 20 against defense 25 costs 1, and damage 40 costs 15.
            // Hero.maxDamage tracks the largest raw damage before defense.
            int hitDmg = damage - stats[7];
            if (Math.abs(damage) > Hero.maxDamage) {
                Hero.maxDamage = Math.abs(damage);
            }
            if (hitDmg <= 0) {
                changeHp(-1);
            } else {
                this.stats[2] -= hitDmg;
                changeHp(-hitDmg);
            }

            Hero.enemyHit = true;
            // stats[15] refills to stats[14] when more than 5 AI ticks have passed since the last
            // hit, then drops by the attacker's stats[6]. idleTicks counts up in the AI branch of
            // runState.
            if (idleTicks > 5) {
                this.stats[15] = this.stats[14];
            }
            this.idleTicks = 0;
            this.stats[15] = (this.stats[15] - other.stats[6]);
        }

        return hit;
    }

    @Override
    public final void onCharge() {
        // Called every frame in state 16. The first call stops flashing, counts a kill for the
        // Hero, restarts the death sprite and sets deathStarted.
        if (!deathStarted) {
            flashing = false;
            Game.hero.fightKills++;
            sprite.restart(Game.effectSheet);
            waitCount = 2;
            deathStarted = true;
        } else if (isIdle() && sprite.isFinished()) {
            Hero.enemyDied = true;
            Game.targetHp = 0;
            Game.targetMaxHp = 0;
            Game.targetName = "";
            Actor actor;
            drop:
            if (GameUtil.rollPercent(stats[40])) {
                actor = Game.getObject(Chaser2.itemTemplateId);
                if (!(actor instanceof Chaser2)) {
                    System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                } else {
                    actor = Game.acquire(actor, false);
                    if (actor == null) {
                        return;
                    }
                    actor.setPos((short) (attrs[8] + 0), (short) (groundY + 3));
                    Chaser2 powerUp = (Chaser2) actor;
                    // stats[39] indexes DataTables.toolValues. An index past the table hands the
                    // item to its own onCharge instead of configuring it, then leaves the labelled
                    // block.
                    if (this.stats[39] >= DataTables.toolValues.length) {
                        powerUp.onCharge();
                        break drop;
                    }
                    powerUp.attrs[7] = DataTables.toolValues[this.stats[39]][0];
                    powerUp.stats[14] = 0;
                    powerUp.stats[15] = this.stats[39];
                    // Tool indexes above 3 produce an item with flag 8192 set and flags 16 and 8
                    // cleared, kept out of Monster2.chasers. Only indexes 0 to 3 are added to that
                    // list.
                    if (powerUp.stats[15] > 3) {
                        powerUp.clearFlag(16);
                        powerUp.clearFlag(8);
                        powerUp.setFlag(8192);
                        break drop;
                    }
                    Monster2.chasers.addElement(powerUp);
                }
            }
            // With a nonzero coin count stats[46] and a successful stats[48] percent roll, that
            // many coin missiles spawn at the drop spot just below groundY.
            if (this.stats[46] != 0) {
                if (GameUtil.rollPercent(this.stats[48])) {
                    for (int i = 0; i < (this.stats[46] + 0); i++) {
                        actor = Game.getObject(Chaser2.coinTemplateId);
                        if (actor == null || !(actor instanceof Missile)) {
                            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                        } else {
                            actor = Game.acquire(actor, false);
                            Missile missile = (Missile) actor;
                            // A failed acquire skips only this coin; the loop goes on with the
                            // rest. Each coin has a 50% chance of done2 and frame 2.
                            if (missile == null) {
                                continue;
                            }
                            missile.setPos(attrs[8], (short) (groundY + 3));
                            if (GameUtil.rollPercent(50)) {
                                missile.done2 = true;
                                missile.setFrame((short) 2);
                            }
                        }
                    }
                }
            }

            // These flags are raised when this enemy dies. The flag changes at the end match those
            // that states 3 to 5 apply when their animation ends.
            Hero.enemyAlert = false;
            UiController.killCount++;
            Game.levelClear = true;
            Game.showResult = true;
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            timer = 0;
        }
        // Runs on every call that is not cut short by the early return, including the first and
        // the waiting calls.
        move(attrs[15], getActionSpeed(), this.stats[1]);
    }

    // ══════════════════════════════════════════════════════
    // 初始化、动画数据、存活判断
    // ══════════════════════════════════════════════════════
    @Override
    public final void init() {
        // The wave count is added before copying. attrs[46] becomes the level stats[45], attrs[48]
        // the item drop chance stats[40], and attrs[50] and attrs[52] go to stats[42] and
        // stats[51]. Each init call adds the wave count to attrs again.
        attrs[46] += Stage.wavesCleared;
        attrs[48] += Stage.wavesCleared;
        attrs[50] += Stage.wavesCleared;
        attrs[52] += Stage.wavesCleared;

        // A fresh array, so every entry not copied below starts at 0. This includes the route row
        // stats[35] and the route repeat target stats[36].
        stats = new int[54];
        this.facing = 1;
        this.dirFlag = attrs[16];
        // stats[16] and stats[17] give the 800 by 480 chase detection box centred on the enemy.
        // stats[20] and stats[21], copied from attrs, size the attack detection box.
        this.stats[16] = 800;
        this.stats[17] = 480;
        this.stats[18] = attrs[27];
        this.stats[19] = attrs[28];
        this.stats[20] = attrs[29];
        this.stats[21] = attrs[30];
        this.stats[22] = attrs[31];
        this.stats[23] = attrs[32];
        this.stats[24] = attrs[33];
        this.stats[25] = attrs[34];
        this.stats[26] = attrs[35];
        this.stats[27] = attrs[36];
        this.stats[28] = attrs[37];
        this.stats[31] = attrs[40];
        this.stats[32] = attrs[41];
        this.stats[29] = attrs[38];
        this.stats[30] = attrs[39];
        this.stats[13] = attrs[23];
        this.stats[33] = attrs[42];
        this.stats[34] = attrs[43];
        this.stats[38] = attrs[44];
        this.stats[39] = attrs[47];
        this.stats[40] = attrs[48];
        this.stats[41] = attrs[49];
        this.stats[42] = attrs[50];
        this.stats[43] = attrs[51];
        this.stats[51] = attrs[52];
        this.stats[44] = attrs[45];
        this.stats[45] = attrs[46];
        this.stats[46] = attrs[55];
        this.stats[48] = attrs[56];
        this.stats[49] = attrs[53];
        this.stats[50] = attrs[54];
        this.holdTicks = -1;
        this.chaseTicks = -1;
        this.counterI = -1;
        this.counterJ = -1;
        this.attackTicks = -1;
        this.restTicks = -1;
        this.counterL = -1;
        // The level comes from attrs[46] after the wave bonus.
        int level = stats[45];
        // 按等级的三次多项式计算各项属性
        for (int i = 0; i < 12; i++) {
            short cubic = DataTables.curves[this.stats[44]][i][0];
            short square = DataTables.curves[this.stats[44]][i][1];
            short linear = DataTables.curves[this.stats[44]][i][2];
            short constant = DataTables.curves[this.stats[44]][i][3];
            // Each term is divided by 100 separately in integer math. For example, level 3 with
            // coefficients 10, 50, 200 and 1000 gives 2 + 4 + 6 + 10 = 22. The coefficients come
            // from the curve row for stats[44].
            int result = cubic * (level * level * level) / 100 + square * (level * level) / 100 + linear * level / 100 + constant / 100;
            if (i == 1) {
                this.maxHp = result;
            }
            this.levelStats[i] = (short) result;
        }
        // Curve 1 is max hp, also placed in stats[2] and stats[3]. Curve 3 fills stats[4] and
        // stats[5], curve 4 is attack stats[6], curve 5 is the defense stats[7] used by takeHit,
        // and curve 6 is the crit rate stats[8] used by attackNearby.
        this.stats[2] = stats[3] = this.levelStats[1];
        this.hp = this.maxHp;
        this.stats[4] = this.stats[5] = this.levelStats[3];
        this.stats[6] = this.levelStats[4];
        this.stats[7] = this.levelStats[5];
        this.stats[8] = this.levelStats[6];
        // The death sprite is built here, before onCharge restarts it. overlaySprite only exists
        // when stats[49] == 1.
        sprite = new AnimPlayer(Game.effectSheet, (short) 51, 0);
        if (this.stats[49] == 1) {
            this.overlaySprite = new AnimPlayer(Game.effectSheet, (short) 52, -1);
        }
        // Flag 1024 makes the enemy a looping corpse on its current frame, and start is skipped
        // entirely.
        if (hasFlag(1024)) {
            this.dead = true;
            this.deadFrame = attrs[7];
        }
        if (!this.dead) {
            start();
        }
    }

    /** 开始行动：巡逻路线或初始状态（休眠的敌人由 Stage.start 唤醒时调用） */
    public final void start() {
            // attrs[21] == -1 means there is no route, so the enemy starts directly in AI mode
            // (stats[37] = 1) in state 0.
            if (attrs[21] == -1) {
                this.stats[37] = 1;
                setState((short) 0);
            } else {
                // Each route row copies its route id, loop count and animation frame from
                // DataTables, with the done counter at 0 and the step at 1. Because steps start at
                // 1, the first coordinate pair of each step table is never applied.
                short[][][] paths = DataTables.patrolRoutes;
                this.patrolPath = new short[paths[attrs[21]].length][5];
                for (int i = 0; i < this.patrolPath.length; i++) {
                    for (int j = 0; j < this.patrolPath[0].length; j++) {
                        this.patrolPath[i][0] = paths[attrs[21]][i][0];
                        this.patrolPath[i][1] = paths[attrs[21]][i][1];
                        this.patrolPath[i][2] = 0;
                        this.patrolPath[i][3] = 1;
                        this.patrolPath[i][4] = paths[attrs[21]][i][2];
                    }
                }
                // The first row's frame is shown, and stats[37] = 0 puts runState into route mode.
                setFrame(patrolPath[0][4]);
                this.stats[37] = 0;
            }
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        boolean result = true;
        // Dead when hp is negative with stats allocated, or in state 16.
        if ((this.stats != null && this.hp < 0) || (attrs[3] == 16)) {
            result = false;
        } else if ((!hasFlag(16) || !hasFlag(8) || hasFlag(8192) || attrs[3] == 12 && getTotalTicks() - getElapsedTicks() >= 8 || attrs[3] == 15 || attrs[3] == 16) && !this.knockedBack) {
            result = false;
        }
        return result;
    }

    // ══════════════════════════════════════════════════════
    // 状态机 — runState 每帧执行主要行为逻辑
    // ══════════════════════════════════════════════════════
    @Override
    public final boolean runState() {
        // A corpse does nothing but re-show deadFrame whenever its animation goes idle.
        if (dead) {
            if (isIdle()) {
                setFrame(deadFrame);
            }
        } else {
            // All three effects share timer and drainAmount, so if more than one is active each of
            // them counts the timer down in the same frame.
            if (flashing) {
                timer--;
                if (timer <= 0 || hasFlag(8192)) {
                    flashing = false;
                } else {
                    if (isIdle()) {
                        setState((short) 0);
                    }
                    // Drain fires when timer is a multiple of half of Game.frameDelay. For
                    // example, frameDelay 10 drains every 5 frames. drainAmount is negated, so a
                    // positive amount lowers hp.
                    if (timer % (Game.frameDelay >> 1) == 0) {
                        changeHp(-drainAmount);
                    }
                }
            }
            // Same drain timing as flashing. effectDone is refreshed each frame from healEffect.
            if (healing) {
                timer--;
                effectDone = healEffect == null || healEffect.isFinished();
                if (timer <= 0) {
                    healing = false;
                }
                if (timer % (Game.frameDelay >> 1) == 0) {
                    changeHp(-drainAmount);
                }
            }
            // Here timer falls by 2, so only every other value is checked. With frameDelay 10 and
            // an even start, only multiples of 10 trigger a drain.
            if (knockedBack && attrs[9] == groundY) {
                setFlag(4096);
                timer -= 2;
                if (timer <= 0) {
                    clearFlag(4096);
                    knockedBack = false;
                }
                if (timer % (Game.frameDelay >> 1) == 0) {
                    changeHp(-drainAmount);
                }
            }
            // The fall steps grow by gravity each frame. For example, speed 3 and gravity 2 move
            // 3, 5, 7 and so on until Y reaches groundY, where it snaps and attrs[4] returns to 0.
            if (falling) {
                attrs[9] += fallSpeed;
                fallSpeed += gravity;
                if (attrs[9] >= groundY) {
                    attrs[9] = groundY;
                    attrs[4] = 0;
                    falling = false;
                }
            } else {
                // While grounded, groundY follows Y, so the next fall lands where it began.
                groundY = attrs[9];
            }
            // holdEnemies forces every enemy outside states 12 to 16 back to state 0 each frame.
            if ((holdEnemies) && (attrs[3] != 16 && attrs[3] != 12 && attrs[3] != 13 && attrs[3] != 14 && attrs[3] != 15 && attrs[3] != 16)) {
                setState((short) 0);
            }
            // Route mode. Each frame moves the enemy one step along the current row, and the AI
            // does not run.
            if (this.stats[37] == 0) {
                // 沿巡逻路线逐步移动
                if (this.stats[37] != 1) {
                    short[][] steps = DataTables.patrolSteps;
                    // stats[35] is the current route row. The step reads its (dx, dy) pair at
                    // index step*2; for example, step 3 reads entries 6 and 7.
                    short route = patrolPath[stats[35]][0];
                    short step = patrolPath[stats[35]][3];
                    int nextX = attrs[8] + steps[route][step << 1];
                    short currentY = attrs[9];
                    int nextY = steps[route][(step << 1) + 1] + currentY;
                    // The next position is clamped to half a tile inside the scaled map edges on
                    // both axes.
                    if (nextX <= 0) {
                        nextX = Game.map.getTileWidth() >> 1;
                    } else if (nextX >= Game.map.getScaledWidth()) {
                        nextX = Game.map.getScaledWidth() - (Game.map.getTileWidth() >> 1);
                    }
                    if (nextY <= 0) {
                        nextY = Game.map.getTileHeight() >> 1;
                    } else if (nextY >= Game.map.getScaledHeight()) {
                        nextY = Game.map.getScaledHeight() - (Game.map.getTileHeight() >> 1);
                    }
                    setPos((short) nextX, (short) nextY);
                    patrolPath[stats[35]][3]++;
                    // A row ends when its step reaches the table's pair count. For example, 10
                    // entries hold 5 pairs, so steps 1 to 4 are walked. The row then repeats until
                    // its done counter equals its loop count.
                    if (patrolPath[stats[35]][3] >= steps[patrolPath[stats[35]][0]].length / 2) {
                        patrolPath[stats[35]][2]++;
                        if (patrolPath[stats[35]][2] < patrolPath[stats[35]][1]) {
                            patrolPath[stats[35]][3] = 1;
                        } else {
                            stats[35]++;
                            // The next row shows its own animation frame when it begins.
                            if (stats[35] < patrolPath.length) {
                                patrolPath[stats[35]][2] = 0;
                                setFrame(patrolPath[stats[35]][4]);
                            } else if (stats[36] == -1) {
                                stats[35] = 0;
                                for (int i = 0; i < patrolPath.length; i++) {
                                    for (int j = 0; j < patrolPath[0].length; j++) {
                                        patrolPath[i][2] = 0;
                                        patrolPath[i][3] = 1;
                                    }
                                }
                            } else {
                                // Otherwise the route repeats while stats[36] exceeds loopCount +
                                // 1. For example, stats[36] = 3 gives three runs in total, after
                                // which the enemy switches to AI mode in state stats[38].
                                if (stats[36] > loopCount + 1) {
                                    stats[35] = 0;
                                    for (int i = 0; i < patrolPath.length; i++) {
                                        for (int j = 0; j < patrolPath[0].length; j++) {
                                            patrolPath[i][2] = 0;
                                            patrolPath[i][3] = 1;
                                        }
                                    }
                                    loopCount++;
                                    // Returning here skips the rest of this frame, including the
                                    // animation-step update at the end.
                                    return false;
                                }
                                stats[37] = 1;
                                setState((short) stats[38]);
                            }
                        }
                    }
                }
            } else if (!interact()) {
                // The AI runs only when interact returns false. aiMove starts at 0, so the enemy
                // stays idle unless a branch below picks a move.
                this.waitCount++;
                this.idleTicks++;
                aiMove = 0;
                // With an unfinished stage and map flag 8 clear, the enemy targets stage members;
                // otherwise it targets the Hero.
                if (Game.stage != null && !Game.stage.checkCompletion() && !TileMap.hasFlag((byte) 8)) {
                    target = null;
                    // Only members without flag 8192 that have flag 16 and flag 512 or 256
                    // qualify, and only within 640 pixels. The nearest one wins.
                    int minDist = 640;
                    for (int order = 0; order < Game.stage.count; order++) {
                        Actor a = Game.getObject(Game.stage.members[order]);
                        if (a != null && !a.hasFlag(8192) && (a.hasFlag(512) || a.hasFlag(256)) && a.hasFlag(16)) {
                            // isqrt of the squared offsets gives the straight-line distance; for
                            // example, offsets 30 and 40 give 50.
                            int distance = GameUtil.isqrt(Math.abs((this.attrs[8] - a.attrs[8]) * (this.attrs[8] - a.attrs[8]) + (this.attrs[9] - a.attrs[9]) * (this.attrs[9] - a.attrs[9])));
                            if (distance < minDist && target != a) {
                                target = a;
                                minDist = distance;
                            }
                        }
                    }
                    if (target != null) {
                        GameUtil.isqrt(Math.abs((this.attrs[8] - target.attrs[8]) * (this.attrs[8] - target.attrs[8]) + (this.attrs[9] - target.attrs[9]) * (this.attrs[9] - target.attrs[9])));
                    }
                    if (target == null || target.hasFlag(8192) && target.hasFlag(512)) {
                        target = null;
                    } else {
                        int distance = GameUtil.isqrt(Math.abs((this.attrs[8] - target.attrs[8]) * (this.attrs[8] - target.attrs[8]) + (this.attrs[9] - target.attrs[9]) * (this.attrs[9] - target.attrs[9])));
                        int distY = Math.abs(this.attrs[9] - target.attrs[9]);
                        // Chase window. It continues an ongoing chase, or starts one when the
                        // target's 10 by 20 box above its feet overlaps the stats[16] by stats[17]
                        // box around this enemy, a stats[28] percent roll succeeds and no other
                        // phase is running.
                        if (((this.chaseTicks >= 0 && this.holdTicks < 0) && (this.counterI < 0 && this.counterJ < 0 && this.attackTicks < 0 && this.counterL < 0 && this.restTicks < 0)) || (GameUtil.rectsOverlap(new short[]{(short) (target.attrs[8] - 5), (short) (target.attrs[9] - 20), (short) (target.attrs[8] + 5), target.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[16] / 2), (short) (this.attrs[9] - this.stats[17] / 2), (short) (this.attrs[8] + this.stats[16] / 2), (short) (this.attrs[9] + this.stats[17] / 2)}) && GameUtil.rollPercent(stats[28]) && this.holdTicks < 0 && (this.counterI < 0 && this.counterJ < 0 && this.attackTicks < 0 && this.counterL < 0 && this.restTicks < 0))) {
                            // Within 48 pixels and nearly level (Y gap of 4 or less), the chase
                            // turns into an attack.
                            if (distance <= 48 && distY <= 4) {
                                this.chaseTicks = -1;
                                this.holdTicks = -1;
                                this.counterI = -1;
                                this.counterJ = -1;
                                this.restTicks = -1;
                                this.counterL = -1;
                                if (this.attackTicks < 0) {
                                    this.attackTicks = 1;
                                } else if (this.attackTicks >= 0) {
                                    this.attackTicks--;
                                }
                                // attackVariant becomes the offset added to 3 when state 0 or 1
                                // enters an attack state.
                                if (!GameUtil.rollPercent(50) || !this.guarded) {
                                    aiMove = 18;
                                    attackVariant = GameUtil.randomUpTo(3);
                                }
                            } else {
                                this.holdTicks = -1;
                                this.counterI = -1;
                                this.counterJ = -1;
                                this.attackTicks = -1;
                                this.counterL = -1;
                                this.restTicks = -1;
                                // Out of reach, the enemy steers toward the target with move codes
                                // 1 to 8, which state 0 turns into state 1.
                                if (this.chaseTicks < 0) {
                                    this.chaseTicks = 15;
                                } else if (this.chaseTicks >= 0) {
                                    this.chaseTicks--;
                                }
                                // The sector mapping here is reversed by the facing switch further
                                // down, so facing ends up equal to the sector.
                                switch (sectorOf(target.attrs[8], target.attrs[9])) {
                                    case 0:
                                        aiMove = 3;
                                        break;
                                    case 1:
                                        aiMove = 4;
                                        break;
                                    case 2:
                                        aiMove = 1;
                                        break;
                                    case 3:
                                        aiMove = 2;
                                        break;
                                    case 4:
                                        aiMove = 5;
                                        break;
                                    case 5:
                                        aiMove = 6;
                                        break;
                                    case 6:
                                        aiMove = 7;
                                        break;
                                    case 7:
                                        aiMove = 8;
                                        break;
                                }
                            }
                        } else if ((this.attackTicks >= 0 && this.holdTicks < 0 && this.counterI < 0 && this.counterJ < 0 && this.chaseTicks < 0 && this.counterL < 0 && this.restTicks < 0) || (GameUtil.rectsOverlap(new short[]{(short) (target.attrs[8] - 5), (short) (target.attrs[9] - 20), (short) (target.attrs[8] + 5), target.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[20] / 2), (short) (this.attrs[9] - this.stats[21] / 2), (short) (this.attrs[8] + this.stats[20] / 2), (short) (this.attrs[9] + this.stats[21] / 2)}) && GameUtil.rollPercent(stats[32]) && this.holdTicks < 0 && (this.counterI < 0 && this.counterJ < 0 && this.chaseTicks < 0 && this.counterL < 0 && this.restTicks < 0))) {
                            // Attack window, sized by stats[20] and stats[21] and gated by a
                            // stats[32] percent roll. Opening it also sets Hero.enemyAlert.
                            Hero.enemyAlert = true;
                            // Within 16 pixels and level, the enemy holds for up to 16 ticks
                            // instead of attacking. Farther inside the window it attacks, with
                            // attackTicks counting down from 5.
                            if (distance <= 16 && distY <= 4) {
                                this.chaseTicks = -1;
                                this.counterI = -1;
                                this.counterJ = -1;
                                this.attackTicks = -1;
                                this.restTicks = -1;
                                this.counterL = -1;
                                if (this.holdTicks < 0) {
                                    this.holdTicks = 15;
                                } else if (this.holdTicks >= 0) {
                                    this.holdTicks--;
                                }
                            } else {
                                this.chaseTicks = -1;
                                this.holdTicks = -1;
                                this.counterI = -1;
                                this.counterJ = -1;
                                this.restTicks = -1;
                                this.counterL = -1;
                                if (this.attackTicks < 0) {
                                    this.attackTicks = 5;
                                } else if (this.attackTicks >= 0) {
                                    this.attackTicks--;
                                }
                                if (!GameUtil.rollPercent(50) || !this.guarded) {
                                    aiMove = 18;
                                    attackVariant = GameUtil.randomUpTo(3);
                                }
                            }
                        } else if ((distance <= 48 && distY <= 4)) {
                            // Within 48 pixels and level but outside both windows, the enemy holds
                            // for up to 16 ticks with aiMove left at 0.
                            this.chaseTicks = -1;
                            this.counterI = -1;
                            this.counterJ = -1;
                            this.attackTicks = -1;
                            this.restTicks = -1;
                            this.counterL = -1;
                            if (this.holdTicks < 0) {
                                this.holdTicks = 15;
                            } else if (this.holdTicks >= 0) {
                                this.holdTicks--;
                            }

                        } else {
                            // Beyond every range the enemy rests, and restTicks at 2 keeps both
                            // windows closed for the next ticks.
                            this.chaseTicks = -1;
                            this.holdTicks = -1;
                            this.counterI = -1;
                            this.attackTicks = -1;
                            this.counterL = -1;
                            this.counterJ = -1;
                            if (this.restTicks < 0) {
                                this.restTicks = 2;
                            } else if (this.restTicks >= 0) {
                                this.restTicks--;
                            }
                            aiMove = 0;
                        }
                    }
                } else {
                    // Hero mode. Every phase counter except chaseTicks is cleared before the
                    // Hero's distance is measured.
                    this.holdTicks = -1;
                    this.counterI = -1;
                    this.counterJ = -1;
                    this.attackTicks = -1;
                    this.counterL = -1;
                    this.restTicks = -1;
                    int distance = GameUtil.isqrt(Math.abs((this.attrs[8] - Game.hero.attrs[8]) * (this.attrs[8] - Game.hero.attrs[8]) + (this.attrs[9] - Game.hero.attrs[9]) * (this.attrs[9] - Game.hero.attrs[9])));
                    int distY = Math.abs(this.attrs[9] - Game.hero.attrs[9]);
                    // Off-screen, meaning outside the view rectangle widened by 10 pixels on each
                    // side, the enemy always chases the Hero regardless of distance.
                    if (!GameUtil.containsPoint(attrs[8], attrs[9], new short[]{(short) (Game.viewRect[0] - 10), Game.viewRect[1], (short) (Game.viewRect[2] + 10), Game.viewRect[3]})) {
                        this.holdTicks = -1;
                        this.counterI = -1;
                        this.counterJ = -1;
                        this.attackTicks = -1;
                        this.counterL = -1;
                        this.restTicks = -1;
                        if (this.chaseTicks < 0) {
                            this.chaseTicks = 15;
                        } else if (this.chaseTicks >= 0) {
                            this.chaseTicks--;
                        }
                        short dir = sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]);
                        // 80% of the time it uses codes 9 to 16, which lead to state 2. It falls
                        // back to code 2 when the tile 16 pixels to either side is blocked.
                        if (GameUtil.rollChance(80, 100)) {
                            if (Game.map.isBlocked(attrs[8] + 16, attrs[9]) || Game.map.isBlocked(attrs[8] - 16, attrs[9])) {
                                aiMove = 2;
                            } else switch (dir) {
                                case 0:
                                    aiMove = 11;
                                    break;
                                case 1:
                                    aiMove = 12;
                                    break;
                                case 2:
                                    aiMove = 9;
                                    break;
                                case 3:
                                    aiMove = 10;
                                    break;
                                case 4:
                                    aiMove = 13;
                                    break;
                                case 5:
                                    aiMove = 14;
                                    break;
                                case 6:
                                    aiMove = 15;
                                    break;
                                case 7:
                                    aiMove = 16;
                                    break;
                            }
                        } else if (GameUtil.rollChance(80, 100)) {
                            // Of the remaining 20%, 80% use codes 1 to 8, so 4% of ticks leave
                            // aiMove at 0.
                            switch (dir) {
                                case 0:
                                    aiMove = 3;
                                    break;
                                case 1:
                                    aiMove = 4;
                                    break;
                                case 2:
                                    aiMove = 1;
                                    break;
                                case 3:
                                    aiMove = 2;
                                    break;
                                case 4:
                                    aiMove = 5;
                                    break;
                                case 5:
                                    aiMove = 6;
                                    break;
                                case 6:
                                    aiMove = 7;
                                    break;
                                case 7:
                                    aiMove = 8;
                                    break;
                            }
                        } else {
                            GameUtil.rollPercent(50);
                        }
                    } else if (((this.chaseTicks >= 0 && this.holdTicks < 0) && (this.counterI < 0 && this.counterJ < 0 && this.attackTicks < 0 && this.counterL < 0 && this.restTicks < 0)) || (GameUtil.rectsOverlap(new short[]{(short) (Game.hero.attrs[8] - 5), (short) (Game.hero.attrs[9] - 20), (short) (Game.hero.attrs[8] + 5), Game.hero.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[16] / 2), (short) (this.attrs[9] - this.stats[17] / 2), (short) (this.attrs[8] + this.stats[16] / 2), (short) (this.attrs[9] + this.stats[17] / 2)}) && GameUtil.rollPercent(stats[28]) && this.holdTicks < 0 && (this.counterI < 0 && this.counterJ < 0 && this.attackTicks < 0 && this.counterL < 0 && this.restTicks < 0))) {
                        // On screen the same chase window applies as for stage targets. Reaching
                        // 48 pixels only clears the counters; no attack code is chosen against the
                        // Hero here.
                        if (distance <= 48 && distY <= 4) {
                            this.chaseTicks = -1;
                            this.holdTicks = -1;
                            this.counterI = -1;
                            this.counterJ = -1;
                            this.restTicks = -1;
                            this.counterL = -1;
                        } else {
                            this.holdTicks = -1;
                            this.counterI = -1;
                            this.counterJ = -1;
                            this.attackTicks = -1;
                            this.counterL = -1;
                            this.restTicks = -1;
                            if (this.chaseTicks < 0) {
                                this.chaseTicks = 15;
                            } else if (this.chaseTicks >= 0) {
                                this.chaseTicks--;
                            }
                            switch (sectorOf(Game.hero.attrs[8], Game.hero.attrs[9])) {
                                case 0:
                                    aiMove = 3;
                                    break;
                                case 1:
                                    aiMove = 4;
                                    break;
                                case 2:
                                    aiMove = 1;
                                    break;
                                case 3:
                                    aiMove = 2;
                                    break;
                                case 4:
                                    aiMove = 5;
                                    break;
                                case 5:
                                    aiMove = 6;
                                    break;
                                case 6:
                                    aiMove = 7;
                                    break;
                                case 7:
                                    aiMove = 8;
                                    break;
                            }
                        }
                    }
                }
                if (attrs[3] != 17) {
                    turning = false;
                    // dirFlag always follows the sector toward the Hero, even when a stage member
                    // is the target.
                    this.dirFlag = rightwardFlag(sectorOf(Game.hero.attrs[8], Game.hero.attrs[9]));
                    // Codes n and n + 8 share a facing. Together with the sector switches, facing
                    // equals the sector; for example, sector 2 gives code 1 or 9 and then facing
                    // 2.
                    switch (aiMove) {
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
                    // Marks a reversal when the new facing is the opposite of the current
                    // direction attrs[15], using the pairs 2/3, 0/1, 4/7 and 5/6. States 1 and 2
                    // react by dropping back to state 0.
                    if (this.facing == 2 && attrs[15] == 3) {
                        turning = true;
                    } else if (this.facing == 3 && attrs[15] == 2) {
                        turning = true;
                    } else if (this.facing == 0 && attrs[15] == 1) {
                        turning = true;
                    } else if (this.facing == 1 && attrs[15] == 0) {
                        turning = true;
                    } else if (this.facing == 4 && attrs[15] == 7) {
                        turning = true;
                    } else if (this.facing == 7 && attrs[15] == 4) {
                        turning = true;
                    } else if (this.facing == 5 && attrs[15] == 6) {
                        turning = true;
                    } else if (this.facing == 6 && attrs[15] == 5) {
                        turning = true;
                    }
                }

                switch (attrs[3]) {
                    case 0:
                        // The idle state ignores the AI while flashing.
                        if (!flashing) {
                            switch (aiMove) {
                                case 0:
                                    // After more than 40 AI ticks without a move, the enemy
                                    // wanders: 70% of the time into state 1, otherwise into state
                                    // 2.
                                    if (waitCount > 40) {
                                        if (GameUtil.rollChance(70, 100)) {
                                            setState((short) 1);
                                        } else {
                                            setState((short) 2);
                                        }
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
                                    // Codes 1 to 8 start walking only once attrs[15] already
                                    // equals facing; otherwise this frame only turns the enemy.
                                    if ((attrs[15]) == facing) {
                                        setState((short) 1);
                                    } else {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    // Codes 9 to 16 go straight to state 2 without the turn-first
                                    // step.
                                    setState((short) 2);
                                    break;
                                case 18:
                                    // Code 18 enters attack state 3 + attackVariant.
                                    setState((short) (attackVariant + 3));
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // State 1 movement lives in onWalk.
                        onWalk();
                        break;
                    case 2:
                        // State 2 moves on both axes at stats[1].
                        if (turning) {
                            setState((short) 0);
                            break;
                        } else {
                            switch (aiMove) {
                                case 0:
                                    setState((short) 0);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    if ((attrs[15]) == facing) {
                                        move(attrs[15], stats[1], stats[1]);
                                    } else {
                                        saveDirection();
                                        syncFacing();
                                        move(attrs[15], stats[1], stats[1]);
                                    }
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    if ((attrs[15]) == facing) {
                                        move(attrs[15], stats[1], stats[1]);
                                    } else {
                                        saveDirection();
                                        syncFacing();
                                        move(attrs[15], stats[1], stats[1]);
                                    }
                                    break;
                                // From state 2, code 18 starts state 7 instead of the attack
                                // states 3 to 5.
                                case 18:
                                    setState((short) 7);
                                    break;
                            }
                        }
                        // State 2 also checks for hits on its valid frames, so contact while
                        // moving can damage actors.
                        if (isFrameValid()) {
                            attackNearby();
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Attack states take their facing from attrs[16] and keep moving at
                        // stats[1] while they play.
                        facing = asFlag(attrs[16]);
                        syncFacing();
                        move(attrs[15], stats[1], stats[1]);
                        // When the animation ends, the enemy is flagged 8192 and loses flags 16
                        // and 8 instead of returning to state 0.
                        if (isIdle()) {
                            setFlag(8192);
                            clearFlag(16);
                            clearFlag(8);
                            break;
                        } else {
                            if (isFrameValid()) {
                                attackNearby();
                            }
                            switch (aiMove) {
                                case 0:
                                    if (isIdle()) {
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
                                    if (isIdle()) {
                                        setState((short) 1);
                                    }
                                    if ((attrs[15]) != facing) {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    move(attrs[15], stats[1], stats[1]);
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    if (isIdle()) {
                                        setState((short) 2);
                                    }
                                    if ((attrs[15]) != facing) {
                                        saveDirection();
                                        syncFacing();
                                    }
                                    break;
                                case 18:
                                    if (isIdle()) {
                                        setState((short) 0);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 7:
                        // When state 7 ends it only clears flags 16 and 8. Until then it moves at
                        // getActionSpeed and hits on valid frames.
                        if (isIdle()) {
                            clearFlag(16);
                            clearFlag(8);
                        } else {
                            // Unlike the attack states 3 to 5, movement here uses getActionSpeed
                            // for the first speed argument.
                            move(attrs[15], getActionSpeed(), stats[1]);
                            if (isFrameValid()) {
                                attackNearby();
                            }
                        }
                        break;
                    case 10:
                        // State 10 follows a block. The enemy turns to face the Hero on the X
                        // axis.
                        updateCommand();
                        // A rightward flag of 0 gives facing 1, and anything else gives facing 0.
                        facing = rightwardFlag(sectorOf(Game.hero.attrs[8], Game.hero.attrs[9])) == 0 ? (short) 1 : (short) 0;
                        syncFacing();
                        if (isIdle()) {
                            // When the animation ends, a stats[34] percent roll may counter with
                            // state 3 or 4, each needing stats[32] to be nonzero and a 30% roll.
                            // If both fail, it stays in state 10 and rolls again next time. A
                            // failed stats[34] roll returns to state 0.
                            if (GameUtil.rollPercent(this.stats[34])) {
                                if (GameUtil.rollChance(30, 100) && this.stats[32] != 0) {
                                    setState((short) 3);
                                } else if (GameUtil.rollChance(30, 100) && this.stats[32] != 0) {
                                    setState((short) 4);
                                } else if (GameUtil.rollChance(30, 100)) {
                                }
                            } else {
                                setState((short) 0);
                            }
                        }
                        move(attrs[15], stats[1], stats[1]);
                        if (isFrameValid()) {
                            attackNearby();
                        }
                        break;
                    case 12:
                    case 13:
                    case 14:
                        // Reaction states keep the name bar up for 30 more paints.
                        this.labelTimer = 30;
                        this.showLabel = true;
                        syncFacing();
                        saveDirection();
                        if (isIdle()) {
                            // When the animation ends, Y snaps to groundY, but the return to state
                            // 0 waits until any fall has ended.
                            attrs[9] = groundY;
                            if (!falling) {
                                setState((short) 0);
                            }
                        }
                        move(attrs[15], getActionSpeed(), this.stats[1]);
                        // A frame with a nonzero high flag overrides the move speed stats[1].
                        if (isFrameValid() && getFrameFlagHigh() != 0) {
                            this.stats[1] = (short) getFrameFlagHigh();
                        }
                        break;
                    case 15:
                        // attackNearby checks the frame itself, so state 15 can hit on any valid
                        // frame before returning to state 0.
                        attackNearby();
                        if (isIdle()) {
                            setState((short) 0);
                            break;
                        }
                        break;
                    case 16:
                        // Runs the death sequence every frame until the enemy is removed.
                        onCharge();
                        break;
                    case 17:
                        // State 17 waits for both the animation end and landing before moving to
                        // state 15. runState skips the facing update in this state.
                        labelTimer = 30;
                        showLabel = true;
                        if (isIdle() && !falling) {
                            setState((short) 15);
                        }
                        break;
                    case 100:
                        // Walks toward goalX and goalY, then returns to state 0.
                        moveToTarget();
                        break;
                }
                {
                    // The animation advances by the frame's low flag only while the last attack
                    // pass landed nothing.
                    if (isFrameValid() && !this.attacked) {
                        animStateArr[1] += getFrameFlagLow();
                    }
                }
            }
        }
        return false;
    }

    // ══════════════════════════════════════════════════════
    // 行走状态处理
    // ══════════════════════════════════════════════════════
    @Override
    public final void onWalk() {
        // A reversal drops the enemy to state 0 before it moves in the new direction.
        if (turning) {
            setState((short) 0);
            return;
        }
        switch (aiMove) {
            case 0:
                setState((short) 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Codes 1 to 8 keep walking and turn in place first if needed. Codes 9 to 16
                // switch to state 2.
                if (attrs[15] == facing) {
                    move(attrs[15], stats[1], stats[1]);
                } else {
                    saveDirection();
                    syncFacing();
                    move(attrs[15], stats[1], stats[1]);
                }
                break;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 2);
                break;
            // Code 18 starts attack state 3 + attackVariant, as in state 0.
            case 18:
                setState((short) (attackVariant + 3));
                break;
        }
    }

    // ══════════════════════════════════════════════════════
    // 移动到目标点
    // ══════════════════════════════════════════════════════
    @Override
    public final void moveToTarget() {
        // X is aligned before Y. Direction 1 is chosen when goalX is to the right, 0 when it is to
        // the left, and 3 or 2 when Y is below or above the goal. For example, (10, 5) heading to
        // (10, 20) gives 3.
        int dir = 1;
        if (attrs[8] >= goalX) {
            if (attrs[8] > goalX) {
                dir = 0;
            } else if (attrs[9] < goalY) {
                dir = 3;
            } else if (attrs[9] > goalY) {
                dir = 2;
            }
        }
        // The direction is changed only when it differs, and dirFlag is kept in step with it.
        if (dir != attrs[15]) {
            setFacing((short) dir);
            dirFlag = rightwardFlag((short) dir);
            saveDirection();
        }
        // A move that fails counts toward blockedCount.
        if (!move(attrs[15], 0, 0)) {
            blockedCount++;
        }
        // The moving coordinate snaps to the goal depending on how the recorded start position
        // compares with it.
        switch (attrs[15]) {
            case 0:
                if (startX < goalX) {
                    attrs[8] = goalX;
                }
                break;
            case 1:
                if (startX > goalX) {
                    attrs[8] = goalX;
                }
                break;
            case 2:
                if (startY < goalY) {
                    attrs[9] = goalY;
                }
                break;
            case 3:
                if (startY > goalY) {
                    attrs[9] = goalY;
                }
                break;
        }
        // Arrival, or four failed moves, ends the walk: back to state 0, with the enemy turned to
        // goalFacing.
        if (blockedCount >= 4 || attrs[8] == goalX && attrs[9] == goalY) {
            setState((short) 0);
            setFacing(goalFacing);
            dirFlag = rightwardFlag(goalFacing);
            saveDirection();
            // Flag 2048 is cleared and pendingCount lowered only if the flag was set, so
            // pendingCount drops at most once per flagged walk.
            if (hasFlag(2048)) {
                clearFlag(2048);
                pendingCount--;
            }
        }
    }
}
