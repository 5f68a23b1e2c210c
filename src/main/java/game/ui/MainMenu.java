/*
 * Runs the title-screen main menu. enter loads images, animations and save flags. paint then steps
 * an intro chain each frame (fade, slide, zoom, title animation, wave), and the flags it sets
 * unlock input. handlePointer maps taps to the seven buttons or to the open submenu: settings 1,
 * about 2, delete-save confirm 3. switchMenu only sets currentMenu, nextMenu and the switching
 * flags, and paint carries out the slide frame by frame. Starting play and showing help wait in
 * pendingAction until paint sees the switch to menu 0 settle. All state is static, so enter must
 * run before paint or handlePointer, and release frees what enter loaded.
 */
package game.ui;

import java.util.Hashtable;

import app.core.GameActivityStarter;
import app.core.Strings;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.bitmap.ImageHolder;
import ui.effect.ShadeMap;
import ui.effect.TransitionEffects;
import yc.shop.ItemShop;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

public final class MainMenu {
    public static boolean subMenuDone = false;
    public static boolean subMenuEntering = false;
    public static boolean switching = false;
    public static Image overlayImage;
    public static boolean loadingDone;
    public static boolean loadReady;
    public static boolean titleSlideDone;
    public static boolean titleReady;
    public static boolean menuActive;
    public static boolean introPlayed;
    public static boolean needRedraw;
    /**
     * Screen mode read by paint and handlePointer. 0, 2 and 5 draw the main menu, 3 draws only the
     * about text, and 4 shows the help image until the next tap.
     */
    public static byte state = 0;
    public static int selectedOption;
    public static int defaultOption;
    public static ImageHolder mainMenuSprite;
    public static Image titleImage;
    public static Image manImage;
    public static Image womanImage;
    public static Image[] normalButtons;
    public static Image[] highlightButtons;
    public static Image[] buttonImages;
    public static ShadeMap listener;
    public static Image moreGameImage;
    public static boolean blocked;
    public static ImageHolder helpSprite;
    /**
     * Same order as buttonRects and the index switch in handlePointer, entry i labelling button i.
     */
    public static String[] menuLabels = {"设置", "帮助", "开始游戏", "关于", "退出", "删除存档", "更多游戏"};
    public static String[] mainLabels = {"开始游戏", "设置", "关于", "帮助", "退出", "删除存档"};
    /**
     * Deferred action run by paint once menu 0 is reached: -1 none, 1 start or continue, 4 show
     * help.
     */
    public static byte pendingAction = -1;
    public static int unusedCounterQ = 0;
    public static int unusedCounterR = 0;
    private static Image[] cachedImages = new Image[2];
    public static boolean unusedFlagS = false;
    public static boolean unusedFlagT = false;
    static int unusedValueV = 0;
    static int unusedValueW = 0;
    static int unusedValueX = 0;
    static int unusedValueY = 0;
    static int unusedValueZ = 0;
    static int unusedValueA = 0;
    static boolean unusedFlagB = true;
    static int unusedValueC = 0;
    /**
     * -1 means no submenu has been opened yet, 0 means the bare main menu, and 1 to 3 are the
     * settings, about and delete-confirm panels.
     */
    public static int currentMenu = -1;
    public static int nextMenu = -1;
    private static int unusedLimit = 21;
    public static boolean unusedFlagI = false;
    static byte unusedByteJ = 0;
    public static int unusedValueK = 0;
    private static final String[] soundLabels = {"声音开启", "声音关闭"};
    private static int unusedValueAt = 0;
    public static short unusedShortM = 0;
    static boolean unusedFlagN = true;
    static int menuFrame = 0;
    static short[] posP = new short[2];
    static short[] posQ = new short[2];
    static short[] unusedShortsR = new short[2];
    static short[][] hitBoxes = new short[4][2];
    static short[] titleAnimState = new short[2];
    static short[] introAnimState = new short[2];
    public static boolean hasSave = false;
    public static int[][] slideTargets = new int[2][2];
    public static int[][] slidePositions = new int[2][2];
    /**
     * Top-left corners of the seven button hit boxes, each 200 wide and 59 high; entry 2 spans
     * (115,305) to (315,364).
     */
    public static final short[][] buttonRects = new short[][]{
            {215, 180},
            {104, 234},
            {115, 305},
            {205, 360},
            {29,  380},
            {0,   160},
            {600, 436}
    };
    public static byte continueFlag = 0;
    /**
     * Grows by 8 per paintSlide call until it reaches half of the current rectangle's element 4.
     */
    public static int slideOffset = 8;
    public static int shadowColor = -1358102484;
    public static int whiteColor = 16777215;
    public static int ambientColor = 2434103;
    public static byte menuIndex = 0;
    /**
     * Sentinel for handleKey: when menuIndex equals it, a key jumps straight to -2 or 2 instead of
     * stepping.
     */
    public static byte scrollLimit = 100;
    static short[] unusedShortsAn = new short[2];
    /**
     * Four groups of five-int rectangles picked by getButtonRects; paintSlide reads only element 4
     * of a group's first rectangle.
     */
    private static int[][][] frameRects = new int[][][]{
            {{-1, 242, 384, 428, 30}, {-1, 2, 414, 103, 16}},
            {{-1, 150, 315, 640, 60}, {-1, 683, 414, 103, 16}},
            {{-1, 0, 422, 800, 58}, {-1, 0, 406, 16, 16}},
            {{-1, 152, 200, 498, 78}}
    };
    private static short alphaA = 255;
    private static short alphaB = 255;
    private static byte unusedByteAx = 0;
    public static Hashtable storedItems = new Hashtable();
    public static Hashtable storedEquipment = new Hashtable();

    /**
     * Puts the menu into its starting state and loads everything paint draws. It clears the switch
     * flags and the intro-chain flags, so the intro replays from the fade on every entry.
     */
    public static void enter() {
        pendingAction = -1;
        switching = false;
        currentMenu = -1;
        subMenuEntering = true;
        subMenuEntering = false;
        subMenuDone = false;

        Game.dialogs.removeAllElements();
        selectedOption = 0;
        RmsStore.useGivenSlot = true;
        menuFrame = 0;
        Game.animations = new LevelData[35];
        Game.sprites = new PaletteSprite[35];
        // Fills the 35 animation and sprite slots; paint draws from slot 0, using action 10 for
        // the intro figure and action 9 for the title.
        Game.loadResources(Strings.animationFile, new int[1], Game.animations, Game.sprites);

        loadingDone = false;
        loadReady = false;
        titleSlideDone = false;
        titleReady = false;
        menuActive = false;
        introPlayed = false;
        Game.progressValues[44] = 0;

        mainMenuSprite = ImageHolder.create("mainmenu/mainmenu");
        titleImage = GameUtil.loadImage("mainmenu/title");
        manImage = GameUtil.loadImage("mainmenu/man");
        womanImage = GameUtil.loadImage("mainmenu/woman");

        normalButtons = new Image[7];
        highlightButtons = new Image[7];
        buttonImages = new Image[7];
        // Loads the normal and highlighted art for all seven buttons; buttonImages is what gets
        // drawn, and paint swaps its entries between the two sets.
        for (int i = 0; i < normalButtons.length; i++) {
            normalButtons[i] = GameUtil.loadImageIfAbsent("mainmenu/y" + i, normalButtons[i]);
            buttonImages[i] = GameUtil.loadImageIfAbsent("mainmenu/y" + i, normalButtons[i]);
            highlightButtons[i] = GameUtil.loadImageIfAbsent("mainmenu/y" + i + "s", highlightButtons[i]);
        }
        moreGameImage = GameUtil.loadImageIfAbsent("moregame", moreGameImage);

        // hasSave decides whether the delete-save button opens its confirm panel and which branch
        // startOrContinue takes.
        hasSave = RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);

        TransitionEffects.initPositions();
        TransitionEffects.resetScale();
        TransitionEffects.initWave();
        TransitionEffects.reset();

        // Background music is skipped when Game.version is 15.
        if (Game.version != 15) {
            SoundManager.playDefaultMusic();
        }
        RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot);
    }

    // Steps the menu index for the two navigation keys; at the scroll limit it jumps to a fixed value
    public static void handleKey(int key) {
        // Key 0x50000 only moves the index upward and clamps it at 0, so from -2 it goes to -1 and
        // then holds at 0. Key 0x50001 only moves it downward and clamps at 0, so from 2 it goes
        // to 1 and then holds at 0.
        switch (key) {
            case 0x50000:
                if (menuIndex == scrollLimit) {
                    menuIndex = -2;
                } else if (++menuIndex >= 0) {
                    menuIndex = 0;
                }
                break;
            case 0x50001:
                if (menuIndex == scrollLimit) {
                    menuIndex = 2;
                } else if (--menuIndex <= 0) {
                    menuIndex = 0;
                }
                break;
        }
    }

    /**
     * Dispatches a tap by state. In state 4 any tap plays the select sound and closes the help
     * screen.
     */
    public static void handlePointer(int x, int y) {
        switch (state) {
            case 5:
                handleDeleteSave(x, y);
                break;
            case 2:
                handleSettings(x, y);
                break;
            case 3:
                handleAbout(x, y);
                break;
            case 4:
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                clearState();
                state = 0;
                break;
            // The button hit test uses UiController's stored pointer position, not x and y; x and
            // y go only to the shade listener and the panel handlers.
            case 0:
                if (listener != null) {
                    listener.applyShade(x, y);
                }
                // Taps are ignored until the intro chain has set menuActive and while a submenu
                // slide is running.
                if (menuActive && !switching) {
                    // When blocked is set, the buttons and the settings and about panels are
                    // skipped and the tap goes straight to handleDeleteSave.
                    if (!blocked) {
                        // The first box containing the pointer wins, and the method returns after
                        // handling it, so overlapping boxes resolve to the lower index.
                        for (int i = 0; i < 7; i++) {
                            if (GameUtil.containsPoint(UiController.pointerX, UiController.pointerY,
                                    new short[]{buttonRects[i][0], buttonRects[i][1], (short) (buttonRects[i][0] + 200), (short) (buttonRects[i][1] + 59)})) {
                                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                switch (i) {
                                    case 0:
                                        switchMenu(1);
                                        return;
                                    case 1:
                                        // Help and start do not act at once: they queue
                                        // pendingAction and close any panel, and paint performs
                                        // the action after the switch to menu 0 finishes.
                                        pendingAction = 4;
                                        helpSprite = ImageHolder.create("help");
                                        switchMenu(0);
                                        return;
                                    case 2:
                                        pendingAction = 1;
                                        switchMenu(0);
                                        return;
                                    case 3:
                                        switchMenu(2);
                                        return;
                                    case 4:
                                        GameActivityStarter.exitGame();
                                        return;
                                    case 5:
                                        // Without a save the delete button plays the sound but
                                        // opens nothing.
                                        if (hasSave) {
                                            switchMenu(3);
                                        }
                                        return;
                                    case 6:
                                        ItemShop.openMoreGame();
                                        return;
                                }
                                return;
                            }
                        }
                        // A tap outside every button is passed to whichever panel is open. Menu 3
                        // falls through to handleDeleteSave; menu 0 or -1 drops the tap.
                        switch (currentMenu) {
                            case 1:
                                handleSettings(x, y);
                                return;
                            case 2:
                                handleAbout(x, y);
                                return;
                            case 3:
                                break;
                            default:
                                return;
                        }
                    }
                    handleDeleteSave(x, y);
                }
                break;
        }
    }

    /**
     * Draws one frame. States 0, 2 and 5 run the intro chain, where each stage starts only after
     * the previous one reports done: stepFade, then slideStep, then zoomStep, then updateWave,
     * which enables the menu. The title check comes before the zoom check, so the title animation
     * starts one frame after zoomStep first returns true.
     */
    public static void paint(Graphics g) {
        switch (state) {
            case 2:
            case 5:
            case 0:
                Game.drawFrame(g, 0);
                LevelData.sprites = Game.sprites;
                Game.prepareFrame();
                ImageHolder.draw(g, mainMenuSprite, Game.viewOffset[0] + 0, Game.viewOffset[1] + 0, 0);

                loadingDone = TransitionEffects.stepFade();
                if (loadingDone) {
                    Game.animations[0].draw(g, 10, introAnimState[0], 264, 240, false);
                    Game.animations[0].advanceFrame((short) 10, introAnimState);
                    loadReady = TransitionEffects.slideStep();
                }
                if (titleSlideDone) {
                    Game.animations[0].draw(g, 9, titleAnimState[0], 111, titleImage.getHeight() / 2, false);
                    LevelData level = Game.animations[0];
                    int elapsedTicks = 0;
                    int totalTicks = 0;
                    // The title sequence only advances until its final tick is reached
                    for (int i = 0; i < level.actionLengths[9]; i++) {
                        // Each step of action 9 takes two entries in steps, and bits 10 to 14 of
                        // the first hold its tick count. With three steps of 4 ticks each,
                        // totalTicks is 12.
                        totalTicks += (level.steps[level.actionStarts[9] + (i << 1)] >> 10) & 0x1F;
                    }
                    for (int i = 0; i < titleAnimState[0]; i++) {
                        elapsedTicks += (level.steps[level.actionStarts[9] + (i << 1)] >> 10) & 0x1F;
                    }
                    // With three steps of 4 ticks, the animation stops advancing at step 2, tick
                    // 3, because 8 + 3 equals 12 - 1, so the title holds on its last tick.
                    if (!(elapsedTicks + titleAnimState[1] == --totalTicks)) {
                        Game.animations[0].advanceFrame((short) 9, titleAnimState);
                    }
                    titleReady = TransitionEffects.updateWave();
                }
                if (loadReady) {
                    titleSlideDone = TransitionEffects.zoomStep();
                    if (!introPlayed && titleSlideDone) {
                        introPlayed = true;
                        // introPlayed makes the screen shake only once per entry, even though
                        // titleSlideDone stays true on later frames.
                        Game.shake(5, 200);
                    }
                }
                if (titleReady) {
                    menuActive = true;
                }
                if (menuActive) {
                    // Only the first five buttons swap to highlighted art while pressed; buttons 5
                    // and 6 keep the images set in enter.
                    for (int i = 0; i < 5; i++) {
                        if (UiController.pointerDown && GameUtil.containsPoint(UiController.pointerX, UiController.pointerY,
                                new short[]{buttonRects[i][0], buttonRects[i][1], (short) (buttonRects[i][0] + 200), (short) (buttonRects[i][1] + 59)})) {
                            buttonImages[i] = highlightButtons[i];
                        } else {
                            buttonImages[i] = normalButtons[i];
                        }
                    }
                }

                // With no switch running, the open panel is drawn. On menu 0 a queued action runs,
                // either starting the game or setting state 4 for help.
                if (!switching) {
                    switch (currentMenu) {
                        case 1: {
                            paintSettings(g);
                            break;
                        }
                        case 2: {
                            paintAbout(g);
                            break;
                        }
                        case 3: {
                            paintNewGameConfirm(g);
                            break;
                        }
                        case 0: {
                            if (pendingAction != -1) {
                                if (pendingAction == 1) {
                                    pendingAction = -1;
                                    startOrContinue();
                                }
                                if (pendingAction == 4) {
                                    state = 4;
                                    pendingAction = -1;
                                }
                            }
                            break;
                        }
                    }
                } else if (!subMenuEntering) {
                    switch (currentMenu) {
                        case 1: {
                            boolean finished = TextRenderer.slideEntityAxes(16, true, false, true);
                            paintSettings(g);
                            subMenuEntering = finished;
                            break;
                        }
                        case 2: {
                            boolean finished = TextRenderer.slideEntityAxes(17, true, false, true);
                            paintAbout(g);
                            subMenuEntering = finished;
                            break;
                        }
                        case 3: {
                            boolean finished = TextRenderer.slideEntityAxes(18, true, false, true);
                            paintNewGameConfirm(g);
                            subMenuEntering = finished;
                            break;
                        }
                    }
                    if (currentMenu == 0 || currentMenu == -1) {
                        subMenuEntering = true;
                    }
                    if (subMenuEntering) {
                        switch (currentMenu = nextMenu) {
                            case 1: {
                                updateSoundIndex();
                                TextRenderer.slideSprite(16, 0);
                                break;
                            }
                            case 2: {
                                TextRenderer.slideSprite(16, 0);
                                break;
                            }
                            case 3: {
                                TextRenderer.slideSprite(16, 0);
                                break;
                            }
                        }
                    }
                } else {
                    switch (nextMenu) {
                        case 1: {
                            boolean finished = TextRenderer.slideEntityAxes(16, true, false, false);
                            paintSettings(g);
                            subMenuDone = finished;
                            break;
                        }
                        case 2: {
                            boolean finished = TextRenderer.slideEntityAxes(17, true, false, false);
                            paintAbout(g);
                            subMenuDone = finished;
                            break;
                        }
                        case 3: {
                            boolean finished = TextRenderer.slideEntityAxes(18, true, false, false);
                            paintNewGameConfirm(g);
                            subMenuDone = finished;
                            break;
                        }
                    }
                    if ((currentMenu == 0 || currentMenu == -1) && (nextMenu == 0 || nextMenu == -1)) {
                        switching = false;
                    }
                    if (subMenuDone) {
                        switching = false;
                        currentMenu = nextMenu;
                        switching = false;
                        subMenuEntering = false;
                        subMenuDone = true;
                    }
                }
                break;
            case 3:
                paintAboutText(g);
                break;
            case 4:
                if (helpSprite != null) {
                    ImageHolder.draw(g, helpSprite, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * index must be one of the four codes getButtonRects accepts, because any other code yields
     * null here.
     */
    public static final void paintButtonFrame(Graphics g, int index) {
        paintSlide(g, getButtonRects(index)[0]);
    }

    /**
     * Starting from 8 with a rectangle height of 30, the offset goes to 16 and is then clamped to
     * 15.
     */
    public static final void paintSlide(Graphics g, int[] rect) {
        if (slideOffset < rect[4] >> 1) {
            slideOffset += 8;
        } else {
            slideOffset = rect[4] >> 1;
            needRedraw = true;
        }

        needRedraw = true;
        UiController.drawLayer(g, 12);
        needRedraw = true;
    }

    /**
     * Drops the images loaded by enter and frees the main sprite. Animations are released only
     * when both the animation and sprite arrays exist, and only animations is set to null
     * afterwards.
     */
    public static void release() {
        ImageHolder.free(mainMenuSprite);
        mainMenuSprite = null;
        titleImage = null;
        manImage = null;
        womanImage = null;
        buttonImages = null;
        highlightButtons = null;
        normalButtons = null;
        selectedOption = 0;
        Game.fontReady = false;
        menuFrame = 0;
        GameUtil.image = null;
        if (Game.animations != null && Game.sprites != null) {
            Game.releaseResources(new int[1], Game.animations, Game.sprites);
            Game.animations = null;
        }
    }

    public static void dispatchEvent(int x, int y) {
        if (listener != null) {
            listener.applyShade(x, y);
        }
    }

    /**
     * Cell 3 is sound on and cell 4 is sound off, so selectedOption + 3 picks the cell for the
     * current choice.
     */
    private static void paintSettings(Graphics g) {
        UiController.drawLayer(g, 16);
        TileMap2.drawCellNumber(g, 16, selectedOption + 3);
    }

    public static final int[][] getButtonRects(int index) {
        switch (index) {
            case 0x50000:
                return frameRects[0];
            case 0x50001:
                return frameRects[1];
            case 0x50002:
                return frameRects[2];
            case 0x50003:
                return frameRects[3];
        }
        return null;
    }

    /**
     * Without a save, it resets the menu, loads the shared records and starts a new game in slot 0
     * with a 40 ms frame delay. With a save, it wipes it and zeroes the slot's play time before
     * reloading. If the role record still loads, every record is read and the game continues;
     * otherwise a tip is shown. activeSlot is used as a 1-based index here, so it must be at least
     * 1.
     */
    public static void startOrContinue() {
        if (!hasSave) {
            resetState();
            Game.slotIndex = 0;
            continueFlag = 0;
            Game.selectedSave = 0;
            RmsStore.loadSlot("RMS_YC_PUB_HD2", RmsStore.activeSlot);
            RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot);
            Game.frameDelay = 40L;
            Game.startNewGame(Game.slotIndex);
        } else {
            Game.clearSave();
            RmsStore.refreshSlotStatus();
            Game.selectedSave = 0;
            RmsStore.slotPlayTimes[RmsStore.activeSlot - 1] = 0;
            Game.savedSlots[RmsStore.activeSlot - 1] = false;
            RmsStore.saveSlot("RMS_YC_PUB_HD2", RmsStore.activeSlot);
            hasSave = RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);
            if (!hasSave) {
                Game.showTip("存档为空");
            } else {
                resetState();
                continueFlag = 1;
                RmsStore.loadSlot("RMS_YC_SEN_HD2", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_PUB_HD2", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_PEIYANG", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_BATTLE", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot);
                RmsStore.loadSlot("RMS_YC_HEROSMS", RmsStore.activeSlot);
                Game.continueGame(Game.slotIndex);
            }
        }
    }

    /**
     * Asking for the menu already open does nothing. Menu 0 sets subMenuDone up front, so closing
     * needs only the slide-out phase. Opening a panel from the bare menu (-1) sets
     * subMenuEntering, which skips slide-out; from another panel, the old panel slides out first.
     * The new panel's slide is reset here, and for settings selectedOption is synced to the sound
     * flag.
     */
    private static void switchMenu(int menu) {
        if (menu != currentMenu) {
            switching = true;
            if (menu == 0) {
                subMenuEntering = false;
                nextMenu = menu;
                subMenuDone = true;
            } else {
                if (currentMenu == -1) {
                    subMenuEntering = true;
                    nextMenu = menu;
                    subMenuDone = false;
                } else {
                    subMenuEntering = false;
                    nextMenu = menu;
                }
                subMenuDone = false;
                switch (menu) {
                    case 1:
                        updateSoundIndex();
                        TextRenderer.slideSprite(16, 0);
                        break;
                    case 2:
                        TextRenderer.slideSprite(17, 0);
                        break;
                    case 3:
                        TextRenderer.slideSprite(18, 0);
                        break;
                }
            }
        }
    }

    /**
     * Cell 3 of layer 18 confirms. Each record is cleared only if loadSlot reports it present, and
     * clearing the growth and battle records also resets their in-memory copies. Cell 4 of layer
     * 18 or cell 3 of layer 10 cancels. Either choice returns to state 0 and closes the panel.
     */
    private static void handleDeleteSave(int x, int y) {
        if (MapOverlay.hitTestCell(18, 3, x, y)) {
            RmsStore.refreshSlotStatus();
            if (RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot)) {
                RmsStore.clearSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);
            }
            if (RmsStore.loadSlot("RMS_YC_PUB_HD2", RmsStore.activeSlot)) {
                RmsStore.clearSlot("RMS_YC_PUB_HD2", RmsStore.activeSlot);
            }
            if (RmsStore.loadSlot("RMS_YC_PEIYANG", RmsStore.activeSlot)) {
                RmsStore.clearSlot("RMS_YC_PEIYANG", RmsStore.activeSlot);
                Hero.statBonus = new int[Hero.statBonus.length];
            }
            if (RmsStore.loadSlot("RMS_YC_BATTLE", RmsStore.activeSlot)) {
                RmsStore.clearSlot("RMS_YC_BATTLE", RmsStore.activeSlot);
                Game.resetBattle();
                SlotState.reset();
            }
            if (RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot)) {
                // Clears all purchases except entry [0][9], which is kept when ItemShop reports it active
                for (int i = 0; i < ItemShop.purchased.length; i++) {
                    for (int j = 0; j < ItemShop.purchased[i].length; j++) {
                        // When the game is not reported active, entry [0][9] is left as it was
                        // rather than set false.
                        if (i == 0 && j == 9) {
                            if (ItemShop.isGameActivated()) {
                                ItemShop.purchased[i][j] = true;
                            }
                        } else {
                            ItemShop.purchased[i][j] = false;
                        }
                    }
                }
                Game.selectedSave = 0;
                Game.pendingPurchase = 0;
                RmsStore.saveSlot("RMS_YC_SMS", RmsStore.activeSlot);
            }
            // Re-read so the delete button stops opening its confirm panel once the role record is
            // gone.
            hasSave = RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot);
            state = 0;
            Game.showTip("已删除存档！");
            blocked = false;
            switchMenu(0);
        } else if (MapOverlay.hitTestCell(18, 4, x, y) || MapOverlay.hitTestCell(10, 3, x, y)) {
            state = 0;
            switchMenu(0);
        }
    }

    private static void paintAbout(Graphics g) {
        UiController.drawLayer(g, 17);
        paintAboutText(g);
    }

    private static void resetState() {
        selectedOption = defaultOption;
        state = 0;
    }

    /**
     * Only cell 4 of layer 17 closes the about panel; other taps are ignored.
     */
    private static void handleAbout(int x, int y) {
        if (MapOverlay.hitTestCell(17, 4, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            clearState();
            state = 0;
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            switchMenu(0);
        }
    }

    private static void paintNewGameConfirm(Graphics g) {
        UiController.drawLayer(g, 18);
        UiController.drawGroup(g, 18);
        TileMap2.drawText(g, "开始新的征程，游戏内金币及其他已购买项目将全部重置，是否开始新的征程？", 18, 5, 17, 16774656, 0);
    }

    /**
     * Index 0 stands for sound on and 1 for off, matching the cells handleSettings tests.
     */
    private static void updateSoundIndex() {
        selectedOption = SoundManager.enabled ? 0 : 1;
    }

    /**
     * Cells 3 and 4 of layer 16 set sound on or off, apply it and save it to the sound record
     * right away. Cell 5 closes the panel without changing anything.
     */
    private static void handleSettings(int x, int y) {
        for (int i = 0; i < 2; i++) {
            if (MapOverlay.hitTestCell(16, i + 3, x, y)) {
                if (i == 0) {
                    selectedOption = 0;
                    SoundManager.enabled = true;
                } else {
                    selectedOption = 1;
                    SoundManager.enabled = false;
                }
                SoundManager.setEnabled(SoundManager.enabled);
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                RmsStore.saveSlot("RMS_YC_SOUND", RmsStore.activeSlot);
                return;
            }
        }
        if (MapOverlay.hitTestCell(16, 5, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            state = 0;
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            switchMenu(0);
        }
    }

    private static void paintAboutText(Graphics g) {
        short[] rect = TileMap2.getCellRectOffset(17, 3);
        TextRenderer.drawWrappedTextAligned(g, "游戏：刀剑情仇之血饮狂刀&游戏类型：动作横版&公司名称：示例工作室&客服邮箱： support@mail.example&QQ群：123456789&客服电话：000-00000000", -1, rect[0], rect[1], rect[2], rect[3], 17, -1, 255);
    }

    /**
     * Leaves any mode for state 0, restores the default option and frees the help image so the
     * next help request reloads it.
     */
    private static void clearState() {
        state = 0;
        Game.pendingImage = null;
        selectedOption = defaultOption;
        if (helpSprite != null) {
            ImageHolder.free(helpSprite);
            helpSprite = null;
        }
        overlayImage = null;
    }
}
