/*
 * Runs the game canvas. A GameThread, started by showNotify, calls step() over and over. Each step
 * measures frameDelta, runs update() and repaint() under the canvas monitor, then sleeps out the
 * rest of frameDelay. Paint and every input handler are synchronized on the same instance, so
 * input never lands in the middle of an update. currentState decides what update, paint and the
 * pointer handlers do. Actors live in a static table indexed by attrs[1]: loadScene refills it
 * from scenes.bin for each scene, buildLists rebuilds the active and visible id lists every frame,
 * and drawBackground paints the visible ones in y order.
 */
package game.ui;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import app.core.Strings;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.bitmap.ImageHolder;
import yc.djqczxykd.appyd.VideoSurfaceDemo;
import yc.shop.ItemShop;
import yc.sound.SoundManager;

// 游戏画布：主循环、状态机、输入分发、世界与存档
public final class Game extends Canvas {
    // ---- 状态机 / 主循环 ----
    static Game instance;
    /**
     * Created only once, on the first showNotify, and never cleared, so later showings do not
     * start a second loop.
     */
    private static GameThread thread;
    /**
     * Set by hideNotify. While it is true, step skips both update and repaint but keeps sleeping
     * each frame.
     */
    private static boolean hidden;
    /**
     * Stays 0 until the first step, which is how step knows it has no previous time to measure
     * from.
     */
    private static long lastStepTime;
    /** GameThread 运行条件：frames >= 100 时循环结束 */
    public static int frames;
    /** 0 启动, 1 开场CG, 2 主菜单, 4 游戏, 8 剧情脚本, 17 界面层 */
    public static int currentState;
    /**
     * Written by setState before the switch, so during setState it holds the state being left.
     */
    public static int lastState;
    /**
     * Target frame period in ms: 40 ms gives 25 frames per second. prepareFrame also uses it to
     * count down shake time.
     */
    public static long frameDelay = 40L;
    /**
     * Real ms between the starts of two consecutive steps.
     */
    public static int frameDelta;
    public static long tickBase = 25L;
    public static int sceneTick;
    public static int frameCounterB;
    public static int menuTicks;
    public static boolean menuOpen;
    public static boolean gameOver;
    public static boolean interactionBlocked;
    public static boolean levelClear;
    public static boolean showResult;
    public static boolean rateOn;
    public static long ratePerMinute;
    public static int version;
    /** 视频播放中 */
    public static boolean videoPlaying;

    // ---- 画面 / 镜头 ----
    public static int cameraX, cameraY;
    /**
     * Left, top, right and bottom of the camera view in world pixels, written by centerCamera.
     * buildLists tests visibility against it.
     */
    public static short[] viewRect = new short[4];
    /**
     * Reset to the whole scaled map by loadScene and by the end of a Stage, or replaced through
     * applyBounds.
     */
    public static short[] walkArea = new short[4];
    public static short[] playerBounds = new short[4];
    public static short[] highlightRect;
    public static int heroScreenX, heroScreenY;
    public static int cameraMode = 14;
    /**
     * Actor followed in camera mode 15. When it is null or the hero, mode 15 leaves the camera
     * where it is.
     */
    private static Actor cameraFocus;
    public static int shakeX, shakeY;
    /**
     * shakeTime is counted down in ms by prepareFrame, and shakeAmp bounds the random offset on
     * each axis.
     */
    private static int shakeAmp, shakeTime;
    private static final Random random = new Random();
    public static int[] viewOffset = new int[2];
    /** 引擎变换号 -> MIDP 变换 (NONE, ROT90, ROT180, ROT270, MIRROR, MIRROR_ROT180, MIRROR_ROT90, MIRROR_ROT270) */
    public static final int[] transformMap = { 0, 5, 3, 6, 2, 1, 7, 4 };
    public static Image surface;
    public static boolean fontReady;
    public static boolean redrawNeeded;
    public static boolean refreshHud;
    public static boolean eagerFrames;
    /**
     * Size of the shared TileMap.sprites pool, which loadScene allocates only once.
     */
    public static int entryCount = 325;

    // ---- 角色 / 世界 ----
    public static Actor[] actors = new Actor[256];
    public static Hero hero;
    public static Hero[] heroes = new Hero[1];
    /**
     * Ids of actors, other than the hero, that have flag 8 set. Rebuilt every frame by buildLists.
     */
    public static short[] activeIds = new short[256];
    public static int activeCount;
    /**
     * Ids of actors near the view, kept sorted by attrs[9] ascending so later entries are painted
     * on top.
     */
    public static short[] visibleIds = new short[256];
    public static int visibleCount;
    public static short[] targetIds = new short[256];
    public static int targetCount;
    public static short[] unitIds = new short[256];
    public static int unitCount;
    public static int unitStart = -1;
    public static int spawnGroup = -1;
    public static int spawnIndex;
    public static Vector spawnList = new Vector();
    public static TileMap map;
    public static Stage stage;
    public static Actor currentStage;
    public static byte[] objectTypes = new byte[64];
    public static int[] classAbilities = new int[64];
    public static byte[] classTrackFlags = new byte[64];
    /**
     * Indexed by scene id. loadScene fills only tracks[sceneId], and each entry holds one byte
     * script per track.
     */
    public static byte[][][] tracks;
    public static int sceneId;
    public static int trackTick;
    public static int trackFrame;
    public static int trackMarker = -1;
    public static int currentLevel;
    public static int levelIndex;
    /** 试玩中走进的出口（激活游戏后走过去），-1 无 */
    public static int exitPending = -1;
    public static int markX, markY;
    public static boolean needsReset;
    public static Monster2 pendingActor;
    public static boolean pendingFlag;
    public static int respawnHp, respawnMp;
    /**
     * startPositions[0] keeps the hero's attrs row from the current scene.
     */
    public static short[][] startPositions = new short[1][10];
    public static int eventFlag;
    public static ImageHolder sceneImage;
    /** 场景标志位 (TileMap.hasFlag) */
    public static int flags;

    // ---- 提示 / HUD ----
    public static boolean bannerVisible;
    public static String bannerData;
    public static String[] bannerLines;
    public static boolean wideText;
    public static short effectSheet;
    public static int targetHp, targetMaxHp;
    public static String targetName = "";
    public static String tipMessage;
    private static int tipTicks;
    public static Vector dialogs = new Vector();
    public static Vector floatTexts = new Vector();
    public static int flag;
    public static boolean enemyKilled;
    public static boolean hardMode;

    // ---- 经济 / 进度 ----
    public static int money;
    public static int bonusScore;
    public static Vector questCounters = new Vector();
    /**
     * Progress switches read in this class: [66] == 1 turns the HUD on, [62] and [64] unlock HUD
     * buttons, and [44] > 0 allows revive.
     */
    public static short[] progressValues = new short[200];
    public static int pendingPurchase;

    // ---- 资源 ----
    public static LevelData[] animations;
    public static PaletteSprite[] sprites;
    public static Image digitsImage, digitsDownImage, digitsLargeImage, cultivateDownDigitsImage, cultivateUpDigitsImage,
            cultivateDigitsImage, timeDigitsImage, moneyDigitsImage, proDigitsImage, levelDigitsImage, skillLevelDigitsImage,
            pillDigitsImage, digits12Image, digits13Image;
    public static Image equippedMark;
    public static Image pendingImage;

    // ---- 存档 ----
    public static boolean[] savedSlots = new boolean[1];
    public static int activeTaskId;
    public static int globalCounter;
    public static short heroSmsPrimary, heroSmsSecondary;
    public static short[] loadedExtraData;
    public static boolean rankEnabled;
    public static int rankProgress;
    public static boolean roleFlag;
    public static short roleState;
    public static byte sceneType;
    public static int selectedSave;
    public static int slotIndex;
    public static boolean smsFlag;
    public static short storedStat2, storedStat4;
    public static int taskMode, taskOffset;

    /**
     * step() locks and repaints through this instance, so the canvas must exist before the loop
     * thread runs.
     */
    public Game() {
        instance = this;
    }

    // ================= 主循环 =================

    /** 一帧：更新、绘制到屏幕、按 frameDelay 等待；与输入事件互斥 */
    static void step() throws Exception {
        long now = System.currentTimeMillis();
        // On the first step there is no previous time, so the nominal frameDelay is reported
        // instead of the ms since the epoch.
        frameDelta = lastStepTime == 0 ? (int) frameDelay : (int) (now - lastStepTime);
        lastStepTime = now;
        if (!hidden && !videoPlaying) {
            // Locks the same monitor as the synchronized paint and input handlers, so no key or
            // pointer event can change state halfway through update. repaint only schedules paint.
            synchronized (instance) {
                update();
                instance.repaint();
            }
        }
        // The wait is measured from the start of this step. If update took 15 ms, it sleeps 25 ms.
        // If it overran, it still sleeps 1 ms so the thread yields.
        long wait = frameDelay - (System.currentTimeMillis() - now);
        Thread.sleep(wait > 0 ? wait : 1);
    }

    private static void update() {
        // Polled every frame before the state switch, whatever the state is.
        ItemShop.onPayResult();
        switch (currentState) {
            // Boot runs in a single frame and then moves to the CG state. States 1 and 2 need
            // nothing here because paint and input drive them.
            case 0:
                boot();
                VideoSurfaceDemo.play();
                setState(1);
                break;
            case 4:
            case 8:
                if (!ScrollCredits.introDone) { // 剧情文字显示时世界（及过场的时钟）暂停
                    updateWorld();
                }
                break;
            case 17:
                // Counts the frames spent in the UI layer state.
                menuTicks++;
                break;
        }
    }

    private static void boot() {
        // Renamed paths are applied first so that every file name read below resolves to them. The
        // sound effects are loaded before the saved sound setting is read from RMS and applied.
        Strings.applyRenamedPaths();
        SoundManager.loadEffects();
        RmsStore.loadSlot("RMS_YC_SOUND", RmsStore.activeSlot);
        SoundManager.setEnabled(SoundManager.enabled);
        new TileMap2(Strings.uiformFile, Strings.uiresFile);
        DataTables.loadData(Strings.gameDataFile);
        DataTables.load(Strings.flyerFile);
        // If the task table fails to load, the error is only printed and boot carries on.
        try {
            Task.readTasks(GameUtil.openDataStream(Strings.questVarFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        equippedMark = GameUtil.loadImage("hasEquip");
        BitmapFont.loadFont();
        // Set last, once the font has been loaded.
        fontReady = true;
    }

    /** 切换状态，记住上一个状态 */
    public static void setState(int s) {
        lastState = currentState;
        // A state's resources are released only when leaving it for a different state. Calling
        // setState with the current state releases nothing.
        if (currentState == 1 && s != 1) {
            CgPlayer.release();
        }
        if (currentState == 2 && s != 2) {
            MainMenu.release();
        }
        currentState = s;
        // Entering state 1 always restarts the CG at (1, 0). MainMenu.enter runs only when
        // arriving from another state, because lastState now holds the previous state.
        if (s == 1) {
            CgPlayer.setState(1, 0);
        } else if (s == 2 && lastState != 2) {
            MainMenu.enter();
        }
    }

    @Override
    protected synchronized void paint(Graphics g) {
        // The clip is reset before and after the state painter so that the tips box is always
        // drawn over the full 800x480 screen.
        resetClip(g);
        switch (currentState) {
            case 0:
                // While booting, the screen is only cleared to black.
                drawFrame(g, 0);
                break;
            case 1:
                CgPlayer.render(g);
                break;
            case 2:
                MainMenu.paint(g);
                break;
            case 4:
            case 8:
                // The world is drawn only when progressValues[66] is not 1.
                if (progressValues[66] != 1) {
                    drawBackground(g);
                }
                ScreenTransition.paint(g);
                if (ScrollCredits.introDone) {
                    ScrollCredits.instance.render(g);
                }
                break;
            case 17:
                drawBackground(g);
                UiController.paint(g);
                break;
        }
        resetClip(g);
        // Drawn last so dialogs and tips sit on top of everything else.
        drawTips(g);
    }

    // ================= 输入 =================

    @Override
    protected synchronized void keyPressed(int key) {
        if (currentState == 2) {
            // The main menu gets the raw key code first. Every state still gets the held-key
            // update below.
            MainMenu.handleKey(key);
        }
        // The queue receives a snapshot of all keys held right now, not the single key that
        // changed.
        InputState.heldKeys |= InputState.toKeyMask(key);
        InputState.enqueueKey(InputState.heldKeys);
    }

    @Override
    protected synchronized void keyReleased(int key) {
        // Clears only this key's bit and enqueues the new snapshot.
        InputState.heldKeys &= ~InputState.toKeyMask(key);
        InputState.enqueueKey(InputState.heldKeys);
    }

    @Override
    protected synchronized void pointerPressed(int x, int y) {
        // The pointer fields are recorded before any early return, so UiController always sees the
        // latest press.
        UiController.pointerX = x;
        UiController.pointerY = y;
        UiController.pointerDown = true;
        UiController.lastDragX = x;
        UiController.lastDragY = y;
        UiController.scrollDragging = false;
        // An open dialog takes the whole tap: only the oldest dialog is removed, so dialogs close
        // one per tap in the order they were added.
        if (!dialogs.isEmpty()) {
            dialogs.removeElementAt(0);
            return;
        }
        switch (currentState) {
            case 1:
                // Tapping during the CG skips straight to the main menu.
                setState(2);
                break;
            case 2:
                MainMenu.handlePointer(x, y);
                break;
            case 4:
            case 8:
                // While the intro text is showing, a tap advances it instead of pressing the HUD.
                if (ScrollCredits.introDone) {
                    ScrollCredits.instance.skipLine();
                } else {
                    pressHud(x, y, true);
                }
                break;
            case 17:
                UiController.handleInput(this, x, y);
                break;
        }
    }

    @Override
    protected synchronized void pointerDragged(int x, int y) {
        UiController.pointerX = x;
        UiController.pointerY = y;
        switch (currentState) {
            case 2:
                MainMenu.dispatchEvent(x, y);
                break;
            case 17:
                // Marked as a drag so that UiController can tell scrolling apart from a tap.
                UiController.scrollDragging = true;
                UiController.onDrag(x, y);
                break;
        }
    }

    @Override
    protected synchronized void pointerReleased(int x, int y) {
        UiController.pointerDown = false;
        UiController.scrollDragging = false;
        // Runs in every state and ends by clearing all held keys.
        pressHud(x, y, false); // 按住 HUD 方向键时界面换了，也要松开
    }

    @Override
    protected void showNotify() {
        hidden = false;
        // Later showings only clear hidden and resume the music, because the loop thread is
        // already running.
        if (thread == null) {
            thread = new GameThread();
            thread.start();
        }
        SoundManager.resumeMusic();
    }

    @Override
    protected void hideNotify() {
        hidden = true;
        SoundManager.pauseMusic();
    }

    // ================= 绘制辅助 =================

    /** 用颜色清屏 */
    public static void drawFrame(Graphics g, int color) {
        resetClip(g);
        g.setColor(color);
        // The screen is a fixed 800x480.
        g.fillRect(0, 0, 800, 480);
    }

    /** 绘制图片的一个区域，transform 为引擎变换号 */
    public static void drawFrame(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int transform) {
        // transform & 7 keeps the index in 0..7. For example, engine transform 1 becomes 5, which
        // is TRANS_ROT90 in MIDP.
        g.drawRegion(img, srcX, srcY, w, h, transformMap[transform & 7], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** 每帧的震屏偏移 */
    public static void prepareFrame() {
        // shakeTime drops by the nominal frameDelay, not the measured frameDelta. shake(4, 200) at
        // 40 ms gives 5 frames (200, 160, 120, 80, 40) with offsets from nextInt(9) - 4, in -4..4,
        // and then 0.
        if (shakeTime > 0) {
            shakeTime -= frameDelay;
            shakeX = random.nextInt(shakeAmp * 2 + 1) - shakeAmp;
            shakeY = random.nextInt(shakeAmp * 2 + 1) - shakeAmp;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        viewOffset[0] = shakeX;
        viewOffset[1] = shakeY;
    }

    public static void shake(int amp, int ms) {
        // The shake replaces any shake still running instead of adding to it.
        shakeAmp = amp;
        shakeTime = ms;
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 800, 480);
    }

    public static void drawBackground(Graphics g, int color) {
        drawFrame(g, color);
        drawBackground(g);
    }

    /** 地图、角色、弹道与特效 */
    public static void drawBackground(Graphics g) {
        if (map == null) {
            return;
        }
        // The shake is applied by shifting the camera itself, so the map, actors and projectiles
        // all move together.
        int cx = cameraX - shakeX, cy = cameraY - shakeY;
        map.drawView(g, cx, cy);
        for (int i = 0; i < visibleCount; i++) {
            Actor a = actors[visibleIds[i]];
            // Only actors with flag 16 are painted. They come from visibleIds, so they are drawn
            // from smallest to largest y.
            if (a != null && a.hasFlag(16)) {
                a.paint(g, a.attrs[8] - cx, a.attrs[9] - cy);
            }
        }
        for (int i = 0; i < Projectile.pool.length; i++) {
            Projectile p = Projectile.pool[i];
            // A projectile slot is drawn only when params[0] >= 0.
            if (p.params[0] >= 0) {
                p.draw(g, p.curX - cx, p.curY - cy);
            }
        }
        VisualEffect.drawAll(g);
        // The list is walked backwards so that removing a finished text, when render returns true,
        // does not skip the next one.
        for (int i = floatTexts.size() - 1; i >= 0; i--) {
            if (((FloatText) floatTexts.elementAt(i)).render(g)) {
                floatTexts.removeElementAt(i);
            }
        }
        app.core.TextEffect.render(g);
        FlowerEffect.draw(g);
        resetClip(g);
    }

    /** 场景图片 */
    public static void drawOverlay(Graphics g) {
        if (sceneImage != null) {
            ImageHolder.draw(g, sceneImage, 0, 0, 0);
        }
    }

    /** 主角血条与目标血条 */
    public static void drawHud(Graphics g) {
        if (hero != null && hero.stats != null) {
            // Draws stats[2] over stats[3] in red and stats[4] over stats[5] in blue.
            drawBar(g, 10, 10, hero.stats[2], hero.stats[3], 0xFF0000);
            drawBar(g, 10, 22, hero.stats[4], hero.stats[5], 0x0000FF);
        }
        // The target bar appears only while targetMaxHp is positive.
        if (targetMaxHp > 0) {
            drawBar(g, 500, 10, targetHp, targetMaxHp, 0xFF8000);
            g.setColor(0xFFFFFF);
            g.drawString(targetName, 500, 22, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int v, int max, int color) {
        g.setColor(0);
        g.fillRect(x, y, 200, 8);
        g.setColor(color);
        // The value is clamped to 0..max and scaled to 200 px. For example, v=30 and max=120 gives
        // 50 px, v=-5 gives 0, and max=0 gives an empty bar with no division.
        g.fillRect(x, y, max > 0 ? Math.max(0, Math.min(v, max)) * 200 / max : 0, 8);
    }

    /** 特效动画；播放完返回 true */
    public static boolean drawAnimEffect(Graphics g, byte sheet, int effectId, int x, int y, boolean flip) {
        // The pack always comes from the effectSheet field. The sheet argument only chooses which
        // playback state in effectFrames to use, so it must be 0..3.
        LevelData anim = animations == null ? null : animations[effectSheet];
        // With no pack loaded, the effect counts as already finished.
        if (anim == null) {
            return true;
        }
        short[] state = effectFrames[sheet];
        anim.draw(g, effectId, state[0], x, y, flip);
        anim.advanceFrame((short) effectId, state);
        // Finished once advanceFrame leaves both state entries at 0.
        if (state[0] == 0 && state[1] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Four shared playback states. Effects that use the same sheet index share one position.
     */
    private static final short[][] effectFrames = new short[4][2];

    // ================= 提示 =================

    public static void showTip(String msg) {
        tipMessage = msg;
        // 50 ticks, and drawTips spends one per paint, which is about two seconds at 40 ms per
        // frame. A null or empty message cancels the tip.
        tipTicks = msg == null || msg.length() == 0 ? 0 : 50;
    }

    public static void showDialog(String msg) {
        dialogs.addElement(msg);
    }

    private static void drawTips(Graphics g) {
        String text = null;
        // Dialogs take precedence and stay until tapped. The tip countdown pauses while a dialog
        // is shown.
        if (!dialogs.isEmpty()) {
            text = (String) dialogs.elementAt(0);
        } else if (tipTicks > 0) {
            tipTicks--;
            text = tipMessage;
        }
        if (text != null) {
            int w = g.getFont().stringWidth(text) + 40;
            int h = g.getFont().getHeight() + 20;
            // The box is centred on (400, 240) with 40 px of padding across and 20 px down. Its
            // colour carries an alpha byte of 0xB0.
            GameUtil.fillRectColor(g, 400 - w / 2, 240 - h / 2, w, h, 0xB0000000);
            g.setColor(0xFFFFFF);
            g.drawString(text, 400, 240 - h / 2 + 10, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ================= 资源 =================

    /** 读取动画包（同 RenderContext.loadAll） */
    public static void loadResources(String name, int[] ids, LevelData[] anims, PaletteSprite[] pool) {
        try {
            // Layout: animation count, sprite count, int[count+1] animation offsets, the animation
            // bodies, then int[spriteCount+1] sprite offsets and the sprite bodies. Each body's
            // length is the difference between neighbouring offsets.
            DataInputStream dis = new DataInputStream(GameUtil.openResource(name));
            // One bit per pool slot: sprite s is bit s % 64 of word s / 64. For example, sprite 70
            // is bit 6 of word 1.
            long[] used = new long[pool.length / 64 + 1];
            int count = dis.readShort();
            int spriteCount = dis.readShort();
            int[] offsets = new int[count + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }
            for (int j = 0; j < count; j++) {
                // Only the requested ids that fit in anims are parsed. Every other animation body
                // is skipped by its offset gap.
                if (contains(ids, j) && j < anims.length) {
                    anims[j] = LevelData.load(dis);
                } else {
                    dis.skipBytes(offsets[j + 1] - offsets[j]);
                }
            }
            int[] spriteOffsets = new int[spriteCount + 1];
            for (int i = 0; i < spriteOffsets.length; i++) {
                spriteOffsets[i] = dis.readInt();
            }
            // The mask covers every animation now in anims, including ones loaded by earlier
            // calls.
            for (int i = 0; i < anims.length; i++) {
                if (anims[i] != null) {
                    anims[i].markUsedImages(used);
                }
            }
            for (int s = 0; s < spriteCount; s++) {
                // A sprite is loaded only when some animation uses it and its pool slot is still
                // empty, so sprites shared with earlier packs are not read twice.
                if (s < pool.length && pool[s] == null && (used[s / 64] & 1L << s % 64) != 0) {
                    pool[s] = PaletteSprite.load(dis);
                    if (eagerFrames) {
                        pool[s].buildFrames();
                    }
                } else {
                    dis.skipBytes(spriteOffsets[s + 1] - spriteOffsets[s]);
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadResources(int[] ids, LevelData[] anims, PaletteSprite[] pool) {
        loadResources(Strings.animationFile, ids, anims, pool);
    }

    public static void releaseResources(int[] ids, LevelData[] anims, PaletteSprite[] pool) {
        for (int i = 0; i < ids.length; i++) {
            // Ids beyond anims and slots that are already empty are ignored.
            if (ids[i] < anims.length && anims[ids[i]] != null) {
                anims[ids[i]].release();
                anims[ids[i]] = null;
            }
        }
        // The mask is rebuilt from the animations that remain, so a sprite still used by any of
        // them survives.
        long[] used = new long[pool.length / 64 + 1];
        for (int i = 0; i < anims.length; i++) {
            if (anims[i] != null) {
                anims[i].markUsedImages(used);
            }
        }
        for (int s = 0; s < pool.length; s++) {
            if ((used[s / 64] & 1L << s % 64) == 0) {
                pool[s] = null;
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** 文字表：表数, 每表 [行数, 行(UTF)...] */
    public static String[] loadStrings(String file, int table) {
        try {
            // There are no offsets, so every table before the wanted one is read in full.
            DataInputStream dis = GameUtil.openDataStream(file);
            int tables = dis.readShort();
            for (int t = 0; t < tables; t++) {
                int n = dis.readShort();
                String[] lines = new String[n + 1];
                for (int i = 0; i < n; i++) {
                    lines[i] = dis.readUTF();
                }
                if (t == table) {
                    dis.close();
                    // The extra "" slot ends the list for loops that stop at an empty line. For
                    // example, a 3-line table comes back as 4 entries.
                    lines[n] = "";
                    return lines;
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An error, or a table number past the end, returns two empty strings.
        return new String[] { "", "" };
    }

    // ================= 世界 =================

    private static void updateWorld() {
        InputState.update();
        // Once the game is activated, the exit walked into during the trial is taken, and nothing
        // else runs this frame.
        if (exitPending >= 0 && !isTrial()) { // 激活了：走过出口
            int id = exitPending;
            exitPending = -1;
            loadLevel(id);
            return;
        }
        // The result request opens UI screen 3 and leaves the world for the UI state.
        if (showResult) {
            showResult = false;
            UiController.enterScreen(3);
            setState(17);
            return;
        }
        if (currentStage instanceof Stage) {
            stage = (Stage) currentStage;
        }
        buildLists();
        boolean playing = false; // 还有过场轨道在播
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            // The instanceof test is false for null, so this check safely comes before the null
            // check below. It starts a Stage that is not yet active and not flagged 8192 once the
            // hero's position is inside its bounds.
            if (a instanceof Stage && !a.hasFlag(8) && !a.hasFlag(8192) && GameUtil.containsPoint(hero.attrs[8], hero.attrs[9], a.getBounds())) {
                ((Stage) a).start(); // 主角走进竞技场（同 StageState 的点判定）
            }
            if (a == null || a.hasFlag(8192) || !a.hasFlag(8)) {
                continue;
            }
            // Tracks are followed only in the cutscene state. playing stays true while any actor
            // still has a track, that is, trackIndex != -1.
            if (currentState == 8 && tracks != null) {
                a.followTrack();
                playing |= a.trackIndex != -1;
            }
            // When a Stage's runState reports it finished, the walk area goes back to the whole
            // map and the camera follows the hero again.
            if (a.runState() && a instanceof Stage) { // 竞技场结束：奖励，放开主角与镜头
                ((Stage) a).awardBonus();
                applyBounds(new short[] { 0, 0, (short) map.getScaledWidth(), (short) map.getScaledHeight() });
                setMode(14);
            }
            a.playAnim();
        }
        Projectile.updateAll();
        if (currentState == 8) {
            // The track frame advances once every 3 ticks. For example, tick 7 gives frame 2.
            trackFrame = ++trackTick / 3;
            // Once no actor is still on a track, the game returns to state 4.
            if (!playing) {
                setState(4); // 轨道都播完了：回到游戏
            }
        }
        updateCamera();
        sceneTick++;
        UiController.playTicks++;
    }

    /** 每帧重建 id 表：活动的、在视野内的（按 y 排序） */
    private static void buildLists() {
        activeCount = 0;
        visibleCount = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == null || a.hasFlag(8192)) {
                continue;
            }
            // The hero is kept out of activeIds but can still be visible.
            if (a != hero && a.hasFlag(8)) {
                activeIds[activeCount++] = (short) i;
            }
            // The window reaches 100 px past the view on the left, right and top, and 200 px past
            // the bottom.
            if (a.attrs[8] > viewRect[0] - 100 && a.attrs[8] < viewRect[2] + 100 && a.attrs[9] > viewRect[1] - 100 && a.attrs[9] < viewRect[3] + 200) {
                int j = visibleCount++;
                // Insertion sort on attrs[9]. It uses > so that actors with equal y keep their
                // table order.
                while (j > 0 && actors[visibleIds[j - 1]].attrs[9] > a.attrs[9]) {
                    visibleIds[j] = visibleIds[j - 1];
                    j--;
                }
                visibleIds[j] = (short) i;
            }
        }
    }

    private static void updateCamera() {
        if (hero == null || map == null) {
            return;
        }
        // Any mode other than 15 keeps the hero at screen centre (400, 240).
        if (cameraMode != 15) {
            centerCamera(hero.attrs[8] - 400, hero.attrs[9] - 240);
        } else if (cameraFocus != null && cameraFocus != hero) {
            centerCamera(cameraFocus.attrs[8] - 400, cameraFocus.attrs[9] - 240);
        }
        // The shake is computed after the camera moves and before the map view is updated.
        prepareFrame();
        map.updateView(cameraX, cameraY, false);
        heroScreenX = hero.attrs[8] - cameraX;
        heroScreenY = hero.attrs[9] - cameraY;
        // Refreshes playerBounds from the hero's hit box every frame.
        playerBounds = hero.findHitBox();
    }

    /** 设置镜头左上角（限制在地图内） */
    public static void centerCamera(int left, int top) {
        if (map != null) {
            // Clamped so the view stays on the map. A 1600-wide map with left=1100 gives min(1100,
            // 800)=800. A map narrower than 800 gives a negative value, which max then turns into
            // 0.
            left = Math.max(0, Math.min(left, map.getScaledWidth() - 800));
            top = Math.max(0, Math.min(top, map.getScaledHeight() - 480));
        }
        cameraX = left;
        cameraY = top;
        viewRect[0] = (short) left;
        viewRect[1] = (short) top;
        viewRect[2] = (short) (left + 800);
        viewRect[3] = (short) (top + 480);
    }

    /** 14 跟随主角，15 镜头锁定 */
    public static void setMode(int mode) {
        cameraMode = mode;
    }

    public static void setMode(Actor focus, int mode) {
        cameraFocus = focus;
        cameraMode = mode;
    }

    public static void applyBounds(short[] rect) {
        // Copies the first four entries, so rect must hold at least 4.
        System.arraycopy(rect, 0, walkArea, 0, 4);
    }

    /** 触摸方向：0 无 */
    public static int readInput() {
        return 0;
    }

    public static void refreshView() {
        redrawNeeded = true;
    }

    public static boolean canRevive() {
        // Revive is allowed whenever progressValues[44] is positive.
        return progressValues[44] > 0;
    }

    public static boolean isInvincible() {
        return false;
    }

    public static boolean isTrial() {
        // The game is a trial whenever ItemShop reports it not activated.
        return !ItemShop.isGameActivated();
    }

    /** 触摸 HUD 格子 -> 虚拟按键 */
    private static void pressHud(int x, int y, boolean down) {
        // Buttons are checked only on a press with the HUD on. A button whose switch is -1 is
        // always enabled. Any other button needs its progressValues entry to be exactly 1.
        for (int i = 0; down && progressValues[66] == 1 && i < hudScreens.length; i++) {
            int[] b = hudScreens[i];
            if ((b[2] < 0 || progressValues[b[2]] == 1) && MapOverlay.hitTestCell(13, b[0], x, y)) {
                // A hit opens the button's UI screen and returns, so no key is sent. shopEntry is
                // 3 when ItemShop has an unlockable level and 1 otherwise.
                UiController.shopEntry = ItemShop.hasUnlockableLevel ? 3 : 1;
                UiController.enterScreen(b[1]);
                setState(17);
                return;
            }
        }
        for (int cell = 0; cell < hudKeys.length; cell++) {
            // Each hit overlay-14 cell with a nonzero key updates the held mask, and a snapshot is
            // enqueued for every cell that is hit.
            if (hudKeys[cell] != 0 && MapOverlay.hitTestCell(14, cell, x, y)) {
                if (down) {
                    InputState.heldKeys |= InputState.toKeyMask(hudKeys[cell]);
                } else {
                    InputState.heldKeys &= ~InputState.toKeyMask(hudKeys[cell]);
                }
                InputState.enqueueKey(InputState.heldKeys);
            }
        }
        // On release, every key is dropped even if the finger slid off the cell it pressed.
        if (!down) {
            InputState.heldKeys = 0;
            InputState.enqueueKey(0);
        }
    }

    /** HUD 14 号界面各格子对应的按键 */
    private static final int[] hudKeys = { 0, 0, 5, 1, 3, 49, 51, 55, 2, 4 };

    /** HUD 13 号界面的按钮：{格子, 界面, 开启它的 progressValues 号(-1 常开)}；菜单(属性页起)、任务、同伴、商城 */
    private static final int[][] hudScreens = { { 2, 21, -1 }, { 12, 26, -1 }, { 3, 43, 62 }, { 5, 28, 64 } };

    // ---- 角色表 ----

    public static void register(Actor a) {
        int id = a.attrs[1];
        // The table grows to id + 64. For example, id 300 in a 256-slot table gives 364. The id
        // lists are replaced at the new size, and buildLists refills them on the next frame.
        if (id >= actors.length) {
            Actor[] grown = new Actor[id + 64];
            System.arraycopy(actors, 0, grown, 0, actors.length);
            actors = grown;
            activeIds = new short[grown.length];
            visibleIds = new short[grown.length];
        }
        // Any actor already at this id is replaced.
        actors[id] = a;
    }

    public static Actor getObject(int id) {
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    public static int findFreeSlot() {
        // Starts at 1 so slot 0 is never handed out. Returns -1 when the table is full, without
        // growing it.
        for (int i = 1; i < actors.length; i++) {
            if (actors[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** 复制蓝本到空位 */
    public static Actor acquire(Actor template, boolean callerInits) {
        // The template's attrs are cloned so the template stays untouched. Passing callerInits
        // true skips init.
        Actor a = createActor(template.attrs.clone());
        if (a != null && !callerInits) {
            a.init();
        }
        return a;
    }

    /** 按 attrs[0] 的类号建角色并放入空位；由调用者 init */
    public static Actor createActor(short[] attrs) {
        Actor a = newActor(attrs[0]);
        int id = findFreeSlot();
        // Returns null for an unknown class or a full table. The given attrs array becomes the
        // actor's own, and its attrs[1] is overwritten with the slot.
        if (a == null || id < 0) {
            return null;
        }
        attrs[1] = (short) id;
        a.attrs = attrs;
        register(a);
        return a;
    }

    private static Actor newActor(int classId) {
        switch (classId) {
            case 0: return new Hero();
            case 1: return new Enemy();
            case 2: return new CombatUnit();
            case 3: return new Tower();
            case 4: return new Stage();
            case 5: return new StageState();
            case 6: return new Walker();
            case 7: return new Walker2();
            case 8: return new Chaser();
            case 9: return new Companion();
            case 10: return new Creature();
            case 11: return new Indicator();
            case 12: return new Marker();
            case 13: return new FollowerUnit();
            case 14: return new IdleActor();
            case 15: return new PositionedActor();
            case 16: return new ScenePortal();
            case 17: return new BgLayout();
            case 18: return new LootRoller();
            case 19: return new CountdownActor();
            case 20: return new Hero2();
            case 21: return new Chaser2();
            case 22: return new Missile();
            case 23: return new Monster2();
            // Class 24 returns the shared ScrollCredits instance rather than creating a new actor.
            case 24: return ScrollCredits.instance;
        }
        return null;
    }

    // ---- 场景 ----

    /**
     * scenes.bin：类表 [类数, 每类 (类型 byte, 能力 int, 轨道 byte)]，场景数, 偏移 int[场景数+1]，
     * 每个场景：地图号 (map.bin), 场景标志 int, 动画数 + 动画号, 角色数 + 每个角色 (属性数 + 属性), 轨道数 + 每条 (角色号, 字节数 + 字节)；
     * 角色 attrs[14]：所属竞技场 (Stage) 的角色号，0 无
     */
    private static void loadScene(int scene) {
        try {
            DataInputStream dis = GameUtil.openDataStream(Strings.scenesFile);
            // The class table is read again on every load and overwrites the three per-class
            // arrays.
            int classes = dis.readShort();
            for (int c = 0; c < classes; c++) {
                objectTypes[c] = dis.readByte();
                classAbilities[c] = dis.readInt();
                classTrackFlags[c] = dis.readByte();
            }
            int count = dis.readShort();
            int[] offsets = new int[count + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dis.readInt();
            }
            // Offsets are relative to the first scene body, which starts right after the offset
            // table.
            dis.skipBytes(offsets[scene] - offsets[0]);
            // The old scene is released only after the header has been read, so a file that fails
            // to open leaves the current scene in place.
            releaseScene();
            sceneId = scene;
            int mapId = dis.readShort();
            flags = dis.readInt();
            int[] ids = new int[dis.readShort()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = dis.readShort();
            }
            // Each scene gets fresh pools of 100 animations and 400 sprites.
            animations = new LevelData[100];
            sprites = new PaletteSprite[400];
            loadResources(ids, animations, sprites);
            if (TileMap.sprites == null) {
                TileMap.sprites = new PaletteSprite[entryCount];
            }
            map = new TileMap();
            map.loadMap(mapId, Strings.mapFile);
            TileMap.updateScaling();
            walkArea[0] = 0;
            walkArea[1] = 0;
            walkArea[2] = (short) map.getScaledWidth();
            walkArea[3] = (short) map.getScaledHeight();
            int n = dis.readShort();
            short[][] all = new short[n][];
            for (int i = 0; i < n; i++) {
                all[i] = GameUtil.readShortArray(dis);
            }
            // Sized scene + 1, with only tracks[scene] filled and every lower entry null.
            tracks = new byte[scene + 1][][];
            tracks[scene] = new byte[dis.readShort()][];
            short[] owners = new short[tracks[scene].length];
            for (int i = 0; i < tracks[scene].length; i++) {
                owners[i] = dis.readShort();
                tracks[scene][i] = new byte[dis.readShort()];
                dis.readFully(tracks[scene][i]);
            }
            dis.close();
            for (int i = 0; i < n; i++) {
                // A class 0 row is the hero. The first time, the hero is built from the row. Later
                // scenes only copy its x and y, and the hero is registered again because
                // releaseScene emptied the table.
                if (all[i][0] == 0) {
                    startPositions[0] = all[i];
                    if (hero == null) {
                        hero = new Hero();
                        heroes[0] = hero;
                        hero.setAttrs(all[i]);
                    } else {
                        hero.attrs[8] = all[i][8];
                        hero.attrs[9] = all[i][9];
                        register(hero);
                    }
                    hero.setStateFlags();
                } else {
                    Actor a = newActor(all[i][0]);
                    if (a != null) {
                        a.setAttrs(all[i]);
                    }
                }
            }
            // Run only after every actor exists, so a member can come before its Stage in the
            // file. A positive attrs[14] must name an actor that is a Stage.
            for (int i = 0; i < n; i++) {
                if (all[i][14] > 0) { // 竞技场的成员
                    ((Stage) actors[all[i][14]]).addMember(actors[all[i][1]]);
                }
            }
            for (int i = 0; i < owners.length; i++) {
                // Links each track to the actor that owns it.
                actors[owners[i]].trackIndex = i; // 这条过场轨道移动的角色
            }
            MapOverlay.iconRenderer = animations[levelIndex];
            // The camera and id lists are set before the first frame, so the new scene paints
            // correctly at once.
            centerCamera(hero.attrs[8] - 400, hero.attrs[9] - 240);
            buildLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 走进 id 号出口（StageState）：换到它 attrs[15] 号场景，主角保留并站到该场景的起点；返回关卡的动画号 */
    public static int loadLevel(int id) {
        // Only StageState actors act as exits. For any other id, nothing happens.
        if (actors[id] instanceof StageState) {
            if (isTrial()) { // 试玩只到第一个区域：98 号界面激活游戏
                exitPending = id;
                UiController.enterScreen(98);
                setState(17);
            } else {
                changeMap(actors[id].attrs[15], 0, 0, 0, true);
            }
        }
        // Returned as it is, since this method never changes it.
        return levelIndex;
    }

    /** 换地图：x,y 不为 0 时把主角放到该处 */
    public static void changeMap(int scene, int x, int y, int dir, boolean keep) {
        // Set before loading so that the next update runs the world.
        setState(4);
        loadScene(scene);
        // x and y both 0 keep the scene's start position. The direction is applied only together
        // with a new position.
        if (hero != null && (x != 0 || y != 0)) {
            hero.setPos((short) x, (short) y);
            hero.setFacing((short) dir);
        }
    }

    /** 主角碰到 npc 时：存档点（Indicator）每次走上来都问是否存档，NPC 逐条显示 attrs[5] 号文字表（一次） */
    public static void startInteraction(Actor npc) {
        boolean touching = GameUtil.rectsOverlap(npc.getHitBox(), hero.findHitBox());
        if (npc instanceof Indicator) {
            // waitCount works as an edge detector: 2 means the hero was touching at the last
            // check, so the save prompt appears only on the step from 1 to touching.
            if (touching && npc.waitCount == 1) { // 1 没站在上面；场景开始时已站在上面（继续游戏）不问
                UiController.enterScreen(8);
                setState(17);
            }
            npc.waitCount = (short) (touching ? 2 : 1);
            return;
        }
        if (!touching) {
            return;
        }
        String[] lines = loadStrings(Strings.stringFile, npc.attrs[5]);
        // Lines are shown until the first null or empty entry, which is at the latest the "" that
        // loadStrings appends.
        for (int i = 0; i < lines.length && lines[i] != null && lines[i].length() > 0; i++) {
            showDialog(lines[i]);
        }
        npc.done = true;
    }

    public static void releaseScene() {
        for (int i = 0; i < actors.length; i++) {
            // The hero's slot is cleared as well, but the hero field keeps its object for the next
            // loadScene.
            actors[i] = null;
        }
        activeCount = visibleCount = targetCount = unitCount = 0;
        exitPending = -1;
        Projectile.destroyAll();
        floatTexts.removeAllElements();
        spawnList.removeAllElements();
        // Clears the Monster2.chasers list together with the rest of the old scene.
        Monster2.chasers.removeAllElements(); // drops lying in the old scene
        if (map != null) {
            map.unload();
            map = null;
        }
        stage = null;
        currentStage = null;
        sceneImage = null;
        // The camera goes back to following the hero with no focus actor.
        cameraMode = 14;
        cameraFocus = null;
    }

    public static void resetWorld() {
        // With hero null, the next loadScene builds a new hero from the scene data.
        hero = null;
        heroes[0] = null;
        animations = null;
        sprites = null;
        tracks = null;
        InputState.reset();
    }

    // ---- 存档 ----

    private static final String[] STORES = { "RMS_YC_ROL_HD2", "RMS_YC_SEN_HD2", "RMS_YC_PUB_HD2", "RMS_YC_PEIYANG", "RMS_YC_BATTLE", "RMS_YC_SMS", "RMS_YC_HEROSMS" };

    public static void save() {
        savedSlots[0] = true;
        for (int i = 0; i < STORES.length; i++) {
            RmsStore.saveSlot(STORES[i], RmsStore.activeSlot);
        }
    }

    /** 没有存档：开始新游戏 */
    public static void startNewGame(int slot) {
        clearSave();
        // Switches the HUD on together with its companion and shop buttons (switches 62 and 64).
        progressValues[66] = progressValues[62] = progressValues[64] = 1; // HUD 开启，连同其同伴、商城按钮
        // clearSave left hero null, so loading scene 0 creates the hero from its start row.
        changeMap(0, 0, 0, 0, false);
        hero.reset(); // 新主角：1 级、未学技能（init 的 40 级满技能不是开局）
        trackTick = trackFrame = 0; // 开场：剧情文字，然后是场景的过场 (状态 8)
        // Set after changeMap because changeMap forces state 4.
        setState(8);
        // The world stays paused until the intro text is done.
        ScrollCredits.instance.enter(ScrollCredits.instance);
    }

    /** 从已读入的存档继续 */
    public static void continueGame(int slot) {
        hero = RmsStore.slotData[slot];
        heroes[0] = hero;
        // An empty saved array becomes null. loadedExtraData must have been loaded before this
        // call.
        hero.frameIndices = loadedExtraData.length > 0 ? loadedExtraData : null;
        hero.levelUpExp = hero.calcStat(11); // the experience a level-up needs is not saved
        // The hero already exists, so loadScene only moves it to the scene start, and then
        // changeMap places it at the saved x and y unless both are 0.
        changeMap(UiController.saveMap, UiController.saveX, UiController.saveY, 0, true);
    }

    public static void clearSave() {
        releaseScene();
        resetWorld();
        money = 0;
        bonusScore = 0;
        // Replaced with a new zeroed array rather than cleared in place.
        progressValues = new short[200];
        questCounters.removeAllElements();
        UiController.killCount = 0;
        UiController.playTicks = 0;
    }

    public static void resetBattle() {
        rankEnabled = false;
        money = 0;
        rankProgress = 0;
    }

    /** 高字节在前的 16 位数 */
    public static short readShort(byte hi, byte lo) {
        // Masking both bytes stops sign extension. Without & 0xFF, lo = (byte) 0xFE would become
        // -2 and set every high bit. For example, hi=0x12 and lo=0xFE give 0x12FE, which is 4862.
        return (short) ((hi & 0xFF) << 8 | lo & 0xFF);
    }
}
