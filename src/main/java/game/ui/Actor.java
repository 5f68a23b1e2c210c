/*
 * Base class for map actors: it holds one attribute array and one stat array per actor, plays the
 * actor's sprite animation from Game.animations, and moves the actor on the tile map with
 * collision against walls and other actors. playAnim advances the animation state in animStateArr.
 * updateCommand reads the current frame's command and toggles the static scene flags shared by all
 * actors. stepByFrame turns a frame's step distance into a call to move along the facing. runState
 * dispatches on the state kept in attrs[3], and setTarget with moveToTarget walks an actor to a
 * goal while pendingCount counts actors still walking. followTrack lets a cutscene track set
 * position, facing and action, and resetFlags clears the shared flags together.
 */
package game.ui;

import java.io.DataInputStream;

import app.core.TrigUtil;
import app.core.RenderConfig;
import app.core.Strings;
import javax.microedition.lcdui.Graphics;

// 地图实体基类：所有 NPC、怪物、英雄和特效的核心抽象类
public abstract class Actor {
    // ---- 状态标志位（flagT、slowMotion 等全局游戏状态标志）----
    public static boolean flagT;
    public static boolean slowMotion;    // 帧命令 9：每帧 150 ms
    public static boolean holdEnemies;   // 帧命令 10：敌人停在待机状态
    public static boolean blackout;      // 帧命令 11：画面全黑
    public static boolean flagX;
    public static boolean fadeOut;       // 帧命令 13：画面渐黑
    public static boolean flagZ;
    public static boolean reverseNext;
    public static boolean paused;
    public static boolean flagR;
    /**
     * Counts actors that setTarget has started walking and whose moveToTarget has not yet
     * finished; it goes up in setTarget and down when flag 2048 is cleared on arrival.
     */
    public static byte pendingCount;

    // ---- 全局碰撞盒与特殊类型表 ----
    public static final short[] collisionBox = {(short)-10, (short)-10, 4, 4};
    /**
     * Class ids treated specially elsewhere; nothing in this class reads the table.
     */
    public static final byte[] skipTypes = { 2, 3, 4, 7, 8, 9, 15 };

    // ---- 临时缓冲区 ----
    public static int[] tmpBuffer = new int[16];
    public static boolean flagM;

    // ---- 动画状态 ----
    int trackIndex = -1;            // 移动它的过场轨道 (Game.tracks[sceneId])，-1 无
    /**
     * Index of the 9-byte entry of the active track that followTrack is currently positioned on;
     * it moves forward or back as Game.trackFrame changes.
     */
    int trackEntry;
    public boolean flagN;
    public boolean flagBy;
    public boolean flagO;
    public boolean flagH = false;
    public boolean flagI = false;
    /**
     * Number of playAnim advances since the last setFrame; isIdle needs it above zero so a freshly
     * set action is not reported as finished.
     */
    public int stepCount;
    /**
     * Set by the interaction Game.startInteraction runs; interact refuses to start again while it
     * is true and reports success only when it becomes true.
     */
    public boolean done;

    // ---- 朝向 ----
    public short facing;            // 0=左 1=右
    public short dirFlag;           // 写入 attrs[16]，用于绘制翻转

    // ---- 动画状态数组 [当前帧索引, 当前帧的tick偏移] ----
    public short[] animStateArr = new short[2];

    // ---- 状态机 ----
    public int state;               // 当前状态
    public int prevState;           // 上一状态
    /**
     * Holds the same value as prevState after setState; both take attrs[3] before it is
     * overwritten.
     */
    public short oldState;              // 上次 setState 之前的状态

    // ---- 属性/数据 ----
    public short[] attrs;
    /**
     * stats[1] is the walking speed used by move, stats[2] is capped by stats[3] and changed by
     * changeHp, stats[4] is capped by stats[5] and changed by changeMp, and stats[53] equal to 3
     * halves enemy speed.
     */
    public int[] stats;
    public byte[][] frameData;
    public short[] frameIndices;
    public byte[][] frameTable;

    // ---- 碰撞盒数组 [x, y, w, h] ----
    public short[] boundsRect = new short[4];   // 全身碰撞
    /**
     * Box in map pixels that tryShift moves along with each accepted step and compares against
     * other actors' boxes; it must be kept in step with attrs[8..9] by whoever sets it up.
     */
    public short[] moveRect = new short[4];     // 移动包围盒

    // ---- 帧宽度/高度单位 ----
    public short widthUnit;
    public short heightUnit;

    // ---- 像素坐标 ----
    protected short startX;         // 出生位置（setAttrs 时的 attrs[8..9]）
    protected short startY;
    public short moveX;             // move() 试走到的位置
    public short moveY;

    // ---- 行为计数 ----
    public short waitCount;
    /**
     * Counts failed moves during a walk to a goal; moveToTarget gives up at 4, and only setTarget
     * resets it.
     */
    public int blockedCount;

    // ---- 目标位置 ----
    public short goalX;
    public short goalY;
    public short goalFacing;           // 到达目标后的朝向

    // ---- 特效 ----
    public int effectId = -1;       // 当前特效 ID，-1 = 无

    // ---- 商店货物：[0] 装备（按类别排序），[1] 道具 ----
    public short[][] shopStock = new short[6][];

    // ---- 原始数据 ----
    public byte[] rawData;

    // 平移 moveRect
    void shiftRect(int lx, int ly) {
        // Adds the offset to both corners, so the box is stored as two corner points, not as
        // position and size.
        moveRect[0] += lx;
        moveRect[1] += ly;
        moveRect[2] += lx;
        moveRect[3] += ly;
    }

    // 移动之后尝试平移 rect，若碰撞则回退位置
    private boolean tryShift(boolean useX, int delta) {
        boolean blocked = false;
        // Actors without class ability 2 never collide with other actors and never move their
        // moveRect here.
        if (hasAbility(2)) {
            shiftRect(useX ? delta : 0, useX ? 0 : delta);
            // 与英雄检测
            boolean heroHit = false;
            // The box is shifted first and then tested, so the overlap check uses the position the
            // actor is about to take. Only actors with flag 16 and ability 2 count as obstacles.
            if (Game.hero != null &&
                Game.hero != this &&
                Game.hero.hasFlag(16) &&
                Game.hero.hasAbility(2) &&
                GameUtil.rectsOverlap(moveRect, Game.hero.moveRect)) {
                heroHit = true;
            }
            // 与其他实体检测
            if (!heroHit) {
                var npcs = Game.actors;
                // Scans the actor table from the end downward and stops at the first overlapping
                // actor.
                for (int i = npcs.length; --i > 0;) {
                    Actor other = npcs[i];
                    if (other != null &&
                        other != this &&
                        other.hasFlag(16) &&
                        other.hasAbility(2) &&
                        GameUtil.rectsOverlap(moveRect, other.moveRect)) {
                        heroHit = true;
                        break;
                    }
                }
            }
            // On a hit the shift is undone so moveRect stays matched to the unchanged position;
            // without a hit the box keeps the new offset.
            if (heroHit) {
                // 回退位置
                shiftRect(useX ? -delta : 0, useX ? 0 : -delta);
                blocked = true;
            }
        }
        return blocked;
    }

    // -------------------------------------------------------

    public static void resetFlags() {
        flagT = false;
        // The frame delay is restored to 40 ms only if slow motion was on. flagR and pendingCount
        // are not touched here.
        if (slowMotion) Game.frameDelay = 40L;
        slowMotion = false;
        holdEnemies = false;
        blackout = false;
        flagX = false;
        fadeOut = false;
        flagZ = false;
        paused = false;
        reverseNext = false;
        TileMap.shakeOffset = 0;
    }

    // 执行帧命令（切换状态标志等）
    private static void applyCommand(int arg) {
        // Codes 2 and 4 toggle rather than set reverseNext, so applying the same frame command
        // twice cancels it out. Code 15 clears all the other toggled flags at once, and codes
        // outside the listed cases do nothing.
        switch (arg) {
            case 2, 4 -> reverseNext = !reverseNext;
            case 7 -> flagR = true;
            case 8 -> Game.shake(1, 400);
            case 9 -> {
                slowMotion = !slowMotion;
                if (slowMotion) Game.frameDelay = 150L;
                else Game.frameDelay = 40;
            }
            case 10 -> holdEnemies = !holdEnemies;
            case 11 -> blackout = !blackout;
            case 12 -> flagX = !flagX;
            case 13 -> fadeOut = !fadeOut;
            case 14 -> flagZ = !flagZ;
            case 15 -> resetFlags();
        }
    }

    // 值为 1 时返回 1，否则 0
    public static short asFlag(short val) {
        return (short)(val == 1 ? 1 : 0);
    }

    // 位与判断
    public static final boolean hasBits(int value, int mask) {
        return (value & mask) != 0;
    }

    // a > b → 短整型 0/1
    public static short greaterAsShort(int a, int b) {
        return (short)(a > b ? 1 : 0);
    }

    // 方向码为 1、5、7（朝右）时返回 1，否则 0
    public static short rightwardFlag(short dir) {
        // Direction codes 1, 5 and 7 are right, up-right and down-right in move, so the result is
        // 1 for any direction with a rightward part.
        return (short)(switch (dir) {
            default -> 0;
            case 1, 5, 7 -> 1;
        });
    }

    // 加载动画文件到关卡数据动画数组
    public static void loadAnimFile(int animId) {
        try {
            // The file name is the animation directory plus the id plus ".am". Any failure is
            // printed and the sprite slot keeps its previous value.
            DataInputStream dis = GameUtil.openDataStream(Strings.animationDir + animId + ".am");
            LevelData.sprites[animId] = PaletteSprite.load(dis);
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 取相反方向的索引
    public static final byte mirrorIndex(int index) {
        // Pairs each direction with its opposite: left/right, up/down, up-left with down-right and
        // up-right with down-left. Codes outside 0 to 7 give -1.
        return (byte)(switch (index) {
            default -> -1;
            case 0 -> 1;
            case 1 -> 0;
            case 2 -> 3;
            case 3 -> 2;
            case 4 -> 7;
            case 5 -> 6;
            case 6 -> 5;
            case 7 -> 4;
        });
    }

    // 获取当前动画资源（attrs[6]=动画ID）
    public final LevelData getAnimation() {
        LevelData levelData = null;
        short animId = attrs[6];
        // A negative animation id means the actor has no animation and returns null without a
        // message; a missing slot returns null with a log line.
        if (animId < 0) return null;
        levelData = Game.animations[animId];
        if (levelData == null) {
            System.out.println(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + attrs[1] + "\n\tclassID=" + attrs[0]);
        }
        return levelData;
    }

    // 获取包围框（attrs[10..13]）
    public final short[] getBounds() {
        boundsRect[0] = attrs[10];
        boundsRect[1] = attrs[11];
        boundsRect[2] = attrs[12];
        boundsRect[3] = attrs[13];
        return boundsRect;
    }

    // 与 NPC 交互（查询并处理）
    public final boolean interact() {
        // Interaction is refused when attrs[5] is negative, when it has already happened, or while
        // a walker, the credits intro or Game blocks it. The result is true only if
        // Game.startInteraction marked this actor done.
        if (attrs[5] < 0 || done || Walker2.loaded || ScrollCredits.introDone || Game.interactionBlocked) {
            return false;
        }
        Game.startInteraction(this);
        if (done) {
            return true;
        }
        return false;
    }

    // 清除标志位 16 与 8
    public final void clearStateFlags() {
        clearFlag(16);
        clearFlag(8);
    }

    // 设置标志位 16 与 8（与 clearStateFlags 相反）
    public final void setStateFlags() {
        setFlag(16);
        setFlag(8);
    }

    // 按轨道数据更新位置与朝向（每条 9 字节），在两条之间插值
    final void followTrack() {
        int i = 0;
        // Track entries are 9 bytes: a 16-bit frame time, the action to show, a marker byte,
        // 16-bit x and y, and a flag byte. Bit 1 picks the facing, bits 2 and 4 hide the actor,
        // and bit 8 ends the track.
        if (trackIndex == -1) {
            return;
        }
        byte[] track = null;
        try {
            track = Game.tracks[Game.sceneId][trackIndex];
        } catch (Exception e) {
        }
        // Only whole entries count, so a 27-byte track has 3 entries, indexed 0 to 2.
        int entryCount = track.length / 9;
        do {
            i = trackEntry * 9;
            byte b = (byte)(track[i + 8] & 0xFF);
            int curTime = Game.readShort(track[i + 0], track[i + 0 + 1]);
            if (Game.trackFrame == curTime) {
                // On an entry's own frame the entry is applied only on every third tick. Other
                // ticks break out and fall through to interpolation.
                if (Game.trackTick % 3 != 0) break;
                if (!(this instanceof Walker2)) {
                    // Walker2 instances keep their own visibility and facing; for other actors bit
                    // 4 also clears flag 8, and an entry with neither bit makes the actor visible
                    // again.
                    if ((b & 2) == 2 || (b & 4) == 4) {
                        clearFlag(16);
                        if ((b & 4) == 4) {
                            clearFlag(8);
                        }
                    } else {
                        setFlag(16);
                    }
                    // Bit 1 set means face left (facing 0, no flip); clear means face right.
                    // update runs at once so the subclass sees the new direction.
                    int dir = b & 1;
                    if (dir != 1) {
                        facing = 1;
                        syncFacing();
                        dirFlag = 1;
                        saveDirection();
                        update();
                    } else {
                        facing = 0;
                        syncFacing();
                        dirFlag = 0;
                        saveDirection();
                        update();
                    }
                }
                // An end entry detaches the actor before its position or action is applied.
                if ((b & 8) == 8) {
                    trackIndex = -1;
                    return;
                }
                // Byte 2 is the action number passed to setFrame, which restarts the animation at
                // frame 0.
                short off = (short)(track[i + 2] & 0xFF);
                attrs[8] = Game.readShort(track[i + 4], track[i + 4 + 1]);
                attrs[9] = Game.readShort(track[i + 6], track[i + 6 + 1]);
                byte key = track[i + 3];
                boolean flag = key >= 0;
                // Only classes flagged in Game.classTrackFlags publish the marker byte; a negative
                // marker is stored as -1.
                if (Game.classTrackFlags[attrs[0]] == 1) {
                    if (flag) {
                        Game.trackMarker = key;
                    } else {
                        Game.trackMarker = -1;
                    }
                }
                setFrame(off);
                break;
            } else {
                // Past the last entry's time, the loop stops searching and leaves trackEntry where
                // it is.
                if (Game.trackFrame > Game.readShort(track[track.length - 9 + 0], track[track.length - 9 + 0 + 1])) break;
                // Strictly between this entry's time and the next one, the current entry is right
                // and the loop exits to interpolate.
                if (Game.trackFrame > Game.readShort(track[i + 0], track[i + 0 + 1]) && Game.trackFrame < Game.readShort(track[i + 9 + 0], track[i + 9 + 0 + 1])) break;
                // Time went backwards, so the search steps to the previous entry. Running off the
                // start hides the actor (flag 16 cleared) and pins the index at 0.
                if (Game.trackFrame < Game.readShort(track[i + 0], track[i + 0 + 1])) {
                    --trackEntry;
                    if (trackEntry < 0) {
                        clearFlag(16);
                        trackEntry = 0;
                        return;
                    }
                    continue;
                }
                // Reached only when trackFrame is past both this entry and the next, so in
                // practice the index advances by one.
                if (Game.trackFrame < Game.readShort(track[i + 9 + 0], track[i + 9 + 0 + 1])) continue;
                ++trackEntry;
            }
        } while (true);
        // Interpolation runs only when a following entry exists. Times are counted in frames and
        // ticks run three per frame, so both are scaled by 3.
        if (trackEntry < entryCount - 1) {
            short curX = Game.readShort(track[i + 4], track[i + 4 + 1]);
            short curY = Game.readShort(track[i + 6], track[i + 6 + 1]);
            short nextX = Game.readShort(track[i + 4 + 9], track[i + 4 + 9 + 1]);
            short nextY = Game.readShort(track[i + 6 + 9], track[i + 6 + 9 + 1]);
            // Example: entry at frame 10 x 100, next at frame 20 x 160, trackTick 45: gap 30,
            // elapsed 15, x = 100 + 15*60/30 = 130.
            int gap = (Game.readShort(track[i + 9 + 0], track[i + 9 + 0 + 1]) - Game.readShort(track[i + 0], track[i + 0 + 1])) * 3;
            int elapsed = Game.trackTick - Game.readShort(track[i + 0], track[i + 0 + 1]) * 3;
            attrs[8] = (short)(curX + elapsed * (nextX - curX) / gap);
            attrs[9] = (short)(curY + elapsed * (nextY - curY) / gap);
        }
    }

    // 钳位 stats[2]、stats[4]（不低于0，不超上限）
    public final void clampStats() {
        // Each stat is clamped into the range 0 to its cap, so a stat of 120 with a cap of 100
        // becomes 100 and a stat of -5 becomes 0.
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = (short)stats[3];
        }
        if (stats[4] < 0) {
            stats[4] = 0;
        } else if (stats[4] > stats[5]) {
            stats[4] = (short)stats[5];
        }
    }

    // 动画是否播放完毕（再无动画帧可执行）
    public final boolean isIdle() {
        // True once the animation state has come back to frame 0, tick 0 after at least one
        // advance. For the hero it also ends the combo by zeroing comboStep.
        boolean finished = stepCount > 0 && animStateArr[0] == 0 && animStateArr[1] == 0;
        if (finished && this instanceof Hero) {
            Game.hero.comboStep = 0;
        }
        return finished;
    }

    // 重置动画至结束帧（播放完毕）
    public final void resetAnimation() {
        LevelData ld = getAnimation();
        // Each frame uses two shorts in steps starting at actionStarts[action]. The first holds
        // the frame's duration in bits 10 to 14, hence the index (frameCount-1)*2.
        short frameCount = (short)ld.actionLengths[attrs[7]];
        // Example: a 4-frame action whose last frame lasts 6 ticks leaves animStateArr at {3, 5}.
        // Flag 4096 then stops playAnim, and in move it freezes heroes and enemies until setFrame
        // clears it.
        short lastTick = (short)((ld.steps[ld.actionStarts[attrs[7]] + (frameCount - 1 << 1)] >> 10 & 31) - 1);
        animStateArr[0] = (short)(frameCount - 1);
        animStateArr[1] = lastTick;
        setFlag(4096);
    }

    // 播放单帧动画（stepCount 累积）
    public final void playAnim() {
        // Classes with ability 1 never advance here, and flag 4096 holds the actor on the frame
        // set by resetAnimation.
        if (hasAbility(1) || hasFlag(4096)) {
            return;
        }
        if (attrs[6] >= 0 && attrs[7] >= 0) {
            LevelData animation = Game.animations[attrs[6]];
            if (animation != null) {
                animation.advanceFrame(attrs[7], animStateArr);
                stepCount++;
            }
        }
    }

    // 获取碰撞盒（类型 2）
    public final short[] getHitBox() {
        short[] rect = Game.animations[attrs[6]].getFrameBox((byte)2, attrs[7], animStateArr[0]);
        // The box keeps its sign only when the actor's flip slot attrs[16] is nonzero. Otherwise x
        // is mirrored, e.g. {5,-30,20,0} becomes {-20,-30,-5,0}, before being moved to the actor's
        // position.
        if ((rect[0] != 0 || rect[0] != rect[2]) && attrs.length > 16 && attrs[16] != 0) {
        } else {
            short saved = rect[0];
            rect[0] = (short)(-rect[2]);
            rect[2] = (short)(-saved);
        }
        GameUtil.offsetRect(rect, attrs[8], attrs[9]);
        return rect;
    }

    // 获取碰撞盒（类型 1）
    public final short[] findHitBox() {
        if (Game.animations[attrs[6]] == null) {
            return null;
        }
        short[] rect = Game.animations[attrs[6]].getFrameBox((byte)1, attrs[7], animStateArr[0]);
        if ((rect[0] != 0 || rect[0] != rect[2]) && attrs.length > 16 && attrs[16] != 0) {
        } else {
            short saved = rect[0];
            rect[0] = (short)(-rect[2]);
            rect[2] = (short)(-saved);
        }
        GameUtil.offsetRect(rect, attrs[8], attrs[9]);
        return rect;
    }

    // 当前动作的移动速度（动作属性 0）
    public final int getActionSpeed() {
        // Returns 0 when the animation is not loaded or the lookup throws, so callers see no speed
        // instead of an exception.
        LevelData ld = Game.animations[attrs[6]];
        int result = 0;
        if (ld != null) {
            try {
                result = ld.getActionType(attrs[7]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    // 获取当前帧宽度
    public final int getFrameWidth() {
        return Game.animations[attrs[6]].getActionParam1(attrs[7]);
    }

    // 获取当前帧高度（整帧）
    public final int getFrameHeight() {
        return Game.animations[attrs[6]].getActionParam3(attrs[7]);
    }

    // 当前帧是否完全播放（无剩余动画帧）
    public final boolean isFrameValid() {
        boolean result = true;
        try {
            // True only on the first tick of a frame that the animation marks with isFrameSet; a
            // missing animation or an out-of-range index is logged with the actor id and gives
            // false.
            boolean has = Game.animations[attrs[6]].isFrameSet(attrs[7], animStateArr[0]);
            if (animStateArr[1] == 0 && has) {
            } else {
                result = false;
            }
        } catch (Exception ex) {
            System.out.println("出错对象" + attrs[1]);
            result = false;
        }
        return result;
    }

    // 当前帧的命令码
    public final int getFrameCommand() {
        return Game.animations[attrs[6]].getFrameFlags(attrs[7], animStateArr[0]);
    }

    // 提取当前帧数据的 4~7 位
    public final int getFrameFlagLow() {
        LevelData ld = Game.animations[attrs[6]];
        // Reads the second short of the current frame; mask 240 keeps bits 4 to 7, giving 0 to 15.
        return (ld.steps[ld.actionStarts[attrs[7]] + ((animStateArr[0] << 1) + 1)] & 240) >> 4;
    }

    // 提取当前帧数据的 8~11 位（位移量）
    public final int getFrameFlagHigh() {
        LevelData ld = Game.animations[attrs[6]];
        return (ld.steps[ld.actionStarts[attrs[7]] + ((animStateArr[0] << 1) + 1)] & 3840) >> 8;
    }

    // 该动画总播放时长（累加每帧tick）
    public final int getTotalTicks() {
        LevelData ld = Game.animations[attrs[6]];
        int ticks = 0;
        for (int i = 0; i < ld.actionLengths[attrs[7]]; ++i) {
            // Sums the 5-bit duration field of every frame of the action; durations 3, 4 and 5
            // give 12.
            ticks += ld.steps[ld.actionStarts[attrs[7]] + (i << 1)] >> 10 & 31;
        }
        return ticks;
    }

    // 从动画开头到当前位置已播放的 tick 数
    public final int getElapsedTicks() {
        LevelData ld = Game.animations[attrs[6]];
        int ticks = 0;
        // Adds whole durations of the frames before the current one, then the ticks already spent
        // in it. At frame 2, tick 1 with durations 3 and 4 before it, the result is 8.
        for (int i = 0; i < animStateArr[0]; ++i) {
            ticks += ld.steps[ld.actionStarts[attrs[7]] + (i << 1)] >> 10 & 31;
        }
        ticks += animStateArr[1];
        return ticks;
    }

    // 执行当前帧命令；帧起始且命令在 1~7 时返回 true
    public final boolean updateCommand() {
        boolean result = true;
        LevelData ld = Game.animations[attrs[6]];
        // The command is applied on every call, not only on the first tick of a frame. The hero
        // may apply any code, while other actors skip codes 10 and up, which hold enemies, black
        // out the screen, fade and reset.
        int cmd = ld.getFrameFlags(attrs[7], animStateArr[0]);
        boolean playerAction = this instanceof Hero;
        if (playerAction) applyCommand(cmd);
        else if (cmd < 10) applyCommand(cmd);
        // True only on the first tick of the frame and only for codes 1 to 7.
        if ((animStateArr[1] != 0) || cmd <= 0 || cmd >= 8) {
            result = false;
        }
        return result;
    }

    // 每帧逻辑（子类各自覆写）
    public abstract void update();

    // 绘制方法
    public void paint(Graphics g, int vx, int vy) {
        LevelData anim = getAnimation();
        if (anim == null) return;
        // Ability 4 draws with this actor's own image choices, which setFrameOf fills. The flip
        // argument is true when attrs has no slot 16 or that slot is 0.
        if (hasAbility(4)) {
            anim.draw(g, attrs[7], animStateArr[0], vx, vy,
                attrs.length <= 16 || attrs[16] == 0, frameIndices);
        } else {
            anim.draw(g, attrs[7], animStateArr[0], vx, vy,
                attrs.length <= 16 || attrs[16] == 0);
        }
        // Flag 8192 suppresses the effect, which is drawn 50 pixels above the actor's anchor.
        if (!hasFlag(8192)) {
            drawEffect(g, vx, vy - 50);
        }
    }

    // 切换状态
    public void setState(short newState) {
        state = newState;
        // attrs[3] is the value runState dispatches on; the previous value is saved before it is
        // replaced.
        prevState = attrs[3];
        oldState = attrs[3];
        attrs[3] = newState;
        // Stage keeps its waitCount across state changes, and update runs immediately so the new
        // state takes effect this frame.
        if (!(this instanceof Stage)) waitCount = 0;
        update();
    }

    // 设置绝对像素位置
    public void setPos(short vx, short vy) {
        attrs[8] = vx;
        attrs[9] = vy;
    }

    // 初始化角色基础属性
    public void setAttrs(short[] values) {
        // The array is kept by reference, not copied. From its use here: [0] class id, [1] actor
        // id, [2] flag bits, [3] state, [5] interaction id, [6] animation id, [7] action, [8..9]
        // position, [10..13] bounds, [15] direction and [16] flip. Registration and the start
        // position come before init, so init sees them.
        attrs = values;
        Game.register(this);
        startX = attrs[8];
        startY = attrs[9];
        init();
    }

    // 合法移动（检查碰撞，空间盒子）
    public final boolean move(int dir, int dx, int dy) {
        boolean stoppedX = false;
        boolean stoppedY = false;

        // moveX and moveY start at the current position and hold the attempted position, which
        // moveToTarget reads after the call.
        short oldX = moveX = attrs[8];
        short oldY = moveY = attrs[9];

        // 保存原 tile 标签并在当前位置设为 -1
        int origTag = Game.map.getObjectAt(oldX, oldY);
        Game.map.setTileAtPixel((byte)1, oldX, oldY, (byte)-1);

        // ---- 按 direction 移动坐标 ----
        if (dir == 14) {
            // Mode 14 moves horizontally along the stored direction. The step is cancelled within
            // 25 pixels of either side of the view, and up or down fall back to the hero's
            // remembered horizontal choice.
            dir = attrs[15];
            short[] camRect = Game.viewRect;
            if (moveX - 25 < camRect[0] || moveX + 25 > camRect[2]) dx = 0;
            // The hero's facing is captured once in selected, so later vertical moves keep the
            // same horizontal side.
            if (Game.hero.selected == -1) Game.hero.selected = Game.hero.attrs[15];
            switch (dir) {
                case 0: if (moveX > dx) moveX -= dx; break;
                case 1: if (moveX < Game.map.getScaledWidth() - dx) moveX += dx; break;
                case 2:
                case 3:
                    switch (Game.hero.selected) {
                        case 0: if (moveX < Game.map.getScaledWidth() - dx) moveX += dx; break;
                        case 1: if (moveX > dx) moveX -= dx; break;
                    }
                    break;
                case 4: if (moveX > dx) moveX -= dx; break;
                case 5: if (moveX < Game.map.getScaledWidth() - dx) moveX += dx; break;
                case 6: if (moveX > dx) moveX -= dx; break;
                case 7: if (moveX < Game.map.getScaledWidth() - dx) moveX += dx; break;
            }
        } else if (dir == -1) {
            // 按给定位移移动
            moveX += dx;
            moveY += dy;
            // Relative moves are kept inside the map; any coordinate at or past an edge is set 8
            // pixels inside it.
            if (moveX <= 0) moveX = 8;
            else if (moveX >= Game.map.getScaledWidth()) moveX = (short)(Game.map.getScaledWidth() - 8);
            if (moveY <= 0) moveY = 8;
            else if (moveY >= Game.map.getScaledHeight()) moveY = (short)(Game.map.getScaledHeight() - 8);
        } else {
            // 方向枚举移动
            int speed = stats[1];
            // Enemies and combat units move at half speed while stats[53] is 3; integer division
            // makes a speed of 5 into 2.
            if ((this instanceof Enemy || this instanceof CombatUnit) && stats[53] == 3) {
                speed /= 2;
            }
            if (this instanceof Hero && RenderConfig.pointerControl) {
                // 按指针相对英雄屏幕位置的方向计算斜向位移
                float angle = TrigUtil.angleOf(UiController.pointerX - Game.heroScreenX, UiController.pointerY - Game.heroScreenY);
                int mx = TrigUtil.scaleCos(speed, angle);
                int my = TrigUtil.scaleSin(speed, angle);
                switch (dir) {
                    case 0: if (moveX > speed) moveX -= speed; break;
                    case 1: if (moveX < Game.map.getScaledWidth() - speed) moveX = (short)(speed + moveX); break;
                    case 2: if (moveY > speed) moveY -= speed; break;
                    case 3: if (moveY < Game.map.getScaledHeight() - speed) moveY = (short)(speed + moveY); break;
                    case 4:
                    case 5:
                    case 6:
                    case 7: moveX += mx; moveY += my; break;
                }
            } else {
                switch (dir) {
                    case 0: if (moveX > speed) moveX -= speed; break;
                    case 1: if (moveX < Game.map.getScaledWidth() - speed) moveX = (short)(speed + moveX); break;
                    case 2: if (moveY > speed) moveY -= speed; break;
                    case 3: if (moveY < Game.map.getScaledHeight() - speed) moveY = (short)(speed + moveY); break;
                    // Keyboard diagonals move the full speed sideways but only half of it
                    // vertically.
                    case 4: if (moveY > speed) moveY -= speed / 2; if (moveX > speed) moveX -= speed; break;
                    case 5: if (moveY > speed) moveY -= speed / 2; if (moveX < Game.map.getScaledWidth() - speed) moveX = (short)(speed + moveX); break;
                    case 6: if (moveY < Game.map.getScaledHeight() - speed) moveY += speed / 2; if (moveX > speed) moveX -= speed; break;
                    case 7: if (moveY < Game.map.getScaledHeight() - speed) moveY += speed / 2; if (moveX < Game.map.getScaledWidth() - speed) moveX = (short)(speed + moveX); break;
                }
            }
        }

        // ---- attrs[4]==100 时只对 Monster 做横向检测 ----
        if (attrs[4] != 100) {
            // ---- 横向碰撞检测 ----
            if (oldX != moveX) {
                // Each axis is tested separately against the tile map with the other axis
                // unchanged, so a blocked axis does not stop motion along the free one.
                stoppedX = Game.map.isBlocked(moveX, oldY);
                if (!stoppedX) stoppedX = tryShift(true, moveX - oldX);
                // Enemy.ignoreBlock lets one blocked horizontal step through, and it is reset as
                // soon as a step is clear.
                if (this instanceof Enemy) {
                    if (!stoppedX && Enemy.ignoreBlock) Enemy.ignoreBlock = false;
                    if (stoppedX && Enemy.ignoreBlock) stoppedX = false;
                }
            }
            // ---- 纵向碰撞检测 ----
            if (oldY != moveY) {
                stoppedY = Game.map.isBlocked(oldX, moveY);
                if (!stoppedY) stoppedY = tryShift(false, moveY - oldY);
            }
        } else {
            if (this instanceof Enemy && oldX != moveX) {
                stoppedX = Game.map.isBlocked(moveX, oldY);
                if (!stoppedX) stoppedX = tryShift(true, moveX - oldX);
            }
        }

        // ---- Hero 移动边界检测：不能超出可行走区域 ----
        if (this instanceof Hero) {
            // A hero whose new point leaves Game.walkArea is stopped on both axes, even if only
            // one axis changed.
            if (!GameUtil.containsPoint(moveX, moveY, Game.walkArea)) {
                stoppedX = true;
                stoppedY = true;
            }
        }

        // ---- 标志位 4096 时完全冻结 ----
        if ((this instanceof Enemy || this instanceof Hero) && hasFlag(4096)) {
            stoppedX = true;
            stoppedY = true;
        }

        // The position is written one axis at a time, so only the axes that passed the checks
        // change.
        if (!stoppedX) setPos(moveX, attrs[9]);
        if (!stoppedY) setPos(attrs[8], moveY);

        // 恢复原 tile 标签
        Game.map.setTileAtPixel((byte)1, oldX, oldY, (byte)origTag);

        // True when at least one axis was not stopped, including when it had nothing to move. It
        // is false only when both axes are blocked.
        return !stoppedX || !stoppedY;
    }

    // 受到 attacker 的一次攻击，伤害为 damage（子类重写）
    public boolean takeHit(Actor attacker, int damage) {
        return true;
    }

    // 强制转向（朝向）
    public void setFacing(short direction) {
        // 15-element attribute arrays skip this. update runs after the change so the subclass
        // reacts to the new direction at once.
        if (attrs.length != 15) {
            attrs[15] = direction;
            update();
        }
    }

    // 按当前帧的位移量沿朝向推进（命令 3、4 时位移乘 4）
    public final void stepByFrame() {
        // Step comes from bits 8 to 11 of the current frame. Commands 3 and 4 multiply it by 4,
        // and reverseNext negates it, so step 3 with command 3 moves 12 pixels, or 12 backwards.
        short step = (short)getFrameFlagHigh();
        if (step != 0) {
            int command = getFrameCommand();
            if (command == 2) {
                // The frame step temporarily replaces the walking speed so that move can be
                // reused, and the real speed is restored after the call.
                short savedSpeed = (short)stats[1];
                if (reverseNext) {
                    stats[1] = (short)(-step);
                    reverseNext = false;
                } else {
                    stats[1] = step;
                }
                move(attrs[15], 0, 0);
                stats[1] = savedSpeed;
            } else if (command == 3) {
                short savedSpeed = (short)stats[1];
                if (reverseNext) {
                    stats[1] = (short)(-step) * 4;
                    reverseNext = false;
                } else {
                    stats[1] = step * 4;
                }
                move(attrs[15], 0, 0);
                stats[1] = savedSpeed;
            } else if (command == 4) {
                short savedSpeed = (short)stats[1];
                if (reverseNext) {
                    stats[1] = (short)(-step) * 4;
                    reverseNext = false;
                } else {
                    stats[1] = step * 4;
                }
                move(attrs[15], 0, 0);
                stats[1] = savedSpeed;
            } else {
                short savedSpeed = (short)stats[1];
                if (reverseNext) {
                    stats[1] = (short)(-step);
                    reverseNext = false;
                } else {
                    stats[1] = step;
                }
                move(attrs[15], 0, 0);
                stats[1] = savedSpeed;
            }
        }
        reverseNext = false;
    }

    // 是否带有标志位 256 或 512
    public final boolean isBusy() {
        // Flags 256 and 512 are tested together; either one is enough.
        return hasFlag(256) || hasFlag(512);
    }

    // 同步 facing 到 attrs[15]
    public final void syncFacing() {
        attrs[15] = facing;
    }

    // 从 shopStock[0] 随机取一件装备
    public final short pickEquipment() {
        // Picks any index from 0 to length-1 of the equipment list built by initShopStock, so the
        // list must be filled and non-empty first.
        int i = GameUtil.randomRange(0, shopStock[0].length - 1);
        return shopStock[0][i];
    }

    public final short pickTool() {
        int i = GameUtil.randomRange(0, shopStock[1].length - 1);
        return shopStock[1][i];
    }

    // 设置目标点并进入 state 100
    public final void setTarget(int gx, int gy, int action) {
        // goalFacing is the direction restored on arrival. State 100 makes runState call
        // moveToTarget each frame.
        goalX = (short)gx;
        goalY = (short)gy;
        goalFacing = (short)action;
        blockedCount = 0;
        setState((short)100);
        setFlag(2048);
        // Flag 2048 marks that this actor added to pendingCount, so moveToTarget takes it back
        // exactly once.
        pendingCount++;
    }

    public void onHit(int damage) {
    }

    // state 8 的行为（子类覆写）
    public void onCharge() {
    }

    // 绘制特效（effectId 非-1 时调用）
    public final void drawEffect(Graphics g, int x, int y) {
        // The effect is cleared once Game.drawAnimEffect reports that it has finished.
        if (effectId != -1) {
            if (Game.drawAnimEffect(g, (byte)0, effectId, x, y, false)) {
                setEffect(-1);
            }
        }
    }

    // 把自身放到 other 旁边（优先其朝向一侧，都不行则重合）
    public final void snapBeside(Actor other, int radius) {
        if (other == null) return;
        // When the other actor's direction is 0 the spot to its right is tried first, otherwise
        // the left. Example with radius 30 at x 100: try 130, then 70, else 100, and y is always
        // copied.
        if (other.attrs[15] == 0) {
            if (GameUtil.containsPoint(other.attrs[8] + radius, other.attrs[9], Game.walkArea)) {
                setPos((short)(other.attrs[8] + radius), other.attrs[9]);
            } else if (GameUtil.containsPoint(other.attrs[8] - radius, other.attrs[9], Game.walkArea)) {
                setPos((short)(other.attrs[8] - radius), other.attrs[9]);
            } else {
                setPos(other.attrs[8], other.attrs[9]);
            }
        } else {
            if (GameUtil.containsPoint(other.attrs[8] - radius, other.attrs[9], Game.walkArea)) {
                setPos((short)(other.attrs[8] - radius), other.attrs[9]);
            } else if (GameUtil.containsPoint(other.attrs[8] + radius, other.attrs[9], Game.walkArea)) {
                setPos((short)(other.attrs[8] + radius), other.attrs[9]);
            } else {
                setPos(other.attrs[8], other.attrs[9]);
            }
        }
    }

    // 判断和 target 在纵向上是否足够接近（阈值随类型而定）
    public final boolean isNear(Actor other) {
        // Closeness is measured only vertically. Pickup and combat-style enemies also match within
        // 32 of their y minus 10, and other enemies compare ground lines within 28.
        if (other instanceof Enemy) {
            Enemy enemy = (Enemy)other;
            if ((other instanceof Pickup || other instanceof CombatUnit) &&
                    Math.abs(enemy.attrs[9] - 10 - attrs[9]) <= 32) {
                return true;
            }
            return Math.abs(enemy.groundY - attrs[9]) <= 28;
        } else if (other instanceof CombatUnit) {
            CombatUnit unit = (CombatUnit)other;
            if (Math.abs(unit.attrs[9] - 10 - attrs[9]) <= 32) {
                return true;
            }
            return Math.abs(unit.groundY - attrs[9]) <= 14;
        } else if (other instanceof CountdownActor) {
            CountdownActor gate = (CountdownActor)other;
            if (other instanceof Pickup &&
                    Math.abs(gate.attrs[9] - 10 - attrs[9]) <= 32) {
                return true;
            }
            return Math.abs(gate.groundY - attrs[9]) <= 14;
        } else if (other instanceof Hero) {
            Hero hero = (Hero)other;
            // The hero is compared by its targetY2 rather than its current y.
            return Math.abs(hero.targetY2 - attrs[9]) <= 25;
        } else {
            if (Math.abs(other.attrs[9] - attrs[9]) <= 40) {
                return true;
            }
            return Math.abs(other.attrs[9] - attrs[9]) <= 14;
        }
    }

    // 初始化（setAttrs 末尾调用）
    public abstract void init();

    // 设置部件 frameIDX 的替换帧；启用资源切换时加载新图并释放旧图数据
    public final void setFrameOf(int frameIDX, int sub) {
        // With sprite swapping on, the target image file is loaded and the replaced image's pixel,
        // palette and frame data are released. A loaded image without its own frames takes the
        // frame data of the image it replaces.
        if (RenderConfig.swapSprites) {
            LevelData amat = Game.animations[attrs[6]];
            int current = amat.currentImages[frameIDX];
            int target = 0;
            // The per-actor image choice table is copied from the animation on first use, so
            // changes affect only this actor.
            if (frameIndices == null && attrs[6] != -1) {
                frameIndices = amat.copyImageChoices();
            }
            if (sub != 0) {
                target = amat.altImages[frameIDX][sub - 1];
            } else {
                target = amat.imageIds[frameIDX];
            }

            // Nothing is loaded or released when the chosen image is already the current one.
            if (current != target) {
                loadAnimFile(target);

                PaletteSprite loaded = LevelData.sprites[target];
                PaletteSprite previous = LevelData.sprites[current];
                if (!loaded.hasOwnFrames) {
                    LevelData.sprites[target].shareWith(previous, 0);
                }
                LevelData.sprites[current].paletteIndices = null;
                LevelData.sprites[current].imageData = null;
                LevelData.sprites[current].palettes = null;
                LevelData.sprites[current].frames = null;
            }
        } else {
            if (frameIndices == null && attrs[6] != -1) {
                frameIndices = Game.animations[attrs[6]]
                        .copyImageChoices();
            }
        }

        // The choice is stored in the high byte, so sub 2 is stored as 512 and sub 0 as 0.
        frameIndices[frameIDX] = (short)((sub << 8) | 0);

    }

    // 设置当前帧
    public final void setFrame(short frame) {
        // Changing the action lifts the hold set by resetAnimation and restarts at frame 0, tick 0
        // with stepCount 0, so isIdle starts over.
        if (hasFlag(4096)) {
            clearFlag(4096);
        }
        attrs[7] = frame;
        animStateArr[1] = 0;
        animStateArr[0] = 0;
        stepCount = 0;
    }

    // 获取行为数据
    public abstract byte[][] getData();

    // 当前帧播放时间（tick 数）
    public int getFrameTimeLeft() {
        return Game.animations[attrs[6]].getFrameDuration(attrs[7], animStateArr[0]);
    }

    // 存活状态
    public abstract boolean isAlive();

    // 按 attrs[3] 状态分发
    public boolean runState() {
        // States not listed do nothing here, and the method always returns false.
        switch (attrs[3]) {
            case 1 -> onWalk();
            case 2 -> onRun();
            case 5 -> onHurt();
            case 6 -> onWait();
            case 8 -> onCharge();
            case 100 -> moveToTarget();
        }
        return false;
    }

    public void onWait() {
    }

    public void onHurt() {
    }

    // 记录方向到 attrs[16]
    public void saveDirection() {
        // 15-element attribute arrays have no flip slot to write.
        if (attrs.length != 15) {
            attrs[16] = dirFlag;
        }
    }

    public void onWalk() {
    }

    // 移动到目标点（每帧调用）
    public void moveToTarget() {
        // Moves horizontally first: right while left of the goal, left while right of it, and only
        // when x matches, down or up. If already at the goal, direction stays 1.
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
        // setFacing runs update, so it is called only when the direction changes; the flip flag is
        // refreshed every frame.
        if (dir != attrs[15]) {
            setFacing((short)dir);
        }
        dirFlag = rightwardFlag((short)dir);
        saveDirection();
        if (!move(attrs[15], 0, 0)) {
            ++blockedCount;
        }
        // An overshoot of the goal along the current direction snaps the coordinate to it.
        // Example: x 100, goal 95, speed 8 gives moveX 92, so x becomes 95.
        switch (attrs[15]) {
            case 0:
                if (moveX < goalX) attrs[8] = goalX;
                break;
            case 1:
                if (moveX > goalX) attrs[8] = goalX;
                break;
            case 2:
                if (moveY < goalY) attrs[9] = goalY;
                break;
            case 3:
                if (moveY > goalY) attrs[9] = goalY;
                break;
        }
        // The walk ends on arrival or after 4 failed moves. The actor returns to state 0, faces
        // goalFacing and is removed from pendingCount.
        if (blockedCount >= 4 || attrs[8] == goalX && attrs[9] == goalY) {
            setState((short)0);
            setFacing(goalFacing);
            dirFlag = rightwardFlag(goalFacing);
            saveDirection();
            if (hasFlag(2048)) {
                clearFlag(2048);
                --pendingCount;
            }
        }
    }

    public void onRun() {
    }

    // 标志位操作（attrs[2]）
    public final void setFlag(int bit) {
        // Flags live in attrs[2] as a 16-bit mask, so bits above 32768 cannot be stored.
        attrs[2] = (short)(attrs[2] | bit);
    }

    public final void clearFlag(int bit) {
        attrs[2] = (short)(attrs[2] & ~bit);
    }

    public final boolean hasFlag(int bit) {
        return (attrs[2] & bit) != 0;
    }

    /**
     * Abilities belong to the class, not the actor: attrs[0] indexes Game.classAbilities.
     */
    public final boolean hasAbility(int bit) {
        return hasBits(Game.classAbilities[attrs[0]], bit);
    }

    public final void setEffect(int effectID) {
        if (effectId != effectID) {
            effectId = effectID;
        }
    }

    public final void changeMp(int amount) {
        // While Game reports invincibility only costs are ignored, and gains still apply. changeHp
        // has no such guard.
        if (Game.isInvincible() && amount < 0) {
            return;
        }
        stats[4] += amount;
        clampStats();
    }

    public void changeHp(int delta) {
        stats[2] += delta;
        clampStats();
    }

    // 按商店 shopId 的货单填充 shopStock[0]（装备，按类别排序）与 shopStock[1]（道具）
    public final void initShopStock(int shopId) {
        // Equipment is grouped by the kind in equipValues[id][3], which must be 0 to 4, and the
        // groups are joined in kind order. [A kind 2, B kind 0, C kind 2] becomes [B, A, C].
        shopStock[0] = new short[0];
        short[] counts = new short[5];
        short[][] byKind = new short[5][DataTables.shopEquipment[shopId].length];
        for (int b = 0; b < byKind[0].length; b++) {
            short m = DataTables.shopEquipment[shopId][b];
            short t = DataTables.equipValues[m][3];
            // counts[t] is both the next free slot in group t and its size; each bucket is as long
            // as the whole list, so it cannot overflow.
            byKind[t][counts[t]++] = m;
        }
        // The result has exactly one slot per listed item, so the copies fill it completely.
        shopStock[0] = new short[DataTables.shopEquipment[shopId].length];
        int b = 0;
        for (int m = 0; m <= 4; m++) {
            System.arraycopy(byKind[m], 0, shopStock[0], b, counts[m]);
            b += counts[m];
        }

        counts = new short[2];
        byKind = new short[2][DataTables.shopTools[shopId].length];
        // Each tool id is turned into an item with Equipment.create to read its kind. Kind 0 items
        // go first and kind 4 second.
        for (int m = 0; m < byKind[0].length; m++) {
            short itemId = DataTables.shopTools[shopId][m];
            Equipment item = Equipment.create((short)0, itemId);
            // Items of any other kind are not copied.
            if (item.getKind() == 0) {
                byKind[0][counts[0]++] = itemId;
            } else if (item.getKind() == 4) {
                byKind[1][counts[1]++] = itemId;
            }
        }
        // Sized to the full tool list, so slots after the kept items stay at the default 0.
        shopStock[1] = new short[DataTables.shopTools[shopId].length];
        b = 0;
        for (int m = 0; m <= 1; m++) {
            System.arraycopy(byKind[m], 0, shopStock[1], b, counts[m]);
            b += counts[m];
        }
    }
}
