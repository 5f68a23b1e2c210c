/*
 * Runs the game's menu and dialog screens as one static state machine, with integer screen ids
 * held in currentScreen and nextScreen. enterScreen or switchScreen picks a target, calls
 * releaseScreen on the old screen and initScreen on the new one, and sets opening. paint then runs
 * each frame: it slides the target's layers in, draws the steady screen and, once a handler sets
 * closing or closeDelay, slides out and hands control back through Game.setState. handleInput and
 * onDrag route taps and drags by currentScreen to per-screen handlers, which change the shared
 * static fields that the draw methods read on the next frame. The bag and trade grids share
 * scrollY and scrollRow and are rebuilt through buildBagLists and buildTradeLists. Shop purchases
 * can pass through the confirmOpen dialog drawn on layer 19.
 */
package game.ui;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.core.Config;
import app.core.RenderConfig;
import app.core.Strings;
import ui.effect.TransitionEffects;
import ui.bitmap.ImageHolder;
import yc.shop.ItemShop;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

/**
 * Every field and method is static, so each screen's state lasts between visits until initScreen
 * or a handler resets it. Callers must call paint once per frame, because animations, the result
 * timer and close delays advance only there.
 */
public final class UiController {
    /**
     * Row index into DataTables.shopValues, shopEquipment and shopTools, read by buildTradeLists
     * when the trade screen opens in buy mode.
     */
    public static byte shopId;
    /**
     * Set by buildTradeLists to ten times DataTables.shopValues[shopId][0]; for example, a stored
     * 15 gives 150.
     */
    public static short shopPrice;
    /**
     * Nine-entry page of trade items filled by fillTradePage; entries past the end of the list
     * stay null.
     */
    public static Equipment[] shopItems;
    /**
     * True while nextScreen is sliding in. paint clears it, together with slideFinished and
     * openFinished, on the frame the slide completes, and handleInput and onDrag ignore all input
     * until then.
     */
    public static boolean opening;
    /**
     * Marks that the current slide phase is over. enterScreen and switchScreen set it to true so
     * that paint goes straight to the slide-in branch. During a slide-out it gates the closeDelay
     * countdown.
     */
    public static boolean slideFinished;
    /**
     * Reports that every layer of the slide-in finished this frame; paint resets it as soon as it
     * commits nextScreen to currentScreen.
     */
    public static boolean openFinished;
    /**
     * Set by exit buttons. On the next paint it clears Game.menuOpen and returns to
     * Game.lastState, and paint clears the flag once that is done.
     */
    public static boolean closing;
    /**
     * Counts extra frames in the result screen's slides before its third layer moves. Transitions
     * reset it to 0.
     */
    public static int slideCounter;
    /**
     * First line of the confirm dialog, drawn in layer 19 cell 5. setTip always sets it together
     * with moreTips, which is drawn in cell 6.
     */
    public static String tips;
    public static String moreTips;
    /**
     * While true, onDrag treats any drag on the bag or trade grid as outside the grid. It then
     * leaves scrollY alone and ends scrollDragging.
     */
    public static boolean dragLocked;
    /**
     * Row-aligned offset that drawBag and drawTrade move scrollY toward whenever no drag is
     * active.
     */
    public static int scrollTarget;
    /**
     * Created lazily by drawSettings while helpOpen is set. The next tap on the settings screen
     * frees it, and releaseScreen(25) nulls it.
     */
    public static ImageHolder helpImage;
    /**
     * Zero-based achievement page; drawAchievementList fixes achievementPageCount at 3 on every
     * frame.
     */
    public static int achievementPage;
    public static int achievementPageCount;
    public static boolean refreshPending;
    /**
     * Position in menuScreens of the highlighted tab, drawn as cell menuIndex + 4 on layer 30.
     * Indexes 5 and 6 belong to the trade and shop screens, which have no tab cell of their own.
     */
    public static int menuIndex;
    public static byte bagHighlight;
    /**
     * Set when a different bag item is tapped while the detail panel is open; the panel is then
     * closed with detailClosed rather than swapped in place.
     */
    public static boolean itemSwapped;
    /**
     * detailClosed and detailOpen are set as a complementary pair by the handlers in this class,
     * one true and the other false.
     */
    public static boolean detailClosed;
    public static boolean detailOpen;
    /**
     * Item whose details the bag screen shows in cells 23 to 26. previousItem keeps the selection
     * it replaced.
     */
    public static Equipment selectedEquipment;
    public static Equipment previousItem;
    /**
     * 0 selects the purchase page (layer 28) and 1 the gift page (layer 29). shopSlot is the
     * selected row, or -1 for none.
     */
    public static int shopTab;
    public static int shopSlot;
    public static boolean shopConfirmPending;
    /**
     * While true, the screen handlers test only layer 19 cells 3 (accept) and 4 (decline), and
     * paint keeps the dialog layer slid toward its shown position.
     */
    public static boolean confirmOpen;
    public static int skillAnchor;
    public static boolean skillPanelOpen;
    /**
     * Which of the two shortcut rows (0 or 1) the skill panel is editing; it indexes the first
     * dimension of Game.hero.pathTable and skillTable.
     */
    public static int shortcutPage;
    /**
     * The shortcut panel animation flags are driven from drawSkills. shortcutOpening runs the
     * layer-15 slide out, shortcutClosing runs it back, shortcutCloseRequested closes the panel
     * after the slide out, and shortcutKeepPage stops the page flip.
     */
    public static boolean shortcutAnimating;
    static boolean shortcutCloseRequested;
    static boolean shortcutKeepPage;
    static boolean shortcutOpening;
    static boolean shortcutClosing;
    public static Image skillNameImage;
    /**
     * Tells the skill screen's confirm dialog to buy shop item 6 instead of item 12 when accepted.
     */
    static boolean unlockSkillConfirm;
    /**
     * Scene and hero position recorded by screen 95 before it changes to map 10; exitSaved marks
     * that they hold a value.
     */
    public static int exitMap;
    public static int exitX;
    public static int exitY;
    public static boolean exitSaved;
    /**
     * Scene and hero position recorded by screen 8 just before Game.save.
     */
    public static int saveMap;
    public static int saveX;
    public static int saveY;
    /**
     * Selected companion on screen 43, used to index companionUnlocked and companionActive.
     * companionId is the animation sheet loaded for it.
     */
    public static int companionIndex;
    public static int activeCompanionIndex;
    public static short companionId;
    public static boolean companionDismissed;
    public static boolean companionSummoned;
    public static int currentCompanionMode;
    /**
     * Skill points moved into Hero.statBonus since the last commit or refund; resetAttributes
     * gives them back to Hero.skillPoints.
     */
    public static int pointsSpent;
    public static int currentTab;
    public static int selectedAction;
    public static int auxValue;
    public static int selectedIndex;
    /**
     * Makes sure the result screen pays ratingRewards once per visit, even if the player taps
     * again during the close countdown.
     */
    public static boolean rewardGranted;
    /**
     * Pointer state read by drawGroup to draw pressed cells. lastDragY is the previous y that
     * onDrag measures movement from.
     */
    public static boolean pointerDown;
    public static int pointerX;
    public static int pointerY;
    public static int lastDragX;
    public static int lastDragY;
    public static boolean scrollDragging;
    static Image levelImage;
    static Image hasDoneImage;
    static Image[] seriesNameImages;
    /**
     * While true, the next tap anywhere only sends key 6 to the game and closes the box.
     */
    public static boolean messageBoxOpen;
    public static int auxCounter;
    /**
     * Recomputed each frame by drawBag and drawTrade; page is the trade grid page used in index
     * arithmetic.
     */
    private static int pageCount;
    private static int page;
    /**
     * Tells screen 21's confirm dialog to buy shop item 8 (the reset) rather than item 5 when
     * accepted.
     */
    private static boolean resetConfirm;
    public static boolean dialogOpen;
    public static boolean exitedToMenu;
    public static boolean popupOpen;
    public static boolean tutorialOpen;
    /**
     * If any of the three is set, isBusy returns true, and both handleInput and onDrag return
     * without acting.
     */
    private static boolean busyLoading;
    private static boolean busySaving;
    private static boolean busyPaying;
    private static Image itemButtonImage;
    /**
     * Pixel offset of the scrolling grid. It is 0 at the top and negative as the list moves up,
     * for example -140 when two 70-pixel rows are scrolled past.
     */
    private static int scrollY;
    /**
     * First fully shown row after snapping. Handlers add scrollRow times the column count to a
     * tapped cell index to reach the list index.
     */
    private static int scrollRow;
    /**
     * Reward items of the selected gift, built by loadSlotItems and drawn by drawShop on the gift
     * page.
     */
    public static Equipment[] slotItems;
    /**
     * Run statistics shown on result screen 3. playTicks is counted in frames and converted to
     * minutes and seconds by paint.
     */
    public static int killCount;
    public static int totalDamage;
    public static int maxCombo;
    public static long playTicks;
    /**
     * Rating 1 to 3 set by initScreen(3) from playTicks; it selects a ratingRewards row and one of
     * the layer-4 rating cells.
     */
    public static int levelTier;
    public static boolean resultReady;
    public static int resultTicks;
    /**
     * Promo screen 98 assets and fade state. buyGameAlpha is the opacity of the overlay drawn over
     * the current frame.
     */
    static ImageHolder buyGameImage;
    static ImageHolder[] buyGameFrames;
    static int fadeHold;
    static boolean fadingOut;
    /**
     * tradeMode 0 buys from the shop's lists and 1 sells the hero's own items. tradeTab 0 shows
     * equipment and 1 shows tools.
     */
    public static byte tradeDone;
    public static byte tradeMode;
    public static byte lastTradeMode;
    public static int tradeTab;
    /**
     * Screen ids; -1 means none. enterScreen sets currentScreen at once, while switchScreen
     * changes only nextScreen until paint commits it.
     */
    public static int currentScreen = -1;
    public static int previousScreen = -1;
    public static int nextScreen = -1;
    /**
     * Slot background drawn under every grid item except the selected one, which is left bare.
     */
    public static Image slotImage = GameUtil.loadImage("itemback/itemBlock");
    static Image[] itemBackImages = new Image[5];
    static Image[] itemBackZImages = new Image[7];
    public static int previousGift;
    private static int[][] cachedRects;
    private static int[][][] cachedGrids;
    private static int[][][] cachedOffsets;
    private static short[][] cachedLists;
    private static int cursor;
    private static int cursorTarget;
    static int buyGameFrame;
    static int buyGameAlpha;
    /**
     * One label per trade mode, indexed by tradeMode to start the success tip.
     */
    private static final String[] tradeLabels;
    /**
     * Page-relative grid index of the selected trade cell, or -1. tradeItem is the item shown in
     * the trade detail, and compareItem is the worn item in the matching slot.
     */
    public static int tradeSelected;
    public static Equipment tradeItem;
    public static Equipment compareItem;
    public static int compareSlot;
    /**
     * Quantity for the next buy or sell; reset to 1 on each selection and after each sale.
     */
    private static short tradeCount;
    /**
     * Trade lists of encoded ids: index 0 holds equipment and index 1 holds tools. buildTradeLists
     * rebuilds both.
     */
    private static short[][] tradeLists;
    static boolean equipUnknownResult;
    static boolean promptShown;
    static boolean promptAccepted;
    static boolean promptDeclined;
    private static int[] cachedIds;
    static boolean levelTooLow;
    static boolean listChanged;
    static boolean statsChanged;
    static boolean skillsChanged;
    static boolean tasksChanged;
    public static short pendingItemId;
    /**
     * Frames left after a slide-out finishes before paint leaves the menu. Handlers load it from
     * closeDelayFrames, which is 4.
     */
    public static int closeDelay;
    public static int closeDelayFrames;
    /**
     * drawResultIntro starts the third layer once slideCounter reaches slideFrames - 3, which is 2
     * here.
     */
    public static int slideFrames;
    public static int fadeFrames;
    /**
     * One entry per selectable companion (two). Cells 13 and 14 on layer 43 show a lock over each
     * locked one.
     */
    public static boolean[] companionUnlocked;
    /**
     * Chosen before entering shop screen 28: 1 opens tab 0, 3 opens tab 1, and any other value
     * keeps the last tab. shopReturnMode 3 makes the trade screen's back button return to the
     * shop.
     */
    public static int shopEntry;
    public static int shopReturnMode;
    public static int selectedSkill;
    public static boolean skillChanged;
    public static int skillTick;
    static Image skillIconImage;
    /**
     * Selected cell on the skill page, or -1. It combines with skillPage to index
     * Game.hero.skills.
     */
    private static byte skillCursor;
    private static byte skillCursorRow;
    private static byte skillCursorCol;
    public static byte skillsPerPage;
    public static byte skillPage;
    /**
     * Highlighted worn-equipment cell 0 to 3 on layer 33, or -1. drawEquipment shows it only while
     * no bag cell is selected.
     */
    public static int equipSlotCursor;
    /**
     * Grid layout: trade rows are 74 pixels tall, the bag has 5 columns and the trade grid 3, and
     * both show 3 rows. Bag rows are a fixed 70 pixels in drawBag.
     */
    public static int tradeRowHeight;
    private static int bagColumns;
    private static int tradeColumns;
    private static int visibleRows;
    /**
     * Points added to each of the six attributes during this visit, indexed like Hero.statBonus.
     */
    public static int[] addedPoints;
    /**
     * Hint for each attribute, indexed by selectedAttribute and drawn centered in layer 32 cell 7.
     */
    public static final String[] attributeHints;
    public static int attributeCursor;
    /**
     * Result rewards by levelTier - 1: money first, then skill points. Tier 3 pays 300 money and
     * 15 points.
     */
    public static final int[][] ratingRewards;
    private static int taskCursor;
    private static boolean taskChanged;
    /**
     * Tasks shown on screen 26 in display order, paged seven to a page.
     */
    public static Vector taskList;
    private static byte taskPageCount;
    private static byte taskPage;
    static int taskSelected;
    private static byte taskMarker;
    private static int taskExtraRow;
    private static int taskFlash;
    public static boolean firstOpen;
    public static int achievementSelected;
    public static int lastAchievement;
    public static int lastBagSlot;
    /**
     * bagTab 0 lists hero.inventory, 1 lists bag items of kind 4 and 2 lists bag items of kind 0.
     * bagSlot is the tapped visible cell 0 to 14, or -1.
     */
    public static int bagTab;
    public static int bagHighlightSlot;
    public static int lastBagTab;
    public static int bagSlot;
    public static int previousBagSlot;
    /**
     * Bag lists of item keys, one per bagTab, rebuilt by buildBagLists.
     */
    public static short[][] bagLists;
    public static byte bagSort;
    public static byte bagFilter;
    /**
     * Holds {0, 100, 1500}, because the static block leaves index 0 at its default.
     */
    public static final int[] upgradeCosts;
    public static byte pendingChoice;
    public static boolean choiceMade;
    public static byte[] slotBindings;
    public static int bindCursor;
    public static int bindTarget;
    public static int bindSource;
    /**
     * Animation frame state passed to advanceFrame. Replacing an array with a new one restarts
     * that animation from its first frame.
     */
    public static short[] heroAnimState;
    public static short[] companionAnimState;
    /**
     * Hero.stats indexes shown as six number rows, in cells 4 to 9 of the stats and equipment
     * panels.
     */
    public static short[] statIndexes;
    public static String statusMessage;
    public static int statusTimer;
    private static int cursorRow;
    private static int cursorCol;
    public static boolean helpOpen;
    private static boolean menuLocked;
    private static boolean menuHidden;
    private static int dragStartX;
    private static int dragStartY;
    /**
     * Holds scrollUp (0) or scrollDown (1) as set by onDrag. The snap code uses it to round a
     * scroll that stopped past half a row.
     */
    public static int scrollDirection;
    public static int scrollUp;
    public static int scrollDown;
    public static int scrollLeft;
    public static int scrollRight;
    private static int lastCompanionIndex;
    private static short previousCompanionId;
    /**
     * Handlers replace the whole array before marking one entry, so at most one companion is
     * marked active.
     */
    public static boolean[] companionActive;
    private static int selectedAttribute;
    /**
     * Screen ids reached from the tab bar. Positions 0 to 4 match tab cells 4 to 8 on layer 30,
     * and 42 and 28 follow at 5 and 6.
     */
    public static final int[] menuScreens;
    public static int effectStart;
    public static int effectEnd;

    static {
        // Loads slot backgrounds itemback/0 to itemback/4 and the seven itemback/z0 to z6 images
        // when the class is first used.
        for (int i = 0; i < itemBackImages.length; i++) {
            itemBackImages[i] = GameUtil.loadImage("itemback/" + i);
        }
        for (int i = 0; i < itemBackZImages.length; i++) {
            itemBackZImages[i] = GameUtil.loadImage("itemback/z" + i);
        }
        // -1 means no gift row has been chosen before.
        previousGift = -1;
        cachedRects = new int[4][];
        cachedGrids = new int[4][][];
        cachedOffsets = new int[4][][];
        cachedLists = new short[3][];
        cursor = 0;
        cursorTarget = -1;
        buyGameFrame = 0;
        buyGameAlpha = 255;
        // Labels are indexed by tradeMode from 0 to 3.
        tradeLabels = new String[]{"\u4e70\u5165", "\u5356\u51fa", "\u5b58\u5165", "\u53d6\u51fa"};
        tradeSelected = -1;
        tradeItem = null;
        compareItem = null;
        compareSlot = -1;
        // A quantity of 1 means a single unit per buy or sell until changed.
        tradeCount = 1;
        tradeLists = new short[3][];
        equipUnknownResult = false;
        promptShown = false;
        promptAccepted = false;
        promptDeclined = false;
        cachedIds = null;
        levelTooLow = false;
        listChanged = false;
        statsChanged = false;
        skillsChanged = false;
        tasksChanged = false;
        pendingItemId = 0;
        closeDelay = 0;
        // Close delay, slide frame count and fade frame count, in frames.
        closeDelayFrames = 4;
        slideFrames = 5;
        fadeFrames = 3;
        companionUnlocked = new boolean[2];
        shopEntry = -1;
        shopReturnMode = -1;
        selectedSkill = -1;
        skillChanged = false;
        skillTick = 0;
        skillIconImage = null;
        // -1 marks no skill chosen, so drawSkills and drawSkillPreview fall back to the idle hero
        // frame.
        skillCursor = -1;
        skillCursorRow = -1;
        skillCursorCol = -1;
        skillsPerPage = 8;
        skillPage = 0;
        equipSlotCursor = -1;
        // A 74-pixel trade row height, a 5-column bag and a 3-column trade grid, both 3 rows high.
        tradeRowHeight = 74;
        bagColumns = 5;
        tradeColumns = 3;
        visibleRows = 3;
        addedPoints = new int[6];
        attributeHints = new String[]{"1\u70b9\u771f\u5143\u589e\u52a020\u70b9\u751f\u547d",
                "1\u70b9\u7075\u529b\u589e\u52a05\u70b9\u6cd5\u529b",
                "1\u70b9\u6c14\u529b\u589e\u52a01\u70b9\u653b\u51fb",
                "1\u70b9\u4f53\u8d28\u589e\u52a01\u70b9\u9632\u5fa1",
                "10\u70b9\u7075\u7280\u589e\u52a01\u70b9\u66b4\u51fb",
                "10\u70b9\u8eab\u6cd5\u589e\u52a01\u70b9\u95ea\u907f"};
        attributeCursor = 0;
        ratingRewards = new int[][]{{100, 5}, {200, 10}, {300, 15}};
        taskCursor = 0;
        taskChanged = false;
        taskList = null;
        taskPageCount = 0;
        taskPage = 0;
        taskSelected = -1;
        taskMarker = -1;
        taskExtraRow = 1;
        taskFlash = 0;
        firstOpen = true;
        achievementSelected = -1;
        lastAchievement = -1;
        lastBagSlot = -1;
        bagTab = -1;
        bagHighlightSlot = -1;
        lastBagTab = -1;
        bagSlot = -1;
        previousBagSlot = -1;
        bagLists = new short[3][];
        bagSort = 0;
        bagFilter = -1;
        // costs[0] keeps its default of 0.
        int[] costs = new int[3];
        costs[1] = 100;
        costs[2] = 1500;
        upgradeCosts = costs;
        pendingChoice = -1;
        choiceMade = false;
        // Five shortcut bindings that all start unbound (-1).
        slotBindings = new byte[]{-1, -1, -1, -1, -1};
        bindCursor = -1;
        bindTarget = -1;
        bindSource = -1;
        heroAnimState = new short[2];
        companionAnimState = new short[2];
        statIndexes = new short[]{3, 5, 6, 7, 8, 13};
        statusMessage = "";
        statusTimer = 0;
        cursorRow = 0;
        cursorCol = 0;
        helpOpen = false;
        menuLocked = false;
        menuHidden = false;
        dragStartX = 0;
        dragStartY = 0;
        scrollDirection = -1;
        // Direction constants compared against scrollDirection; the horizontal ones are not set by
        // onDrag.
        scrollUp = 0;
        scrollDown = 1;
        scrollLeft = 2;
        scrollRight = 3;
        lastCompanionIndex = -1;
        previousCompanionId = -1;
        companionActive = new boolean[5];
        selectedAttribute = -1;
        // Indexes 0 to 4 are the five tabbed screens, so entering the trade or shop screen still
        // gives menuIndex a value (5 or 6).
        menuScreens = new int[]{21, 22, 23, 24, 25, 42, 28};
        effectStart = 0;
        effectEnd = 31;
    }

    /**
     * Fills taskList from Task.tasks in three passes: ids 1 to 98 first, then 99, then 100, each
     * in array order. Null entries, non-positive ids and ids above 100 are left out. taskPageCount
     * is the number of seven-row pages, so 16 tasks give 3 pages.
     */
    public static void buildTaskList() {
        // Places the list and detail layers at their slide start before screen 26 slides in.
        TextRenderer.slideSprite(40, 1);
        TextRenderer.slideSprite(41, 0);
        taskSelected = 0;
        taskExtraRow = 0;
        taskFlash = 0;
        taskCursor = 0;
        Task[] tasks = Task.tasks;
        taskList = new Vector<>();
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null && tasks[i].taskId > 0 && tasks[i].taskId < 99) {
                taskList.addElement(tasks[i]);
            }
        }
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null && tasks[i].taskId == 99) {
                taskList.addElement(tasks[i]);
            }
        }
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null && tasks[i].taskId == 100) {
                taskList.addElement(tasks[i]);
            }
        }
        // Rounds up: 14 tasks give 2 pages and 15 give 3; an empty list gives 0.
        taskPageCount = (byte) (taskList.size() % 7 == 0 ? taskList.size() / 7 : taskList.size() / 7 + 1);
        // taskExtraRow is 0 only when the count is a multiple of 3 and there is at least one page.
        // For example, 9 tasks give 0, while 10 tasks or an empty list give 1.
        if (taskList.size() % 3 == 0 && taskPageCount != 0) {
            taskExtraRow = 0;
        } else {
            taskExtraRow = 1;
        }
        taskPage = 0;
        taskSelected = 0;
    }

    /**
     * Builds one Equipment per reward entry of the gift from its first two columns. drawShop shows
     * the third column as the count. A negative index (no gift chosen) leaves slotItems as it was.
     */
    public static void loadSlotItems(int giftIndex) {
        if (giftIndex < 0) return;
        slotItems = new Equipment[ItemShop.rewardTable[giftIndex].length];
        for (int i = 0; i < slotItems.length; i++) {
            slotItems[i] = Equipment.create(ItemShop.rewardTable[giftIndex][i][0], ItemShop.rewardTable[giftIndex][i][1]);
        }
    }

    /**
     * Scrolls the bag (22) and trade (42) grids by the vertical movement since lastDragY; x
     * matters only for the grid hit test. For example, lastDragY 300 and y 280 lower scrollY by 20
     * and set scrollDirection to scrollUp. This method never sets scrollDragging; it only clears
     * it when the drag leaves the grid.
     */
    public static void onDrag(int x, int y) {
        if (!opening && !isBusy()) {
            switch (currentScreen) {
                case 22:
                    if (MapOverlay.hitTestCell(34, 27, x, y) && !dragLocked) {
                        // The tapped cell would now point at a different list entry, so the bag
                        // selection is dropped.
                        bagSlot = -1;
                        scrollY += y - lastDragY;
                        if (y - lastDragY < 0) {
                            scrollDirection = scrollUp;
                        } else {
                            scrollDirection = scrollDown;
                        }
                        lastDragY = y;
                    } else {
                        scrollDragging = false;
                    }
                    // On the bag screen the item detail closes only while a drag is active. The
                    // trade case below closes it on every drag event.
                    if (selectedEquipment != null && scrollDragging) {
                        previousItem = selectedEquipment;
                        selectedEquipment = null;
                        detailClosed = true;
                        detailOpen = false;
                    }
                    break;
                case 42:
                    if (MapOverlay.hitTestCell(42, 32, x, y) && !dragLocked) {
                        tradeSelected = -1;
                        scrollY += y - lastDragY;
                        if (y - lastDragY < 0) {
                            scrollDirection = scrollUp;
                        } else {
                            scrollDirection = scrollDown;
                        }
                        lastDragY = y;
                    } else {
                        scrollDragging = false;
                    }
                    if (selectedEquipment != null) {
                        previousItem = selectedEquipment;
                        selectedEquipment = null;
                        detailClosed = true;
                        detailOpen = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills both confirm dialog lines: tip in layer 19 cell 5 and hint in cell 6.
     */
    private static void setTip(String tip, String hint) {
        tips = tip;
        moreTips = hint;
    }

    /**
     * Draws one frame and advances the running transition. When opening and closing are both
     * false, it draws the steady screen or, if closeDelay is set, runs the slide-out and
     * countdown. Otherwise it handles closing or the slide-in of nextScreen. State changes made
     * here, such as Game.setState and the commit of currentScreen, happen only on frames in which
     * paint runs.
     */
    public static void paint(Graphics graphics) {
        boolean allDone = true;
        if (!opening && !closing) {
            if (closeDelay != 0) {
                // Screens 3, 8, 10, 95 and 96 slide their layers out here; the countdown below
                // starts once slideFinished reports the slide done.
                if (!slideFinished) {
                    switch (currentScreen) {
                        case 3:
                            slideFinished = drawResultIntro(graphics);
                            break;
                        case 8:
                            drawLayer(graphics, 8);
                            slideFinished = TextRenderer.slideEntityAxes(8, false, true, true);
                            break;
                        case 10: {
                            drawLayer(graphics, 10);
                            boolean done = TextRenderer.slideEntityAxes(10, false, true, true);
                            drawReviveOffer(graphics);
                            slideFinished = done;
                            break;
                        }
                        case 95: {
                            drawLayer(graphics, 10);
                            boolean done = TextRenderer.slideEntityAxes(10, false, true, true);
                            drawWorldMapPrompt(graphics);
                            slideFinished = done;
                            break;
                        }
                        case 96:
                            drawLayer(graphics, 10);
                            slideFinished = TextRenderer.slideEntityAxes(10, false, true, true);
                            break;
                        default:
                            break;
                    }
                }
                // After the slide finishes, slideFinished stays true, so later frames skip the
                // slide and only decrement. With closeDelayFrames 4, the state changes on the
                // fourth decrement, counting the frame in which the slide ended. Leaving the
                // result screen also reports achievement event 6.
                if (slideFinished && --closeDelay <= 0) {
                    SoundManager.effects.play(SoundIds.EFFECT_UI);
                    slideFinished = false;
                    closeDelay = 0;
                    Game.setState(Game.lastState);
                    if (currentScreen == 3) {
                        Achievements.onEvent((byte) 6);
                    }
                }
            } else {
                switch (currentScreen) {
                    case 3: {
                        // resultReady turns true after 50 painted frames; handleInput ignores taps
                        // on this screen until then.
                        if (++resultTicks >= 50) {
                            resultReady = true;
                        }
                        drawLayer(graphics, 4);
                        drawLayer(graphics, 5);
                        drawLayer(graphics, 6);
                        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(killCount)).toString(), 6, 3, 6);
                        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(maxCombo)).toString(), 6, 4, 6);
                        // playTicks counts frames, and 1000 / Game.frameDelay gives frames per
                        // second. With a frameDelay of 50 that is 20, so 1300 ticks give 65
                        // seconds, which is 1 minute and 5 seconds.
                        long seconds = playTicks / (1000L / Game.frameDelay);
                        long minutes = seconds / 60L;
                        long rest = seconds % 60L;
                        String minuteText = new StringBuilder(String.valueOf(minutes)).toString();
                        String secondText = new StringBuilder(String.valueOf(rest)).toString();
                        // Pads each part to two digits, so 1 minute and 5 seconds prints as 01:05;
                        // minutes of 100 or more print in full.
                        String minutePart = minutes < 10L ? "0" + minutes + ":" : minuteText + ":";
                        String secondPart = rest < 10L ? "0" + rest : secondText;
                        String timeText = new StringBuilder(String.valueOf(minutePart)).append(secondPart).toString();
                        TileMap2.getCellRectOffset(6, 5);
                        NumberRenderer.drawNumberCentered(graphics, timeText, 6, 5, 6);
                        // The rating image cell is 6 - levelTier: tier 3 draws cell 3 and tier 1
                        // draws cell 5.
                        TileMap2.drawCellNumber(graphics, 4, 5 - levelTier + 1);
                        // Money and skill-point rewards for the rating, the same values
                        // handleInput pays out.
                        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(ratingRewards[levelTier - 1][0])).toString(), 6, 6, 7);
                        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(ratingRewards[levelTier - 1][1])).toString(), 6, 7, 7);
                        break;
                    }
                    case 8:
                        drawLayer(graphics, 8);
                        drawGroup(graphics, 8);
                        TileMap2.drawText(graphics, "\u662f\u5426\u5b58\u6863\uff1f", 8, 6, 17, 62203, -1);
                        break;
                    case 10:
                        drawLayer(graphics, 10);
                        drawReviveOffer(graphics);
                        break;
                    case 21:
                        drawLayer(graphics, 30);
                        drawLayer(graphics, 31);
                        drawLayer(graphics, 32);
                        // Highlights the active tab; menuIndex 0 to 4 maps to cells 4 to 8 of the
                        // tab layer.
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        drawHeroStats(graphics);
                        drawAttributes(graphics);
                        drawGroup(graphics, 30);
                        drawGroup(graphics, 31);
                        break;
                    case 22:
                        drawLayer(graphics, 30);
                        drawLayer(graphics, 33);
                        drawLayer(graphics, 34);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        drawEquipment(graphics);
                        drawBag(graphics);
                        drawGroup(graphics, 30);
                        break;
                    case 23:
                        drawLayer(graphics, 30);
                        drawLayer(graphics, 35);
                        drawLayer(graphics, 36);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        drawSkills(graphics);
                        drawSkillPreview(graphics);
                        drawGroup(graphics, 30);
                        break;
                    case 24:
                        drawLayer(graphics, 30);
                        drawLayer(graphics, 37);
                        drawLayer(graphics, 38);
                        drawAchievementList(graphics);
                        drawAchievementDetail(graphics);
                        drawGroup(graphics, 30);
                        drawGroup(graphics, 37);
                        drawGroup(graphics, 38);
                        drawGroup(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        break;
                    case 25:
                        drawLayer(graphics, 30);
                        drawLayer(graphics, 39);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        drawSettings(graphics);
                        drawGroup(graphics, 39);
                        drawGroup(graphics, 30);
                        break;
                    case 26:
                        drawLayer(graphics, 40);
                        drawLayer(graphics, 41);
                        drawTaskList(graphics);
                        drawTaskDetail(graphics);
                        break;
                    case 28:
                        drawShop(graphics);
                        break;
                    case 42:
                        drawLayer(graphics, 42);
                        drawTrade(graphics);
                        // The trade detail panel shows the selected item's icon, name, price,
                        // description and an action label, then a comparison with the worn item of
                        // the same kind.
                        if (tradeItem != null) {
                            int descriptionColor = 16777215;
                            MapOverlay.drawItemAtCell(graphics, 42, 23, tradeItem);
                            String name = tradeItem.getLabel();
                            if (tradeTab == 0) {
                                descriptionColor = -1;
                            }
                            TileMap2.drawText(graphics, name, 42, 24, 20, -1, -1);
                            if (tradeMode != 0 && compareItem != null && tradeTab == 0) {
                                // The quality mark is placed (name.length() - 1) * Theme.charWidth
                                // along row 24, next to the item name.
                                TileMap2.drawQualityMark(graphics, compareItem.getLevel(), 24, (name.length() - 1) * Theme.charWidth);
                            }
                            // Buying shows price times quantity and selling shows one tenth of the
                            // price times quantity. For example, price 250 and quantity 2 show 500
                            // when buying and 50 when selling.
                            NumberRenderer.drawNumberCentered(graphics,
                                    tradeMode == 0 ? new StringBuilder(String.valueOf(tradeItem.getPrice() * tradeCount)).toString()
                                    : new StringBuilder(String.valueOf(tradeItem.getPrice() / 10 * tradeCount)).toString(), 42, 25, 1);
                            TileMap2.drawText(graphics, tradeItem.describe(false), 42, 26, 20, descriptionColor, -1);
                            // Cell 30 labels the action button in buy mode and cell 35 in sell
                            // mode.
                            TileMap2.drawCellNumber(graphics, 42, tradeMode == 0 ? 30 : 35);
                            // compareSlot is set by handleTradeInput only for equipment kinds that
                            // have a worn slot, so tools show no comparison.
                            if (compareSlot != -1 && compareItem != null) {
                                MapOverlay.drawCellItem(graphics, 42, 27, Game.heroes[0].getEquip(compareSlot));
                                String compareName = compareItem.getLabel();
                                TileMap2.drawText(graphics, compareName, 42, 28, 20, -1, -1);
                                TileMap2.drawQualityMark(graphics, compareItem.getLevel(), 29, (compareName.length() - 1) * Theme.charWidth);
                                TileMap2.drawText(graphics, compareItem.describe(false), 42, 29, 20, -1, -1);
                            }
                        }
                        break;
                    case 43:
                        drawCompanions(graphics);
                        break;
                    case 95:
                        drawLayer(graphics, 10);
                        drawWorldMapPrompt(graphics);
                        break;
                    case 96:
                        drawLayer(graphics, 10);
                        break;
                    case 98:
                        if (buyGameImage != null) {
                            ImageHolder.draw(graphics, buyGameImage, 0, 0, 0);
                        }
                        ImageHolder.draw(graphics, buyGameFrames[buyGameFrame], 303, 92, 0);
                        // Covers the frame with a rectangle whose alpha is buyGameAlpha shifted
                        // into the colour's top byte, so 255 hides the frame and 0 shows it fully.
                        GameUtil.fillRectColor(graphics, 303, 92, buyGameFrames[buyGameFrame].getWidth(), buyGameFrames[buyGameFrame].getHeight(), buyGameAlpha << 24);
                        // fade the current frame out, hold, then fade the next one in
                        if (fadingOut) {
                            // Steps of 25 take about 11 frames to go from 255 to 0. The hold then
                            // lasts until fadeHold passes 50, which is 51 frames at zero.
                            if ((buyGameAlpha -= 25) <= 0) {
                                buyGameAlpha = 0;
                                if (fadeHold++ >= 50) {
                                    fadingOut = false;
                                    fadeHold = 0;
                                }
                            }
                        } else if ((buyGameAlpha += 25) >= 255) {
                            // Once the overlay is opaque again the next frame is shown, wrapping
                            // to frame 0 after the last of the three.
                            buyGameAlpha = 255;
                            buyGameFrame++;
                            fadingOut = true;
                            if (buyGameFrame >= buyGameFrames.length) {
                                buyGameFrame = 0;
                            }
                        }
                        drawLayer(graphics, 20);
                        drawGroup(graphics, 20);
                        break;
                    default:
                        break;
                }
                // The confirm dialog layer 19 is drawn on every steady frame. While confirmOpen is
                // set, its slide is advanced twice per frame with the last argument false;
                // otherwise it is advanced once with true.
                if (confirmOpen) {
                    TextRenderer.slideEntityAxes(19, false, true, false);
                    TextRenderer.slideEntityAxes(19, false, true, false);
                } else {
                    TextRenderer.slideEntityAxes(19, false, true, true);
                }
                drawLayer(graphics, 19);
                drawGroup(graphics, 19);
                // Dialog text is drawn only when set; setTip is called each time a confirm dialog
                // opens.
                if (tips != null) {
                    TileMap2.drawText(graphics, tips, 19, 5, 17, -1, 16711680);
                }
                if (moreTips != null) {
                    TileMap2.drawText(graphics, moreTips, 19, 6, 17, -1, 255);
                }
            }
        } else {
            // Clearing Game.menuOpen here covers every exit route that sets closing, including
            // those that skip handleMenuTabs.
            if (closing) {
                Game.menuOpen = false;
            }
            // After a slide-in completes slideFinished is false, so a closing request lands here.
            // The switch may run the result slide, but slideFinished is then forced to true, so no
            // frame waits on it.
            if (!slideFinished) {
                if (currentScreen == -1) {
                    slideFinished = true;
                }
                switch (currentScreen) {
                    case 3:
                        slideFinished = drawResultIntro(graphics);
                        break;
                    default:
                        break;
                }
                slideFinished = true;
                if (closing) {
                    // The closing handlers leave closeDelay at 0, so the decrement reaches -1 and
                    // the menu is left on this same frame.
                    if (slideFinished && --closeDelay <= 0) {
                        SoundManager.effects.play(SoundIds.EFFECT_UI);
                        slideFinished = false;
                        closeDelay = 0;
                        Game.setState(Game.lastState);
                        if (currentScreen == 3) {
                            Achievements.onEvent((byte) 6);
                        }
                        closing = false;
                    }
                } else {
                    // Dims the whole 800 by 480 screen, then swaps screens by releasing
                    // currentScreen and initialising nextScreen.
                    GameUtil.fillRectColor(graphics, 0, 0, 800, 480, -452984832);
                    if (slideFinished) {
                        SoundManager.effects.play(SoundIds.EFFECT_UI);
                        slideCounter = 0;
                        releaseScreen(currentScreen);
                        initScreen(nextScreen);
                    }
                }
            } else if (nextScreen != -1) {
                // Each case draws its layers while sliding them in; openFinished becomes true only
                // on the frame in which every slide of that screen reports done.
                switch (nextScreen) {
                    case 3: {
                        drawLayer(graphics, 4);
                        TextRenderer.slideEntityAxes(4, true, false, false);
                        drawLayer(graphics, 5);
                        boolean done;
                        // Layers 4 and 5 slide first. slideCounter advances only after layer 5 is
                        // done, and the test passes on the sixth such frame (counter 0 to 4 fail,
                        // 5 passes). Only then is layer 6 drawn and slid.
                        if ((TextRenderer.slideEntityAxes(5, true, false, false) && slideCounter++ >= 5 ? 1 : 0) == 0) {
                            done = false;
                        } else {
                            drawLayer(graphics, 6);
                            done = TextRenderer.slideEntityAxes(6, false, true, false);
                        }
                        openFinished = done;
                        break;
                    }
                    case 8:
                        drawLayer(graphics, 8);
                        openFinished = TextRenderer.slideEntityAxes(8, false, true, false);
                        break;
                    case 10: {
                        drawLayer(graphics, 10);
                        boolean done = TextRenderer.slideEntityAxes(10, false, true, false);
                        drawReviveOffer(graphics);
                        openFinished = done;
                        break;
                    }
                    case 21: {
                        drawLayer(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        boolean tabsDone = TextRenderer.slideEntity(30, 3, false);
                        drawLayer(graphics, 31);
                        drawHeroStats(graphics);
                        boolean leftDone = TextRenderer.slideEntity(31, 1, false);
                        drawLayer(graphics, 32);
                        drawAttributes(graphics);
                        boolean rightDone = TextRenderer.slideEntity(32, 0, false);
                        // allDone starts true and is never changed, so this is true exactly when
                        // the tab bar and both panels have finished sliding.
                        openFinished = !tabsDone || !rightDone || !leftDone ? false : allDone;
                        break;
                    }
                    case 22: {
                        drawLayer(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        boolean tabsDone = TextRenderer.slideEntity(30, 3, false);
                        drawLayer(graphics, 33);
                        drawEquipment(graphics);
                        boolean leftDone = TextRenderer.slideEntity(33, 1, false);
                        drawLayer(graphics, 34);
                        drawBag(graphics);
                        boolean rightDone = TextRenderer.slideEntity(34, 0, false);
                        openFinished = !tabsDone || !rightDone || !leftDone ? false : allDone;
                        break;
                    }
                    case 23: {
                        drawLayer(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        boolean tabsDone = TextRenderer.slideEntity(30, 3, false);
                        drawLayer(graphics, 35);
                        drawSkills(graphics);
                        boolean leftDone = TextRenderer.slideEntity(35, 1, false);
                        drawLayer(graphics, 36);
                        drawSkillPreview(graphics);
                        boolean rightDone = TextRenderer.slideEntity(36, 0, false);
                        openFinished = !tabsDone || !rightDone || !leftDone ? false : allDone;
                        break;
                    }
                    case 24: {
                        drawLayer(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        boolean tabsDone = TextRenderer.slideEntity(30, 3, false);
                        drawLayer(graphics, 37);
                        drawAchievementList(graphics);
                        boolean leftDone = TextRenderer.slideEntity(37, 1, false);
                        drawLayer(graphics, 38);
                        drawAchievementDetail(graphics);
                        boolean rightDone = TextRenderer.slideEntity(38, 0, false);
                        openFinished = !tabsDone || !rightDone || !leftDone ? false : allDone;
                        break;
                    }
                    case 25: {
                        drawLayer(graphics, 30);
                        TileMap2.drawCellNumber(graphics, 30, menuIndex + 4);
                        boolean tabsDone = TextRenderer.slideEntity(30, 3, false);
                        drawLayer(graphics, 39);
                        drawSettings(graphics);
                        boolean panelDone = TextRenderer.slideEntity(39, 3, false);
                        openFinished = !tabsDone || !panelDone ? false : allDone;
                        break;
                    }
                    case 26: {
                        drawLayer(graphics, 40);
                        drawTaskList(graphics);
                        boolean listDone = TextRenderer.slideEntity(40, 1, false);
                        drawLayer(graphics, 41);
                        drawTaskDetail(graphics);
                        boolean detailDone = TextRenderer.slideEntity(41, 1, false);
                        openFinished = !listDone || !detailDone ? false : allDone;
                        break;
                    }
                    case 28: {
                        // The shop's layer 28 slide runs each frame but its result is ignored;
                        // only layer 29 decides when the slide-in ends.
                        TextRenderer.slideEntity(28, 3, false);
                        drawLayer(graphics, 28);
                        boolean done = TextRenderer.slideEntity(29, 3, false);
                        drawShop(graphics);
                        openFinished = done;
                        break;
                    }
                    case 42:
                        drawLayer(graphics, 42);
                        drawTrade(graphics);
                        openFinished = TextRenderer.slideEntity(42, 3, false);
                        break;
                    case 43:
                        drawCompanions(graphics);
                        openFinished = TextRenderer.slideEntity(43, 3, false);
                        break;
                    case 95: {
                        drawLayer(graphics, 10);
                        boolean done = TextRenderer.slideEntityAxes(10, false, true, false);
                        drawWorldMapPrompt(graphics);
                        openFinished = done;
                        break;
                    }
                    case 96:
                        drawLayer(graphics, 10);
                        openFinished = TextRenderer.slideEntityAxes(10, false, true, false);
                        break;
                    default:
                        break;
                }
                // Commits the transition: currentScreen takes nextScreen, so the steady branch
                // draws it and input is accepted again.
                if (openFinished) {
                    slideCounter = 0;
                    opening = false;
                    slideFinished = false;
                    openFinished = false;
                    currentScreen = nextScreen;
                }
            }
        }
    }

    /**
     * Draws pressed-state images while the pointer is held: for each cell from 1 onward (cell 0 is
     * skipped), the cell's number image is drawn if the pointer is over it. Nothing is drawn once
     * the pointer is up.
     */
    public static void drawGroup(Graphics graphics, int screen) {
        if (pointerDown) {
            for (int cell = 1; cell < TileMap2.cells[screen].length; cell++) {
                if (MapOverlay.hitTestTutorialCell(screen, cell, pointerX, pointerY)) {
                    TileMap2.drawCellNumber(graphics, screen, cell);
                }
            }
            return;
        }
    }

    /**
     * Draws Game.money centered in the given cell.
     */
    public static void drawMoney(Graphics graphics, int screen, int cell) {
        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Game.money)).toString(), screen, cell, 1);
    }

    /**
     * Same pressed-state drawing as drawGroup, but it skips the listed cells. Callers list the
     * cells they draw themselves from state, such as purchase badges, so a press cannot cover
     * them. Each cell is checked against the whole skip list.
     */
    private static void drawGroupExcept(Graphics graphics, int screen, int[] skipList) {
        if (pointerDown) {
            for (int cell = 1; cell < TileMap2.cells[screen].length; cell++) {
                boolean draw = true;
                for (int k = 0; k < skipList.length; k++) {
                    if (cell == skipList[k]) {
                        draw = false;
                    }
                }
                if (draw && MapOverlay.hitTestTutorialCell(screen, cell, pointerX, pointerY)) {
                    TileMap2.drawCellNumber(graphics, screen, cell);
                }
            }
            return;
        }
    }

    /**
     * Routes one tap to the current screen; it is ignored during a slide-in or while busy. A
     * pending message box takes the tap first, and an open dialog, tutorial or popup blocks the
     * screen handlers. The labelled switch lets the bag loops leave the whole switch with break
     * screens.
     */
    public static void handleInput(Game game, int x, int y) {
        if (!opening && !isBusy()) {
            if (messageBoxOpen) {
                game.keyPressed(6);
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                messageBoxOpen = false;
            } else if (!dialogOpen && !tutorialOpen && !popupOpen) {
                screens: switch (currentScreen) {
                    case 3:
                        // Once resultReady is set, a tap starts the close countdown and pays the
                        // tier's reward once. For example, tier 2 adds 200 money and 10 skill
                        // points.
                        if (resultReady) {
                            closeDelay = closeDelayFrames;
                            if (!rewardGranted) {
                                rewardGranted = true;
                                Game.money += ratingRewards[levelTier - 1][0];
                                Hero.skillPoints += ratingRewards[levelTier - 1][1];
                            }
                        }
                        break;
                    case 8:
                        // On the save prompt, cells 5 and 4 close without saving and cell 3 saves
                        // first. Each starts the close countdown and releases menu images with
                        // closeMenu.
                        if (MapOverlay.hitTestCell(8, 5, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            closeDelay = closeDelayFrames;
                            closeMenu();
                            break;
                        }
                        if (MapOverlay.hitTestCell(8, 3, x, y)) {
                            // Records the scene and hero position from attrs[8] and attrs[9]
                            // alongside the save.
                            saveMap = Game.sceneId;
                            saveX = Game.hero.attrs[8];
                            saveY = Game.hero.attrs[9];
                            SoundManager.effects.play(SoundIds.EFFECT_SAVE);
                            // Copies stats[3] into stats[2] and stats[5] into stats[4], then
                            // clamps the stats before Game.save writes them.
                            Game.heroes[0].stats[2] = (short) Game.heroes[0].stats[3];
                            Game.heroes[0].stats[4] = (short) Game.heroes[0].stats[5];
                            Game.heroes[0].clampStats();
                            Game.save();
                            Game.showTip("\u6210\u529f\u5b58\u6863");
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            closeDelay = closeDelayFrames;
                            closeMenu();
                            break;
                        }
                        if (MapOverlay.hitTestCell(8, 4, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            closeDelay = closeDelayFrames;
                            closeMenu();
                        }
                        break;
                    case 10:
                        // On the revive offer, cell 4 starts the shop purchase of item 7. Cells 5
                        // and 3 tear down the stage and scene, reset the world and go to state 2,
                        // with exitedToMenu marking this route.
                        if (MapOverlay.hitTestCell(10, 4, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            ItemShop.purchase(0, 7);
                        }
                        if (!MapOverlay.hitTestCell(10, 5, x, y) && !MapOverlay.hitTestCell(10, 3, x, y)) {
                            break;
                        }
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        TransitionEffects.reset();
                        Game.hero.clearFlag(16384);
                        Game.hero.clearFlag(8192);
                        // Respawn values are taken from stats[5] and stats[3] before the scene is
                        // released.
                        Game.respawnMp = (short) Game.hero.stats[5];
                        Game.respawnHp = (short) Game.hero.stats[3];
                        menuLocked = false;
                        menuHidden = false;
                        if (Game.hero != null) {
                            Hero.clearIcons();
                        }
                        if (Game.stage != null) {
                            Stage.release();
                        }
                        Game.releaseScene();
                        Game.resetWorld();
                        MainMenu.unusedFlagS = false;
                        exitedToMenu = true;
                        Game.setState((byte) 2);
                        break;
                    case 21:
                        // With the confirm dialog open, resetConfirm decides whether accepting
                        // buys item 8 (attribute reset) or item 5; declining only closes the
                        // dialog.
                        if (confirmOpen) {
                            if (resetConfirm) {
                                if (MapOverlay.hitTestCell(19, 3, x, y)) {
                                    confirmOpen = false;
                                    resetConfirm = false;
                                    ItemShop.purchase(0, 8);
                                    break;
                                }
                                if (MapOverlay.hitTestCell(19, 4, x, y)) {
                                    resetConfirm = false;
                                    confirmOpen = false;
                                }
                                break;
                            }
                            if (MapOverlay.hitTestCell(19, 3, x, y)) {
                                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                confirmOpen = false;
                                ItemShop.purchase(0, 5);
                                break;
                            }
                            if (MapOverlay.hitTestCell(19, 4, x, y)) {
                                confirmOpen = false;
                            }
                            break;
                        }
                        // handleMenuTabs runs first, and the attribute checks below then test
                        // layer 32 cells with the same coordinates.
                        handleMenuTabs(x, y);
                        // Cell 14 clears the counters of points added this visit without touching
                        // Hero.statBonus. The points stay in place, and the refund in
                        // resetAttributes on the next entry has nothing to undo.
                        if (MapOverlay.hitTestCell(32, 14, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            for (int i = 0; i < Hero.statBonus.length; i++) {
                                addedPoints[i] = 0;
                            }
                            pointsSpent = 0;
                            break;
                        }
                        // Cell 15 resets spent attribute points. It acts only when the statBonus
                        // total is above 0, and with the shop enabled the reset is bought as item
                        // 8, either directly or after confirmation. A zero total clears
                        // resetConfirm and shows a tip.
                        if (MapOverlay.hitTestCell(32, 15, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            if (getTotalPoints() > 0) {
                                if (ItemShop.isShopEnabled()) {
                                    if (Config.confirmPurchases) {
                                        confirmOpen = true;
                                        resetConfirm = true;
                                        setTip(ItemShop.itemNames[0][8], ItemShop.itemDescriptions[0][8]);
                                        break;
                                    }
                                    ItemShop.purchase(0, 8);
                                    break;
                                }
                                Game.showTip("\u529f\u80fd\u5c1a\u672a\u5f00\u542f");
                                break;
                            }
                            resetConfirm = false;
                            Game.showTip("\u65e0\u53ef\u91cd\u7f6e\u4fee\u4e3a\u70b9\uff01");
                            break;
                        }
                        // Attribute cells 8 to 13 map to statBonus indexes 0 to 5, and each tap
                        // moves one point. For example, with 3 skill points, tapping cell 10
                        // leaves 2 points, adds 1 to statBonus[2], addedPoints[2] and pointsSpent,
                        // and recalculates stats. With no points left, shop item 5 is offered
                        // instead.
                        for (int i = 0; i < 6; i++) {
                            if (MapOverlay.hitTestCell(32, i + 8, x, y)) {
                                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                selectedAttribute = i;
                                if (Hero.skillPoints > 0) {
                                    Hero.skillPoints--;
                                    Hero.statBonus[i]++;
                                    pointsSpent++;
                                    addedPoints[i]++;
                                    Game.hero.recalcStats((byte) 8);
                                } else if (!ItemShop.isShopEnabled()) {
                                    Game.showTip("\u4fee\u4e3a\u70b9\u4e0d\u8db3\uff01");
                                } else if (Config.confirmPurchases) {
                                    confirmOpen = true;
                                    setTip(ItemShop.itemNames[0][5], ItemShop.itemDescriptions[0][5]);
                                } else {
                                    ItemShop.purchase(0, 5);
                                }
                            }
                        }
                        break;
                    case 22:
                        // A tap that ends a scroll drag only clears scrollDragging, so releasing
                        // after scrolling does not select the cell under the finger.
                        if (scrollDragging) {
                            scrollDragging = false;
                            break;
                        }
                        handleMenuTabs(x, y);
                        // Cells 2 and 3 switch between bagLists[0] and bagLists[1]. Scroll, page
                        // and selection are reset because their indexes refer to the old list.
                        for (int i = 0; i < 2; i++) {
                            if (MapOverlay.hitTestCell(34, i + 2, x, y)) {
                                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                page = 0;
                                bagTab = i;
                                bagSlot = -1;
                                detailClosed = true;
                                detailOpen = false;
                                scrollY = 0;
                                selectedEquipment = null;
                                break screens;
                            }
                        }
                        // The 15 visible cells (5 by 3) map to list index bagSlot + scrollRow * 5;
                        // for example, scrollRow 2 and cell 3 give index 13. Tapping the same cell
                        // while its detail is open does nothing.
                        for (int i = 0; i < 15; i++) {
                            if (MapOverlay.hitTestCell(34, i + 6, x, y)) {
                                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                previousBagSlot = bagSlot;
                                bagSlot = i;
                                equipSlotCursor = -1;
                                if (bagSlot == previousBagSlot && detailOpen) {
                                    break screens;
                                }
                                // Lists shorter than the tapped position fall through to clearing
                                // the selection below.
                                if (bagSlot + scrollRow * 5 < bagLists[bagTab].length) {
                                    Equipment item;
                                    // Tab 0 reads hero.inventory and the other tabs read hero.bag,
                                    // both keyed by the decimal string of the stored id.
                                    if (bagTab != 0) {
                                        item = (Equipment) Game.heroes[0].bag.get("" + (int) bagLists[bagTab][bagSlot + scrollRow * 5]);
                                    } else {
                                        item = (Equipment) Game.heroes[0].inventory.get("" + (int) bagLists[bagTab][bagSlot + scrollRow * 5]);
                                    }
                                    if (item != null) {
                                        previousItem = selectedEquipment;
                                        selectedEquipment = item;
                                        // Three outcomes: a closed panel opens, an open panel with
                                        // a previous item closes and sets itemSwapped, and
                                        // otherwise the panel stays open.
                                        if (!detailOpen) {
                                            detailOpen = true;
                                            detailClosed = false;
                                        } else if (selectedEquipment != null && previousItem != null) {
                                            detailClosed = true;
                                            detailOpen = false;
                                            itemSwapped = true;
                                        } else {
                                            detailClosed = false;
                                            detailOpen = true;
                                        }
                                    }
                                    break screens;
                                }
                                previousItem = selectedEquipment;
                                selectedEquipment = null;
                                detailClosed = true;
                                detailOpen = false;
                                bagSlot = -1;
                                break screens;
                            }
                        }
                        // Worn-slot cells 11 to 14 select the items worn in hero equip slots 22,
                        // 23, 26 and 24. drawEquipment draws these slots in the same order in
                        // cells 15 to 18.
                        if (MapOverlay.hitTestCell(33, 11, x, y)) {
                            selectedEquipment = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(22));
                            equipSlotCursor = 0;
                            bagSlot = -1;
                            break;
                        }
                        if (MapOverlay.hitTestCell(33, 12, x, y)) {
                            selectedEquipment = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(23));
                            equipSlotCursor = 1;
                            bagSlot = -1;
                            break;
                        }
                        if (MapOverlay.hitTestCell(33, 13, x, y)) {
                            selectedEquipment = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(26));
                            equipSlotCursor = 2;
                            bagSlot = -1;
                            break;
                        }
                        if (MapOverlay.hitTestCell(33, 14, x, y)) {
                            selectedEquipment = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(24));
                            equipSlotCursor = 3;
                            bagSlot = -1;
                            break;
                        }
                        // Cells 21, 29, 30 and 31 all act as the use or equip button, and only
                        // while an item is selected.
                        if (selectedEquipment != null && (MapOverlay.hitTestCell(34, 21, x, y) || MapOverlay.hitTestCell(34, 29, x, y)
                                || MapOverlay.hitTestCell(34, 30, x, y) || MapOverlay.hitTestCell(34, 31, x, y))) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            if (selectedEquipment != null) {
                                // Equipment (type 1) is acted on only when data[6] is 0, meaning
                                // it is not already worn. checkRequirement result 0 equips it; 1
                                // shows the level tip and closes the detail; 2 opens a message
                                // box; 4 shows its own tip. Any other result sets
                                // equipUnknownResult.
                                if (selectedEquipment.getType() == 1) {
                                    if (selectedEquipment.data[6] == 0) {
                                        switch (Game.heroes[0].checkRequirement(selectedEquipment)) {
                                            case 0: {
                                                Hero hero = Game.heroes[0];
                                                Equipment item = selectedEquipment;
                                                int slot = bagSlot;
                                                hero.equipItem(item);
                                                statusMessage = "\u88c5\u5907\u6210\u529f!";
                                                Game.showTip("\u88c5\u5907\u6210\u529f!");
                                                break;
                                            }
                                            case 1:
                                                statusMessage = "\u6240\u9700\u7b49\u7ea7\u4e0d\u591f!";
                                                Game.showTip("\u6240\u9700\u7b49\u7ea7\u4e0d\u591f!");
                                                levelTooLow = true;
                                                detailClosed = true;
                                                detailOpen = false;
                                                break;
                                            case 2:
                                                messageBoxOpen = true;
                                                statusMessage = "\u5f53\u524d\u804c\u4e1a\u65e0\u6cd5\u88c5\u5907!";
                                                break;
                                            case 4:
                                                statusMessage = "\u8bd5\u73a9\u88c5\u5907\u65e0\u6cd5\u66ff\u6362!";
                                                Game.showTip("\u8bd5\u73a9\u88c5\u5907\u65e0\u6cd5\u66ff\u6362!");
                                                break;
                                            default:
                                                equipUnknownResult = true;
                                                break;
                                        }
                                    }
                                    break;
                                }
                                // Consumables (type 0) are used and useItem's result indexes the
                                // message. If the stack count data[2] reaches 0, the lists are
                                // rebuilt and the detail closes, because the item has left the
                                // inventory.
                                if (selectedEquipment.getType() == 0) {
                                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                                    statusMessage = Hero.rejectMessages[Game.heroes[0].useItem(selectedEquipment)];
                                    if (selectedEquipment.data[2] == 0) {
                                        buildBagLists();
                                        detailClosed = true;
                                        detailOpen = false;
                                    }
                                }
                            }
                        }
                        break;
                    case 23:
                        handleSkillInput(x, y);
                        break;
                    case 24:
                        handleAchievementInput(x, y);
                        break;
                    case 25:
                        // While help is shown, the next tap anywhere closes it and frees its image
                        // before any button is tested.
                        if (helpOpen) {
                            helpOpen = false;
                            ImageHolder.free(helpImage);
                            helpImage = null;
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            break;
                        }
                        handleMenuTabs(x, y);
                        // Cell 3 releases the screen's images and sets closing, so the next paint
                        // leaves the menu.
                        if (MapOverlay.hitTestCell(39, 3, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            closeMenu();
                            closing = true;
                            break;
                        }
                        if (MapOverlay.hitTestCell(39, 7, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            helpOpen = true;
                            break;
                        }
                        // Cells 5 and 6 turn sound on or off and save the choice to the active
                        // record store slot.
                        if (MapOverlay.hitTestCell(39, 5, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            SoundManager.enabled = true;
                            SoundManager.setEnabled(true);
                            RmsStore.saveSlot("RMS_YC_SOUND", RmsStore.activeSlot);
                            break;
                        }
                        if (MapOverlay.hitTestCell(39, 6, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            SoundManager.enabled = false;
                            SoundManager.setEnabled(false);
                            RmsStore.saveSlot("RMS_YC_SOUND", RmsStore.activeSlot);
                            break;
                        }
                        // Cell 8 returns to the main menu. It closes the menu, clears hero icons
                        // and the stage, releases the scene, resets the world and sets state 2.
                        if (MapOverlay.hitTestCell(39, 8, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            menuLocked = false;
                            menuHidden = false;
                            Game.menuOpen = false;
                            if (Game.hero != null) {
                                Hero.clearIcons();
                            }
                            if (Game.stage != null) {
                                Stage.release();
                            }
                            Game.releaseScene();
                            Game.resetWorld();
                            MainMenu.unusedFlagS = false;
                            Game.setState((byte) 2);
                        }
                        break;
                    case 26:
                        handleTaskInput(x, y);
                        break;
                    case 28:
                        handleShopInput(x, y);
                        break;
                    case 42:
                        handleTradeInput(x, y);
                        break;
                    case 43:
                        handleCompanionInput(x, y);
                        break;
                    case 95:
                        // On the world map prompt, cell 4 records the exit scene, position, HP and
                        // MP, then changes to map 10. Cells 5 and 3 reset transition effects and
                        // set state 4.
                        if (MapOverlay.hitTestCell(10, 4, x, y)) {
                            exitSaved = true;
                            exitMap = Game.sceneId;
                            exitX = Game.hero.attrs[8];
                            exitY = Game.hero.attrs[9];
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            Game.respawnMp = Game.hero.stats[4];
                            Game.respawnHp = Game.hero.stats[2];
                            Game.changeMap(10, 0, 0, 0, false);
                        }
                        if (!MapOverlay.hitTestCell(10, 5, x, y) && !MapOverlay.hitTestCell(10, 3, x, y)) {
                            break;
                        }
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        TransitionEffects.reset();
                        Game.setState((byte) 4);
                        break;
                    case 96:
                        // Cell 4 here only plays the select sound; cells 5 and 3 set state 4 as on
                        // screen 95.
                        if (MapOverlay.hitTestCell(10, 4, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        }
                        if (!MapOverlay.hitTestCell(10, 5, x, y) && !MapOverlay.hitTestCell(10, 3, x, y)) {
                            break;
                        }
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        TransitionEffects.reset();
                        Game.setState((byte) 4);
                        break;
                    case 98:
                        // On the promo screen, cell 2 buys item 9. Cell 3 sets
                        // Game.progressValues[51] to 2 and moves to state 4.
                        if (MapOverlay.hitTestCell(20, 2, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            ItemShop.purchase(0, 9);
                            break;
                        }
                        if (MapOverlay.hitTestCell(20, 3, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            Game.progressValues[51] = 2;
                            Game.setState((byte) 4);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void refresh() {}

    /**
     * Opens the menu on targetScreen. It loads menu images, releases the previous screen and
     * initialises the new one. currentScreen and nextScreen both become the target, and
     * slideFinished is set so that paint starts the slide-in on its next frame.
     */
    public static void enterScreen(int targetScreen) {
        // The level image is chosen once per menu session from hero level stats[0] in steps of 10;
        // for example, level 25 loads lev/2. closeMenu clears it so the next session picks again.
        if (levelImage == null) {
            if (Game.hero.stats[0] < 10) {
                levelImage = GameUtil.loadImage("lev/0");
            } else if (Game.hero.stats[0] < 20) {
                levelImage = GameUtil.loadImage("lev/1");
            } else if (Game.hero.stats[0] < 30) {
                levelImage = GameUtil.loadImage("lev/2");
            } else if (Game.hero.stats[0] < 40) {
                levelImage = GameUtil.loadImage("lev/3");
            } else if (Game.hero.stats[0] >= 40) {
                levelImage = GameUtil.loadImage("lev/4");
            }
        }
        seriesNameImages = new Image[5];
        for (int i = 0; i < seriesNameImages.length; i++) {
            seriesNameImages[i] = GameUtil.loadImage("xlname/" + i);
        }
        hasDoneImage = GameUtil.loadImage("hasDone");
        Game.menuTicks = 0;
        Game.menuOpen = true;
        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
        releaseScreen(previousScreen = currentScreen);
        currentScreen = targetScreen;
        initScreen(targetScreen);
        opening = true;
        slideFinished = true;
        // The promo screen skips the slide-in: with opening false, paint draws it steady from the
        // first frame.
        if (targetScreen == 98) {
            opening = false;
            closeDelay = 0;
        }
        nextScreen = targetScreen;
        // Screens not in menuScreens keep the previous menuIndex.
        for (int i = 0; i < menuScreens.length; i++) {
            if (menuScreens[i] == targetScreen) {
                menuIndex = i;
            }
        }
    }

    /**
     * Shop taps. With the confirm dialog open, accepting buys shopTab/shopSlot and declining
     * closes the dialog. On tab 0, cell 5 opens the trade screen, cell 4 switches to gifts, cells
     * 7 to 13 buy items and cell 6 closes. On tab 1, cell 29 claims the selected gift, cell 5
     * opens trade, cell 3 switches back, cells 7 to 11 pick a gift and cell 6 closes.
     */
    private static void handleShopInput(int x, int y) {
        if (confirmOpen) {
            if (MapOverlay.hitTestCell(19, 3, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                confirmOpen = false;
                ItemShop.purchase(shopTab, shopSlot);
            } else if (MapOverlay.hitTestCell(19, 4, x, y)) {
                shopConfirmPending = false;
                confirmOpen = false;
            }
        } else if (shopTab == 0) {
            if (MapOverlay.hitTestCell(28, 5, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shopReturnMode = 3;
                switchScreen(42);
            } else {
                if (!MapOverlay.hitTestCell(28, 4, x, y)) {
                    for (int i = 0; i < 7; i++) {
                        if (MapOverlay.hitTestCell(28, i + 7, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            shopSlot = i;
                            // An item already bought only shows a tip; otherwise it is bought,
                            // directly or after confirmation when Config.confirmPurchases is set.
                            if (!ItemShop.isPurchased(shopTab, shopSlot)) {
                                if (Config.confirmPurchases) {
                                    confirmOpen = true;
                                    setTip(ItemShop.itemNames[shopTab][shopSlot], ItemShop.itemDescriptions[shopTab][shopSlot]);
                                    return;
                                }
                                ItemShop.purchase(shopTab, shopSlot);
                                return;
                            }
                            Game.showTip("\u5df2\u7ecf\u8d2d\u4e70\uff01");
                            return;
                        }
                    }
                    if (MapOverlay.hitTestCell(28, 6, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        closing = true;
                        detailClosed = true;
                        detailOpen = false;
                    }
                    return;
                }
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shopTab = 1;
                selectShopTab(1);
            }
        } else if (shopTab == 1) {
            if (MapOverlay.hitTestCell(29, 29, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                if (shopSlot != -1) {
                    // A gift can be claimed once ItemShop.shopPoints reaches its threshold. For
                    // example, a threshold of 30 with 12 points shows a tip containing 18.
                    if (ItemShop.shopPoints >= ItemShop.unlockThresholds[shopSlot]) {
                        if (ItemShop.isPurchased(shopTab, shopSlot)) {
                            Game.showTip("\u5df2\u9886\u53d6\uff01");
                        } else {
                            ItemShop.purchase(shopTab, shopSlot);
                        }
                    } else {
                        Game.showTip("\u8fd8\u5dee" + (ItemShop.unlockThresholds[shopSlot] - ItemShop.shopPoints)
                                + "\u5143\u53ef\u9886\u53d6\u6b64\u793c\u5305\uff01");
                    }
                }
            } else if (MapOverlay.hitTestCell(29, 5, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shopReturnMode = 3;
                switchScreen(42);
            } else {
                if (!MapOverlay.hitTestCell(29, 3, x, y)) {
                    for (int i = 0; i < 5; i++) {
                        if (MapOverlay.hitTestCell(29, i + 7, x, y)) {
                            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                            // Reward items are rebuilt only when a different gift row is tapped.
                            // previousGift keeps the row that was selected before.
                            if (i != shopSlot) {
                                loadSlotItems(i);
                            }
                            previousGift = shopSlot;
                            shopSlot = i;
                            if (ItemShop.isPurchased(shopTab, shopSlot)) {
                                Game.showTip("\u5df2\u9886\u53d6\uff01");
                            }
                            return;
                        }
                    }
                    if (MapOverlay.hitTestCell(29, 6, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        closing = true;
                        detailClosed = true;
                        detailOpen = false;
                    }
                    return;
                }
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shopTab = 0;
                selectShopTab(0);
            }
        }
    }

    /**
     * Draws the companion screen. The selected companion's animation is shown and advanced each
     * frame only if unlocked, its row is highlighted, each locked companion gets a lock overlay,
     * and cell 10 or 9 shows whether it is marked active.
     */
    private static void drawCompanions(Graphics graphics) {
        drawLayer(graphics, 43);
        if (companionUnlocked[companionIndex]) {
            short[] rect = TileMap2.getCellRectOffset(43, 7);
            Game.animations[companionId].draw(graphics, 0, companionAnimState[0], rect[0] + 50, rect[3] + rect[1] - 15, false, null);
            Game.animations[companionId].advanceFrame((short) 0, companionAnimState);
        }
        if (companionIndex != -1) {
            TileMap2.drawCellNumber(graphics, 43, companionIndex + 11);
        }
        for (int i = 0; i < companionUnlocked.length; i++) {
            if (!companionUnlocked[i]) {
                TileMap2.drawCellNumber(graphics, 43, i + 13);
            }
        }
        if (companionUnlocked[companionIndex]) {
            if (companionActive[companionIndex]) {
                TileMap2.drawCellNumber(graphics, 43, 10);
            } else {
                TileMap2.drawCellNumber(graphics, 43, 9);
            }
        }
        // These cells show state images, so the pressed highlight skips them.
        drawGroupExcept(graphics, 43, new int[]{9, 10, 13, 14, 11, 12});
    }

    /**
     * Redraws every label cell of a layer after TileMap2.reload. While the layer's group is
     * visible, offsetX counts frames and every third frame lowers offsetY. Once offsetY reaches 0
     * the group is hidden; for example, offsetY 2 hides it on the seventh call.
     */
    public static void drawLayer(Graphics graphics, int screen) {
        TileMap2.reload();
        int count = TileMap2.cells[screen].length;
        if (TileMap2.groupInfos[screen].visible) {
            TileMap2.groupInfos[screen].offsetX++;
            if (TileMap2.groupInfos[screen].offsetY <= 0) {
                TileMap2.groupInfos[screen].offsetX = 0;
                TileMap2.groupInfos[screen].visible = false;
            }
            if (TileMap2.groupInfos[screen].offsetX % 3 == 0) {
                TileMap2.groupInfos[screen].offsetY--;
            }
        }
        for (int i = 0; i < count; i++) {
            TileMap2.drawLabelAt(graphics, screen, i);
        }
    }

    /**
     * Draws ItemShop.shopPoints centered in the given cell, next to the money display.
     */
    private static void drawPaidTotal(Graphics graphics, int screen, int cell) {
        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(ItemShop.shopPoints)).toString(), screen, cell, 1);
    }

    /**
     * Releases the current screen's resources and drops the level, series-name and done images
     * that enterScreen loads, so the next menu session reloads them.
     */
    public static void closeMenu() {
        releaseScreen(currentScreen);
        levelImage = null;
        seriesNameImages = null;
        hasDoneImage = null;
    }

    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /**
     * Companion taps. With the confirm dialog open, accepting buys item 10 + companionIndex.
     * Otherwise cell 6 closes, cells 13 and 14 select a companion and cell 9 toggles summoning.
     */
    private static void handleCompanionInput(int x, int y) {
        if (confirmOpen) {
            if (MapOverlay.hitTestCell(19, 3, x, y)) {
                confirmOpen = false;
                ItemShop.purchase(0, companionIndex + 10);
            } else if (MapOverlay.hitTestCell(19, 4, x, y)) {
                confirmOpen = false;
            }
        } else if (MapOverlay.hitTestCell(43, 6, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            closing = true;
            detailClosed = true;
            detailOpen = false;
        } else {
            if (!MapOverlay.hitTestCell(43, 9, x, y)) {
                // Selecting a locked companion shows a tip. Selecting a new one loads its
                // animation sheet and releases the previous sheet, unless the partner on the field
                // still uses it (attrs[6]). companionAnimState is then restarted.
                for (int i = 0; i < 2; i++) {
                    if (MapOverlay.hitTestCell(43, i + 13, x, y)) {
                        if (!companionUnlocked[i]) {
                            Game.showTip("\u540c\u4f34\u5c1a\u672a\u5f00\u542f\uff01");
                            return;
                        }
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        companionIndex = i;
                        if (lastCompanionIndex != companionIndex) {
                            previousCompanionId = companionId;
                            companionId = Monster2.sheetIds[i];
                            // RenderConfig.altMode picks the loadResources overload that takes no
                            // animation file name.
                            if (RenderConfig.altMode) {
                                Game.loadResources(new int[]{companionId}, Game.animations, Game.sprites);
                            } else {
                                Game.loadResources(Strings.animationFile, new int[]{companionId}, Game.animations, Game.sprites);
                            }
                            if (previousCompanionId != companionId) {
                                if (Game.hero.partner != null) {
                                    if (previousCompanionId != Game.hero.partner.attrs[6]) {
                                        Game.releaseResources(new int[]{previousCompanionId}, Game.animations, Game.sprites);
                                    }
                                } else {
                                    Game.releaseResources(new int[]{previousCompanionId}, Game.animations, Game.sprites);
                                }
                            }
                            lastCompanionIndex = companionIndex;
                            companionAnimState = new short[2];
                        }
                        return;
                    }
                }
                return;
            }
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            // Cell 9 checks the lock first. In a trial, a companion not yet bought is offered as
            // item 10 + companionIndex.
            if (!companionUnlocked[companionIndex]) {
                Game.showTip("\u540c\u4f34\u5c1a\u672a\u5f00\u542f\uff01");
            } else if (Game.isTrial() && !ItemShop.isCompanionBought(companionIndex)) {
                if (Config.confirmPurchases) {
                    confirmOpen = true;
                    setTip(ItemShop.itemNames[0][companionIndex + 10], ItemShop.itemDescriptions[0][companionIndex + 10]);
                } else {
                    ItemShop.purchase(0, companionIndex + 10);
                }
            } else if (companionActive[companionIndex]) {
                // When the companion is marked active but no partner is on the field, the mark is
                // cleared along with both flags. Otherwise the partner's mode is recorded, the
                // companion is flagged for dismissal and every active mark is dropped.
                if (companionActive[companionIndex] && Game.hero.partner == null) {
                    companionActive[companionIndex] = false;
                    companionSummoned = false;
                    companionDismissed = false;
                    Game.hero.setPendingExit(false);
                } else if (companionActive[companionIndex]) {
                    companionDismissed = true;
                    companionSummoned = false;
                    currentCompanionMode = Game.hero.partner.getMode();
                    companionActive = new boolean[5];
                    currentCompanionMode = Game.hero.partner.getMode();
                } else if (Game.hero.partner == null) {
                    Game.showTip("\u5f53\u524d\u6ca1\u6709\u540c\u4f34");
                } else {
                    if (Game.hero.partner != null) {
                        companionDismissed = true;
                        currentCompanionMode = Game.hero.partner.getMode();
                        Game.hero.setPendingExit(false);
                    } else {
                        Game.hero.setPendingExit(true);
                    }
                    companionSummoned = true;
                    if (currentCompanionMode == companionIndex) {
                        companionSummoned = false;
                        companionDismissed = false;
                        Game.hero.setPendingExit(false);
                    }
                    (companionActive = new boolean[5])[companionIndex] = true;
                    activeCompanionIndex = companionIndex;
                }
            } else if (companionActive[companionIndex]) {
                companionDismissed = true;
                companionSummoned = false;
                currentCompanionMode = Game.hero.partner.getMode();
                companionActive = new boolean[5];
                currentCompanionMode = Game.hero.partner.getMode();
            } else {
                // To summon, an existing partner is flagged for dismissal and its mode recorded;
                // setPendingExit is passed true only when no partner exists. If the recorded mode
                // equals the chosen companion, summon and dismissal cancel out.
                if (Game.hero.partner != null) {
                    companionDismissed = true;
                    currentCompanionMode = Game.hero.partner.getMode();
                    Game.hero.setPendingExit(false);
                } else {
                    Game.hero.setPendingExit(true);
                }
                companionSummoned = true;
                if (currentCompanionMode == companionIndex) {
                    companionSummoned = false;
                    companionDismissed = false;
                    Game.hero.setPendingExit(false);
                }
                (companionActive = new boolean[5])[companionIndex] = true;
                activeCompanionIndex = companionIndex;
            }
        }
    }

    /**
     * Draws the shop tab. Tab 0 shows money, ItemShop.shopPoints and badges for bought upgrades.
     * Tab 1 shows the selected gift's description and reward items with counts, and a claimed mark
     * on each gift already taken.
     */
    private static void drawShop(Graphics graphics) {
        if (shopTab == 0) {
            drawLayer(graphics, 28);
            if (shopSlot != -1) {
                TileMap2.drawCellNumber(graphics, 28, shopSlot + 7);
            }
            TileMap2.drawCellNumber(graphics, 28, 3);
            drawMoney(graphics, 28, 19);
            drawPaidTotal(graphics, 28, 21);
            drawGroupExcept(graphics, 28, new int[]{16, 17, 22});
            if (ItemShop.isSoldierRecruited()) {
                TileMap2.drawCellNumber(graphics, 28, 16);
            }
            if (ItemShop.isDoubleAttackBought()) {
                TileMap2.drawCellNumber(graphics, 28, 17);
            }
            if (ItemShop.isPotentialUnlocked()) {
                TileMap2.drawCellNumber(graphics, 28, 22);
            }
        }
        if (shopTab == 1) {
            drawLayer(graphics, 29);
            TileMap2.drawCellNumber(graphics, 29, 4);
            if (shopSlot != -1) {
                TileMap2.drawCellNumber(graphics, 29, shopSlot + 7);
                TileMap2.drawText(graphics, ItemShop.itemDescriptions[shopTab][shopSlot], 29, 16, 20, -1, 255);
                if (slotItems != null) {
                    for (int i = 0; i < slotItems.length; i++) {
                        TileMap2.getCellRectOffset(29, i + 17);
                        // Reward entries line up with cells 17 onward for icons and 23 onward for
                        // names. The count comes from column 2 of the same ItemShop.rewardTable
                        // row used by loadSlotItems.
                        MapOverlay.drawCellEffect(graphics, 29, i + 17, slotItems[i].getIconId());
                        TileMap2.drawText(graphics,
                                new StringBuilder(String.valueOf(slotItems[i].getName())).append("X").append(ItemShop.rewardTable[shopSlot][i][2])
                                .toString(), 29, i + 23, 20, -1, 255);
                    }
                }
            }
            drawMoney(graphics, 29, 13);
            drawPaidTotal(graphics, 29, 15);
            drawGroupExcept(graphics, 29, new int[]{16, 30, 31, 32, 33, 34});
            for (int i = 0; i < 5; i++) {
                if (ItemShop.isPurchased(shopTab, i)) {
                    TileMap2.drawCellNumber(graphics, 29, i + 30);
                }
            }
            return;
        }
    }

    public static void peekScreen() {
        int screen = currentScreen;
    }

    /**
     * Stores the index and records the hero's current position in Game.markX and Game.markY.
     */
    public static void setSelectedIndex(int index) {
        selectedIndex = index;
        Game.markX = Game.hero.attrs[8];
        Game.markY = Game.hero.attrs[9];
    }

    /**
     * Trade taps. While confirmOpen is set, accepting buys item 1, which is offered when money
     * runs short. Otherwise, unless the tap ends a drag, it selects a cell, switches tab or mode,
     * goes back, or performs the buy or sell.
     */
    private static void handleTradeInput(int x, int y) {
        if (confirmOpen) {
            if (MapOverlay.hitTestCell(19, 3, x, y)) {
                confirmOpen = false;
                ItemShop.purchase(0, 1);
            } else if (MapOverlay.hitTestCell(19, 4, x, y)) {
                confirmOpen = false;
            }
        } else {
            if (!scrollDragging) {
                // Grid cells 11 to 19 give tradeSelected = i + page * 9, and the list index adds
                // scrollRow * tradeColumns. For example, page 0, scrollRow 2 and cell 4 give index
                // 10.
                for (int i = 0; i < 9; i++) {
                    if (MapOverlay.hitTestCell(42, i + 11, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        tradeSelected = i;
                        if ((tradeSelected = i + page * 9) + scrollRow * tradeColumns < tradeLists[tradeTab].length) {
                            tradeCount = 1;
                            // Buy mode creates a new Equipment from the list id, with first
                            // argument 1 on the equipment tab and 0 for tools. Sell mode fetches
                            // the hero's own instance by key.
                            tradeItem = tradeMode == 0 ? Equipment.create(tradeTab != 0 ? (short) 0 : (short) 1, tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns])
                                    : tradeTab != 0 ? (Equipment) Game.heroes[0].bag.get("" + (int) tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns])
                                    : (Equipment) Game.heroes[0].inventory.get("" + (int) tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns]);
                            compareSlot = -1;
                            compareItem = null;
                            // For equipment, kinds 0, 1, 2 and 4 map to worn slots 22, 23, 24 and
                            // 26 for the comparison panel; other kinds get none.
                            if (tradeItem.getType() == 1) {
                                switch (tradeItem.getKind()) {
                                    case 0:
                                        compareSlot = 22;
                                        compareItem = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(22));
                                        return;
                                    case 1:
                                        compareSlot = 23;
                                        compareItem = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(23));
                                        return;
                                    case 2:
                                        compareSlot = 24;
                                        compareItem = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(24));
                                        return;
                                    case 4:
                                        compareSlot = 26;
                                        compareItem = (Equipment) Game.heroes[0].inventory.get("" + Game.heroes[0].getEquip(26));
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        tradeItem = null;
                        tradeSelected = -1;
                        return;
                    }
                }
                for (int i = 0; i < 2; i++) {
                    if (MapOverlay.hitTestCell(42, i + 9, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        tradeSelected = -1;
                        tradeTab = i;
                        scrollY = 0;
                        return;
                    }
                }
                // Cells 7 and 8 pick buy or sell mode, and the lists are rebuilt only when the
                // mode actually changes.
                if (MapOverlay.hitTestCell(42, 7, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    if (tradeMode != 0) {
                        tradeMode = 0;
                        buildTradeLists();
                    }
                    return;
                }
                if (MapOverlay.hitTestCell(42, 8, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    if (tradeMode != 1) {
                        tradeMode = 1;
                        buildTradeLists();
                    }
                    return;
                }
                // When shopReturnMode is 3 the back button returns to the shop with shopEntry 2,
                // keeping its tab; otherwise the menu closes.
                if (MapOverlay.hitTestCell(42, 36, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    if (shopReturnMode != 4 && shopReturnMode == 3) {
                        shopEntry = 2;
                        switchScreen(28);
                    } else {
                        closing = true;
                        detailClosed = true;
                        detailOpen = false;
                    }
                }
                // Cells 30, 31, 34 and 35 are all the action button.
                if (!MapOverlay.hitTestCell(42, 30, x, y) && !MapOverlay.hitTestCell(42, 31, x, y)
                        && !MapOverlay.hitTestCell(42, 35, x, y) && !MapOverlay.hitTestCell(42, 34, x, y)) {
                    return;
                }
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                if (tradeMode == 0 && tradeItem != null) {
                    // Buying needs tradeCount * price money; for example, price 120 and quantity 3
                    // need 360. Tools are added to the bag as new kind-0 instances. Equipment is
                    // added, and tradeItem is then recreated so that the next pass and the detail
                    // panel use a new instance.
                    short price = tradeItem.getPrice();
                    if (Game.money >= tradeCount * price) {
                        for (int i = 0; i < tradeCount; i++) {
                            if (tradeTab != 0) {
                                Equipment item = Equipment.create((short) 0, tradeItem.data[1]);
                                Game.heroes[0].addToBag(item, false, null);
                            } else {
                                Game.heroes[0].addItem(tradeItem, false, null);
                                tradeItem = tradeMode == 0 ? Equipment.create(tradeTab != 0 ? (short) 0 : (short) 1, tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns])
                                        : tradeTab != 0 ? (Equipment) Game.heroes[0].bag.get("" + (int) tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns])
                                        : (Equipment) Game.heroes[0].inventory.get("" + (int) tradeLists[tradeTab][tradeSelected + scrollRow * tradeColumns]);
                            }
                        }
                        // Charges by passing the negated total to onHit. The sell path passes a
                        // positive amount, so the sign sets the direction.
                        Game.heroes[0].onHit(-price * tradeCount);
                        Game.showTip(statusMessage = new StringBuilder(String.valueOf(tradeLabels[tradeMode])).append("\u6210\u529f!").toString());
                        tradeDone = 1;
                        return;
                    }
                    // Short of money, shop item 1 is offered when the shop is enabled; otherwise a
                    // tip is shown.
                    if (ItemShop.isShopEnabled()) {
                        if (Config.confirmPurchases) {
                            confirmOpen = true;
                            setTip(ItemShop.itemNames[0][1], ItemShop.itemDescriptions[0][1]);
                            return;
                        }
                        ItemShop.purchase(0, 1);
                        return;
                    }
                    statusMessage = "\u91d1\u94b1\u4e0d\u8db3!";
                    Game.showTip("\u91d1\u94b1\u4e0d\u8db3!");
                    return;
                }
                if (tradeMode == 1 && tradeItem != null) {
                    // Bound or quest items, and items priced 0, cannot be sold. The stack count
                    // data[2] must cover tradeCount. A sale pays price / 10 per unit, so price 250
                    // pays 25 each. If the stack empties, the selection clears and the lists are
                    // rebuilt.
                    if (!tradeItem.isBound() && !tradeItem.isQuest()) {
                        if (tradeItem.getPrice() == 0) {
                            statusMessage = "\u5f53\u524d\u7269\u54c1\u4e0d\u53ef\u5356\u51fa\uff01";
                            Game.showTip("\u5f53\u524d\u7269\u54c1\u4e0d\u53ef\u5356\u51fa\uff01");
                            return;
                        }
                        if (tradeItem.data[2] >= tradeCount) {
                            if (tradeTab != 0) {
                                Game.hero.removeFromBagItem(tradeItem, tradeCount);
                            } else if (!Game.heroes[0].consumeItemStack(tradeItem, tradeCount) && tradeItem.data[6] == 1) {
                                statusMessage = "\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907!";
                                Game.showTip("\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907!");
                                tradeDone = 1;
                                return;
                            }
                            Game.heroes[0].onHit(tradeItem.getPrice() / 10 * tradeCount);
                            Game.showTip(statusMessage = new StringBuilder(String.valueOf(tradeLabels[tradeMode])).append("\u6210\u529f!").toString());
                            tradeCount = 1;
                            if (tradeItem != null) {
                                if (tradeItem.data[2] == 0) {
                                    tradeItem = null;
                                    buildTradeLists();
                                }
                                return;
                            }
                            buildTradeLists();
                            return;
                        }
                        statusMessage = "\u5bf9\u4e0d\u8d77,\u6570\u91cf\u4e0d\u8db3!";
                        tradeDone = 1;
                        tradeItem = null;
                        Game.showTip(statusMessage);
                        return;
                    }
                    statusMessage = "\u5f53\u524d\u7269\u54c1\u4e0d\u53ef\u5356\u51fa\uff01";
                    Game.showTip("\u5f53\u524d\u7269\u54c1\u4e0d\u53ef\u5356\u51fa\uff01");
                }
                return;
            }
            scrollDragging = false;
        }
    }

    private static void drawWorldMapPrompt(Graphics graphics) {
        TileMap2.drawText(graphics, "\u662f\u5426\u8fdb\u5165\u5927\u5730\u56fe\uff1f", 10, 6, 20, 62203, -1);
    }

    /**
     * Prepares a screen's state before it slides in. Every screen first resets the dialog layer 19
     * slide; each case then sets its layers' slide start and resets its selection and paging.
     */
    private static void initScreen(int screen) {
        TextRenderer.slideSprite(19, 3);
        switch (screen) {
            case 3:
                resultTicks = 0;
                // levelTier starts at -1, but the three tests below cover every playTicks value
                // and leave it at 1 to 3. For example, 4000 gives 1, 2000 gives 2 and 1500 gives
                // 3, since the last test overrides the second.
                levelTier = -1;
                rewardGranted = false;
                resultReady = false;
                SoundManager.effects.play(SoundIds.EFFECT_TONGJI);
                TextRenderer.slideSprite(4, 0);
                TextRenderer.slideSprite(5, 1);
                // faster clears earn a better rating
                if (playTicks > 3600L) {
                    levelTier = 1;
                }
                if (playTicks <= 3600L) {
                    levelTier = 2;
                }
                if (playTicks <= 1800L) {
                    levelTier = 3;
                }
                break;
            case 8:
                TextRenderer.slideSprite(8, 3);
                break;
            case 10:
                TextRenderer.slideSprite(10, 3);
                break;
            case 21:
                // Entering the attribute screen refunds points added but not committed on an
                // earlier visit.
                resetAttributes();
                break;
            case 22:
                TextRenderer.slideSprite(30, 3);
                TextRenderer.slideSprite(33, 1);
                TextRenderer.slideSprite(34, 0);
                // The bag opens on the inventory tab, unscrolled and with nothing selected, and
                // its lists are rebuilt from the hero's current items.
                bagTab = 0;
                bagHighlightSlot = -1;
                bagSlot = -1;
                scrollY = 0;
                selectedEquipment = null;
                buildBagLists();
                itemButtonImage = GameUtil.loadImage("buttonitem");
                break;
            case 23:
                TextRenderer.slideSprite(30, 3);
                TextRenderer.slideSprite(35, 1);
                TextRenderer.slideSprite(36, 0);
                TextRenderer.slideSprite(15, 0);
                // The skill screen opens on page 0 and shortcut page 0 with no skill chosen.
                skillAnchor = 36;
                skillPage = 0;
                shortcutPage = 0;
                selectedSkill = -1;
                skillCursor = -1;
                break;
            case 24:
                TextRenderer.slideSprite(30, 3);
                TextRenderer.slideSprite(37, 1);
                TextRenderer.slideSprite(38, 0);
                achievementPage = 0;
                achievementSelected = -1;
                break;
            case 25:
                TextRenderer.slideSprite(30, 3);
                TextRenderer.slideSprite(39, 3);
                break;
            case 26:
                buildTaskList();
                break;
            case 28: {
                TextRenderer.slideSprite(28, 3);
                TextRenderer.slideSprite(29, 3);
                shopConfirmPending = false;
                shopSlot = -1;
                // shopEntry 1 forces the purchase tab and 3 the gift tab; selectShopTab then
                // chooses the starting gift row.
                if (shopEntry == 1) {
                    shopTab = 0;
                }
                if (shopEntry == 3) {
                    shopTab = 1;
                    if (ItemShop.hasUnlockableLevel) {
                        shopSlot = ItemShop.unlockLevelIndex;
                    }
                }
                selectShopTab(shopTab);
                break;
            }
            case 42:
                TextRenderer.slideSprite(42, 3);
                // The trade screen always opens in buy mode on the equipment tab.
                tradeMode = 0;
                tradeTab = 0;
                buildTradeLists();
                break;
            case 43:
                TextRenderer.slideSprite(43, 3);
                // With a partner on the field, its sheet and mode are preselected and marked
                // active. Otherwise the first companion is shown, its sheet is loaded if absent,
                // and currentCompanionMode -1 means none.
                companionActive = new boolean[5];
                if (Game.hero.partner != null) {
                    companionId = Game.hero.partner.attrs[6];
                    companionIndex = Game.hero.partner.getMode();
                    companionActive[companionIndex] = true;
                } else {
                    companionId = Monster2.sheetIds[0];
                    if (Game.animations[companionId] == null) {
                        if (RenderConfig.altMode) {
                            Game.loadResources(new int[]{companionId}, Game.animations, Game.sprites);
                        } else {
                            Game.loadResources(Strings.animationFile, new int[]{companionId}, Game.animations, Game.sprites);
                        }
                    }
                    companionIndex = 0;
                    currentCompanionMode = -1;
                }
                // -1 makes the first selection tap load its companion sheet.
                lastCompanionIndex = -1;
                break;
            case 95:
                TextRenderer.slideSprite(10, 3);
                break;
            case 96:
                TextRenderer.slideSprite(10, 3);
                break;
            case 98:
                // The promo starts with frame 0 hidden under an opaque overlay and fading out, and
                // it loads the background and three frames.
                fadingOut = true;
                buyGameFrame = 0;
                fadeHold = 0;
                buyGameAlpha = 255;
                buyGameImage = ImageHolder.create("buygame/buygame");
                buyGameFrames = new ImageHolder[3];
                for (int i = 0; i < buyGameFrames.length; i++) {
                    buyGameFrames[i] = ImageHolder.create("buygame/" + i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Task taps. Cell 6 on the detail layer closes the menu. Rows 12 to 18 select a task on the
     * current page, and cells 10 and 11 page back and forward, clearing the selection when the
     * page changes.
     */
    private static void handleTaskInput(int x, int y) {
        if (!MapOverlay.hitTestCell(41, 6, x, y)) {
            for (int i = 0; i < 7; i++) {
                if (MapOverlay.hitTestCell(40, i + 12, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    taskSelected = i;
                }
            }
            if (MapOverlay.hitTestCell(40, 10, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                if (taskPage > 0) {
                    taskPage--;
                    taskSelected = -1;
                }
                return;
            }
            if (MapOverlay.hitTestCell(40, 11, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                if (taskPage < taskPageCount - 1) {
                    taskPage++;
                    taskSelected = -1;
                    return;
                }
            }
            return;
        }
        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
        closing = true;
        detailClosed = true;
        detailOpen = false;
    }

    /**
     * Draws the description and briefing of the selected row on the current page only. Tasks with
     * id 100 also get the done image in cell 5.
     */
    private static void drawTaskDetail(Graphics graphics) {
        for (int i = 0; i < 7; i++) {
            if (taskPage * 7 + i < taskList.size()) {
                Task task = (Task) taskList.elementAt(taskPage * 7 + i);
                if (taskSelected == i) {
                    // Resets the clip to the full 800 by 480 screen so an earlier clipped draw
                    // cannot cut the text.
                    graphics.setClip(0, 0, 800, 480);
                    TileMap2.drawText(graphics, task.getDescriptionLine(), 41, 3, 20, -1, 255);
                    TileMap2.drawText(graphics, task.getBriefing(), 41, 4, 20, -1, 255);
                    if (task.taskId == 100) {
                        short[] rect = TileMap2.getCellRectOffset(41, 5);
                        graphics.drawImage(hasDoneImage, rect[0], rect[1], 0);
                    }
                }
            }
        }
    }

    public static boolean isCompanionDismissed() {
        return companionDismissed;
    }

    /**
     * Clears the selection. The gift tab first refreshes ItemShop's unlock state, then selects and
     * loads the gift at ItemShop.unlockLevelIndex.
     */
    private static void selectShopTab(int tab) {
        shopSlot = -1;
        if (tab == 1) {
            ItemShop.updateUnlockState();
            loadSlotItems(shopSlot = ItemShop.unlockLevelIndex);
        }
    }

    /**
     * Achievement taps after the tab check. Cells 10 and 11 page back and forward within
     * achievementPageCount, clearing the selection, and rows 3 to 9 select an entry.
     */
    private static void handleAchievementInput(int x, int y) {
        handleMenuTabs(x, y);
        if (MapOverlay.hitTestCell(37, 10, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            if (achievementPage > 0) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                achievementPage--;
                achievementSelected = -1;
            }
        } else if (MapOverlay.hitTestCell(37, 11, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            if (achievementPage < achievementPageCount - 1) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                achievementPage++;
                achievementSelected = -1;
            }
        } else {
            for (int i = 0; i < 7; i++) {
                if (MapOverlay.hitTestCell(37, i + 3, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    achievementSelected = i;
                }
            }
        }
    }

    /**
     * Highlights the selected row, shows the page as current/total and writes up to seven task
     * titles in cells 12 to 18. Tasks with id 100 use a different colour.
     */
    private static void drawTaskList(Graphics graphics) {
        if (taskSelected != -1) {
            TileMap2.drawCellNumber(graphics, 40, taskSelected + 3);
        }
        if (taskFlash != 0) {
            taskFlash = 0;
        }
        if (taskPageCount > 0) {
            TileMap2.drawText(graphics, new StringBuilder(String.valueOf(taskPage + 1)).append("/").append(taskPageCount).toString(), 40, 19, 17, -1,
                    255);
        }
        for (int i = 0; i < 7; i++) {
            if (taskPage * 7 + i < taskList.size()) {
                Task task = (Task) taskList.elementAt(taskPage * 7 + i);
                if (task.taskId == 100) {
                    TileMap2.drawText(graphics, task.title, 40, i + 12, 17, -1, 16711680);
                } else {
                    TileMap2.drawText(graphics, task.title, 40, i + 12, 17, -1, 255);
                }
            }
        }
    }

    public static boolean isCompanionSummoned() {
        return companionSummoned;
    }

    /**
     * Sums Hero.statBonus; returns 0 when the array is null. handleInput allows a reset only when
     * the sum is above 0.
     */
    public static int getTotalPoints() {
        if (Hero.statBonus != null) {
            int total = 0;
            for (int i = 0; i < Hero.statBonus.length; i++) {
                total += Hero.statBonus[i];
            }
            return total;
        }
        return 0;
    }

    /**
     * Frees images owned by a screen: the help image for settings, and the promo background and
     * frames for screen 98.
     */
    private static void releaseScreen(int screen) {
        switch (screen) {
            case 25:
                helpImage = null;
                break;
            case 98:
                buyGameImage = null;
                ImageHolder.freeAll(buyGameFrames);
                buyGameFrames = null;
                break;
            default:
                break;
        }
    }

    /**
     * Skill taps. With the confirm dialog open, unlockSkillConfirm decides whether accepting buys
     * item 6 or item 12. With the shortcut panel closed, taps select a skill, level it up or open
     * the panel. With it open, they close it, flip the shortcut page or assign a slot.
     */
    private static void handleSkillInput(int x, int y) {
        if (confirmOpen) {
            if (unlockSkillConfirm) {
                if (MapOverlay.hitTestCell(19, 3, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    confirmOpen = false;
                    unlockSkillConfirm = false;
                    ItemShop.purchase(0, 6);
                } else if (MapOverlay.hitTestCell(19, 4, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    confirmOpen = false;
                    unlockSkillConfirm = false;
                }
            } else if (MapOverlay.hitTestCell(19, 3, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                confirmOpen = false;
                ItemShop.purchase(0, 12);
            } else if (MapOverlay.hitTestCell(19, 4, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                confirmOpen = false;
            }
        } else {
            if (!skillPanelOpen) {
                handleMenuTabs(x, y);
                // Cell 11 opens the shortcut panel only for a learned skill that is not special;
                // every other case shows a tip and leaves the panel closed.
                if (MapOverlay.hitTestCell(36, 11, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    if (skillCursor != -1) {
                        if (Game.hero.skills[skillCursor + skillPage * 5].isLearned()) {
                            if (!Game.hero.skills[skillCursor + skillPage * 5].isSpecial()) {
                                skillPanelOpen = true;
                                shortcutKeepPage = true;
                                shortcutAnimating = true;
                                shortcutOpening = true;
                                shortcutClosing = true;
                                return;
                            }
                            skillPanelOpen = false;
                            Game.showTip("\u88ab\u52a8\u6280\u80fd\u65e0\u6cd5\u88c5\u5907\uff01");
                            return;
                        }
                        Game.showTip("\u6280\u80fd\u5c1a\u672a\u5b66\u4e60\uff01");
                        return;
                    }
                    Game.showTip("\u6280\u80fd\u5c1a\u672a\u9009\u62e9\uff01");
                }
                // Cell 10 tries to level the selected skill. If the skill is available,
                // tryLevelUp's state 1 offers item 12 (or shows the message when the shop is off),
                // and other states show their message. An unavailable skill offers item 6.
                if (MapOverlay.hitTestCell(36, 10, x, y)) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    if (skillCursor != -1) {
                        if (Game.hero.skills[skillCursor + skillPage * skillsPerPage].isAvailable()) {
                            int state = Game.hero.skills[skillCursor + skillPage * skillsPerPage].tryLevelUp();
                            if (state == 1) {
                                if (!ItemShop.isShopEnabled()) {
                                    Game.showTip(Texts.skillMessages[state]);
                                } else if (Config.confirmPurchases) {
                                    confirmOpen = true;
                                    setTip(ItemShop.itemNames[0][12], ItemShop.itemDescriptions[0][12]);
                                } else {
                                    ItemShop.purchase(0, 12);
                                }
                            } else {
                                Game.showTip(Texts.skillMessages[state]);
                            }
                        } else if (ItemShop.isShopEnabled()) {
                            if (Config.confirmPurchases) {
                                confirmOpen = true;
                                unlockSkillConfirm = true;
                                setTip(ItemShop.itemNames[0][6], ItemShop.itemDescriptions[0][6]);
                            } else {
                                ItemShop.purchase(0, 6);
                            }
                        } else {
                            Game.showTip("\u6280\u80fd\u5c1a\u672a\u5f00\u542f\uff01");
                        }
                    } else {
                        Game.showTip("\u6280\u80fd\u5c1a\u672a\u9009\u62e9\uff01");
                    }
                }
                for (int i = 0; i < skillsPerPage; i++) {
                    if (MapOverlay.hitTestCell(35, i + 11, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        // Choosing a new skill restarts the hero preview animation and loads that
                        // cell's name image.
                        if (skillCursor != i) {
                            skillCursor = (byte) i;
                            heroAnimState = new short[2];
                            skillNameImage = null;
                            skillNameImage = GameUtil.loadImage("skillname/" + (int) skillCursor);
                        }
                        return;
                    }
                }
                return;
            }
            // In the panel, cell 2 runs the slide out and then closes. Cell 3 runs the slide out,
            // flips shortcutPage and slides back. Cells 4 to 6 bind the skill to a slot.
            if (MapOverlay.hitTestCell(15, 2, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shortcutAnimating = true;
                shortcutOpening = true;
                shortcutCloseRequested = true;
            } else if (MapOverlay.hitTestCell(15, 3, x, y)) {
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                shortcutAnimating = true;
                shortcutOpening = true;
                shortcutKeepPage = false;
            } else {
                for (int slot = 0; slot < 3; slot++) {
                    if (MapOverlay.hitTestCell(15, slot + 4, x, y)) {
                        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                        // a skill may sit in only one shortcut slot
                        for (int row = 0; row < 2; row++) {
                            for (int col = 0; col < 3; col++) {
                                // Clears both pages' three slots wherever this skill already sits,
                                // before placing it in [shortcutPage][slot].
                                if (Game.hero.pathTable[row][col] == (short) skillCursor + skillPage * 5) {
                                    Game.hero.pathTable[row][col] = -1;
                                    Game.hero.skillTable[row][col] = -1;
                                }
                            }
                        }
                        Game.hero.pathTable[shortcutPage][slot] = (short) (skillCursor + skillPage * 5);
                        // skillTable receives column 0 of the GameConstants.rewardTable row for
                        // this skill.
                        Game.hero.skillTable[shortcutPage][slot] = (short) GameConstants.rewardTable[skillCursor + skillPage * skillsPerPage][0];
                    }
                }
            }
        }
    }

    /**
     * Shows the sound button state and, while help is open, the full-screen help image, creating
     * it on first use.
     */
    private static void drawSettings(Graphics graphics) {
        if (SoundManager.enabled) {
            TileMap2.drawCellNumber(graphics, 39, 5);
        } else {
            TileMap2.drawCellNumber(graphics, 39, 6);
        }
        if (helpOpen) {
            if (helpImage == null) {
                helpImage = ImageHolder.create("help");
            }
            ImageHolder.draw(graphics, helpImage, 0, 0, 0);
        }
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    /**
     * Moves between screens without leaving the menu. Unlike enterScreen, it keeps currentScreen
     * until the slide-in commits and neither reloads menu images nor changes Game.menuOpen. The
     * new screen is initialised at once so its slide starts from a clean state.
     */
    private static void switchScreen(int targetScreen) {
        opening = true;
        nextScreen = targetScreen;
        SoundManager.effects.play(SoundIds.EFFECT_SELECT);
        for (int i = 0; i < menuScreens.length; i++) {
            if (menuScreens[i] == targetScreen) {
                menuIndex = i;
            }
        }
        slideFinished = true;
        slideCounter = 0;
        releaseScreen(currentScreen);
        initScreen(nextScreen);
    }

    /**
     * Cell 9 closes the whole menu. Tab cells 4 to 8 switch to menuScreens[0..4], and tapping the
     * tab already shown is ignored.
     */
    private static void handleMenuTabs(int x, int y) {
        if (MapOverlay.hitTestCell(30, 9, x, y)) {
            SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            closing = true;
            detailClosed = true;
            detailOpen = false;
            Game.menuOpen = false;
        } else {
            for (int i = 0; i < 5; i++) {
                if (MapOverlay.hitTestCell(30, i + 4, x, y) && i != menuIndex) {
                    SoundManager.effects.play(SoundIds.EFFECT_SELECT);
                    menuIndex = i;
                    detailClosed = true;
                    detailOpen = false;
                    switchScreen(menuScreens[menuIndex]);
                }
            }
        }
    }

    /**
     * Animates the hero in the preview cell. With a skill chosen, the animation frame comes from
     * the skill's GameConstants.rewardTable row, with column level for uncapped skills and level -
     * 1 for capped ones; for example, level 2 gives column 2, and a skill capped at level 5 gives
     * column 4. With none chosen, frame 0 is used.
     */
    private static void drawSkillPreview(Graphics graphics) {
        short[] rect = TileMap2.getCellRectOffset(36, 7);
        if (skillCursor != -1) {
            int frame;
            if (Game.hero.skills[skillCursor + skillPage * skillsPerPage].isAtCap()) {
                frame = GameConstants.rewardTable[skillCursor + skillPage * skillsPerPage][Game.hero.skills[skillCursor + skillPage * skillsPerPage].getLevel() - 1];
            } else {
                frame = GameConstants.rewardTable[skillCursor + skillPage * skillsPerPage][Game.hero.skills[skillCursor + skillPage * skillsPerPage].getLevel()];
            }
            Game.hero.getAnimation().draw(graphics, frame, heroAnimState[0], rect[0] + 50, rect[3] + rect[1] - 15, false, Game.hero.frameIndices);
            Game.hero.getAnimation().advanceFrame((short) frame, heroAnimState);
        } else {
            Game.hero.getAnimation().draw(graphics, 0, heroAnimState[0], rect[0] + 50, rect[1] + rect[3] - 15, false, Game.hero.frameIndices);
            Game.hero.getAnimation().advanceFrame((short) 0, heroAnimState);
        }
    }

    public static int getSelectedAction() {
        return selectedAction;
    }

    /**
     * Draws Game.heroes[0].stats[11], marks each available skill on the page (index skillPage *
     * skillsPerPage + i), and shows the chosen skill's icon, name, level and texts. The shortcut
     * panel overlay is drawn last.
     */
    private static void drawSkills(Graphics graphics) {
        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Game.heroes[0].stats[11])).toString(), 35, 19, 4);
        for (int i = 0; i < skillsPerPage; i++) {
            if (Game.hero.skills[skillPage * skillsPerPage + i].isAvailable()) {
                TileMap2.drawCellNumber(graphics, 35, i + 3);
            }
        }
        if (skillCursor != -1) {
            MapOverlay.drawCellEffect(graphics, 36, 3, Game.hero.skills[skillCursor].getGroup());
            if (skillNameImage != null) {
                short[] rect = TileMap2.getCellRectOffset(36, 8);
                graphics.drawImage(skillNameImage, rect[0], rect[1], 0);
            }
            if (Game.hero.skills[skillCursor + skillPage * 5].isLearned()) {
                TileMap2.drawText(graphics, Game.hero.skills[skillCursor + skillPage * 5].describe(Game.hero.skills[skillCursor + skillPage * 5].getLevel()), 36, 4, 20, -1, 255);
            }
            NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Game.hero.skills[skillCursor + skillPage * 5].getLevel())).toString(), 36, 9, 4);
            TileMap2.drawText(graphics, Game.hero.skills[skillCursor + skillPage * 5].describeAt(Game.hero.skills[skillCursor + skillPage * 5].getLevel()), 36, 5, 20, -1, 255);
            TileMap2.drawText(graphics, Game.hero.skills[skillCursor + skillPage * 5].buildLabel(Game.hero.skills[skillCursor + skillPage * 5].getLevel()), 36, 6, 20, -1, 255);
            if (Game.hero.skills[skillCursor + skillPage * 5].isLearned()) {
                Game.hero.skills[skillCursor + skillPage * 5].isSpecial();
                // The shortcut panel dims the screen and shows the skills bound on the current
                // page with its page number.
                if (skillPanelOpen) {
                    GameUtil.fillRectColor(graphics, 0, 0, 800, 480, 1862270976);
                    if (shortcutAnimating) {
                        // Panel animation sequence: slide layer 15 out, then either close (when a
                        // close was requested) or flip the page unless shortcutKeepPage is set.
                        // Then slide the layer back and stop animating once that slide reports
                        // done.
                        if (shortcutOpening ? TextRenderer.slideEntity(15, 1, true) : false) {
                            shortcutOpening = false;
                            if (shortcutCloseRequested) {
                                shortcutCloseRequested = false;
                                shortcutAnimating = false;
                                skillPanelOpen = false;
                                return;
                            }
                            if (!shortcutKeepPage) {
                                shortcutPage = shortcutPage == 0 ? 1 : 0;
                            }
                        }
                        if (!shortcutOpening && (shortcutClosing ? TextRenderer.slideEntity(15, 0, false) : false)) {
                            shortcutAnimating = false;
                        }
                        drawLayer(graphics, 15);
                    }
                    drawLayer(graphics, 15);
                    for (int i = 0; i < 3; i++) {
                        if (Game.hero.pathTable[shortcutPage][i] != -1 && Game.heroes[0].skills[Game.heroes[0].pathTable[shortcutPage][i]].isLearned()) {
                            MapOverlay.drawCellEffect(graphics, 15, i + 7, Game.heroes[0].skills[Game.heroes[0].pathTable[shortcutPage][i]].getUpgradeCost());
                        }
                    }
                    TileMap2.drawCenteredText(graphics, "\u5feb\u6377\u680f" + (shortcutPage + 1), 15, 2);
                }
            }
        }
        drawGroup(graphics, 36);
        if (skillCursor != -1) {
            TileMap2.drawCellNumber(graphics, 35, skillCursor + 11);
        }
    }

    /**
     * Gives back points added since the last commit and recalculates hero stats. For example,
     * pointsSpent 3 with addedPoints[0] = 2 and addedPoints[3] = 1 adds 3 to Hero.skillPoints,
     * lowers statBonus[0] by 2 and statBonus[3] by 1, and zeroes the counters.
     */
    private static void resetAttributes() {
        TextRenderer.slideSprite(30, 3);
        TextRenderer.slideSprite(31, 1);
        TextRenderer.slideSprite(32, 0);
        Hero.skillPoints += pointsSpent;
        for (int i = 0; i < Hero.statBonus.length; i++) {
            Hero.statBonus[i] -= addedPoints[i];
            addedPoints[i] = 0;
        }
        addedPoints = new int[6];
        pointsSpent = 0;
        Game.hero.recalcStats((byte) 8);
        selectedAttribute = -1;
        addedPoints = new int[6];
        pointsSpent = 0;
    }

    /**
     * Highlights the chosen worn slot, draws the four worn items, animates the hero and lists the
     * six statIndexes values in rows 4 to 9.
     */
    private static void drawEquipment(Graphics graphics) {
        if (equipSlotCursor != -1 && bagSlot == -1) {
            TileMap2.drawCellNumber(graphics, 33, equipSlotCursor + 11);
        }
        MapOverlay.drawCellItem(graphics, 33, 15, Game.heroes[0].getEquip(22));
        MapOverlay.drawCellItem(graphics, 33, 16, Game.heroes[0].getEquip(23));
        MapOverlay.drawCellItem(graphics, 33, 17, Game.heroes[0].getEquip(26));
        MapOverlay.drawCellItem(graphics, 33, 18, Game.heroes[0].getEquip(24));
        short[] rect = TileMap2.getCellRectOffset(33, 10);
        Game.hero.getAnimation().draw(graphics, 0, heroAnimState[0], rect[0] + 50, rect[3] + rect[1] - 15, false, Game.hero.frameIndices);
        Game.hero.getAnimation().advanceFrame((short) 0, heroAnimState);
        for (int i = 0; i < statIndexes.length; i++) {
            NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIndexes[i]])).toString(), 33, i + 4, 1);
        }
    }

    /**
     * Rebuilds the bag lists. Tab 0 lists inventory keys with worn items first, ordered by
     * category, followed by loose items grouped by category. Tab 1 takes bag items of kind 4 and
     * tab 2 bag items of kind 0, in the bag's enumeration order.
     */
    private static void buildBagLists() {
        short[] looseKeys = new short[Game.heroes[0].inventory.size()];
        Enumeration keys = Game.heroes[0].inventory.keys();
        short[] wornKeys = new short[4];
        boolean[] categoryWorn = new boolean[5];
        short[] wornByCategory = new short[5];
        int wornCount = 0;
        int looseCount = 0;
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Equipment item = (Equipment) Game.heroes[0].inventory.get(key);
            // Items with data[6] set are worn. wornKeys has room for four, and for each category
            // the key seen last is kept for the worn ordering.
            if (item.data[6] != 0) {
                wornKeys[wornCount] = (short) Integer.parseInt(key);
                short category = DataTables.equipValues[item.getId()][3];
                categoryWorn[category] = true;
                wornByCategory[category] = (short) Integer.parseInt(key);
                wornCount++;
                continue;
            }
            looseKeys[looseCount] = (short) Integer.parseInt(key);
            looseCount++;
        }
        // worn equipment first, in category order
        short[] wornSorted = new short[wornKeys.length];
        int filled = 0;
        // Walking categories 0 to 4 puts the worn keys in category order.
        for (int i = 0; i < categoryWorn.length; i++) {
            if (categoryWorn[i]) {
                wornSorted[filled] = wornByCategory[i];
                filled++;
            }
        }
        // Array.newInstance builds a short[5][n] table: one row per category, each wide enough for
        // every inventory item.
        int[] dimensions = {5, Game.heroes[0].inventory.size()};
        short[][] byCategory = (short[][]) Array.newInstance(short.class, dimensions);
        short[] categoryCounts = new short[5];
        short[] looseSorted = new short[Game.heroes[0].inventory.size() - wornCount];
        for (int i = 0; i < looseSorted.length; i++) {
            Equipment item = (Equipment) Game.heroes[0].inventory.get(new StringBuilder(String.valueOf(looseKeys[i])).toString());
            short category = DataTables.equipValues[item.getId()][3];
            // Grouping keeps the enumeration order within each category. For example, loose items
            // a, b, c, d in categories 2, 0, 2, 1 come out as b, d, a, c.
            byCategory[category][categoryCounts[category]++] = item.getEncoded();
        }
        int offset = 0;
        for (int i = 0; i < byCategory.length; i++) {
            System.arraycopy(byCategory[i], 0, looseSorted, offset, categoryCounts[i]);
            offset += categoryCounts[i];
        }
        // Worn keys come first, so they take the first cells of tab 0.
        bagLists[0] = new short[looseCount + wornCount];
        System.arraycopy(wornSorted, 0, bagLists[0], 0, wornCount);
        System.arraycopy(looseSorted, 0, bagLists[0], wornCount, looseCount);
        Enumeration stepZeroBagKeys = Game.heroes[0].bag.keys();
        short[] stepZeroKeys = new short[Game.heroes[0].bag.size()];
        int stepZeroCount = 0;
        while (stepZeroBagKeys.hasMoreElements()) {
            String key = (String) stepZeroBagKeys.nextElement();
            if (((Equipment) Game.heroes[0].bag.get(key)).getKind() == 0) {
                stepZeroKeys[stepZeroCount] = Short.parseShort(key);
                stepZeroCount++;
            }
        }
        bagLists[2] = new short[stepZeroCount];
        System.arraycopy(stepZeroKeys, 0, bagLists[2], 0, stepZeroCount);
        Enumeration stepFourBagKeys = Game.heroes[0].bag.keys();
        short[] stepFourKeys = new short[Game.heroes[0].bag.size()];
        int stepFourCount = 0;
        while (stepFourBagKeys.hasMoreElements()) {
            String key = (String) stepFourBagKeys.nextElement();
            if (((Equipment) Game.heroes[0].bag.get(key)).getKind() == 4) {
                stepFourKeys[stepFourCount] = Short.parseShort(key);
                stepFourCount++;
            }
        }
        bagLists[1] = new short[stepFourCount];
        System.arraycopy(stepFourKeys, 0, bagLists[1], 0, stepFourCount);
    }

    /**
     * Draws the bag grid with snapped scrolling, a scrollbar, item icons and the selected item's
     * detail. Rows are 70 pixels and five columns wide, and the list index of a cell is row * 5 +
     * column.
     */
    private static void drawBag(Graphics graphics) {
        drawMoney(graphics, 34, 22);
        TileMap2.drawCellNumber(graphics, 34, bagTab + 2);
        int total = bagLists[bagTab].length;
        pageCount = total % 15 == 0 ? total / 15 : total / 15 + 1;
        short[] list = bagLists[bagTab];
        int rows = visibleRows;
        int columns = bagColumns;
        int count = list.length;
        // Pages hold columns * rows = 15 items, so 17 items give pageCount 2.
        pageCount = count % (columns * rows) == 0 ? count / (columns * rows) : count / (columns * rows) + 1;
        int contentHeight;
        // Content height is the number of rows times 70 plus half a row; 17 items make 4 rows, so
        // 4 * 70 + 35 = 315.
        if (count % columns == 0) {
            contentHeight = count / columns * 70 + 35;
        } else {
            contentHeight = (count / columns + 1) * 70 + 35;
        }
        // Rows that do not fit in the three shown; 17 items give 1.
        int hiddenRows = (count % columns == 0 ? count / columns : count / columns + 1) - rows;
        if (!scrollDragging) {
            // snap the list to the nearest row
            if (Math.abs(scrollY) % 70 > 35) {
                // A scroll stopped more than half a row past a boundary rounds by direction. For
                // example, at -110 (40 past row 1) scrolling down snaps to row 1 and scrolling up
                // to row 2. At -100 (30 past) it snaps to row 1 either way.
                if (scrollDirection == scrollDown) {
                    scrollRow = Math.abs(scrollY) / 70;
                }
                if (scrollDirection == scrollUp) {
                    scrollRow = (scrollRow = Math.abs(scrollY) / 70) + 1;
                }
            } else {
                scrollRow = Math.abs(scrollY) / 70;
            }
            scrollTarget = -scrollRow * 70;
            // With more than one page, the target is held at the bottom limit -(contentHeight -
            // 210); 17 items give -105. With one page the target is 0.
            if (pageCount > 1) {
                if (scrollY < -(contentHeight - rows * 70) && !scrollDragging) {
                    scrollTarget = -(contentHeight - rows * 70);
                }
            } else {
                scrollTarget = 0;
            }
            if (scrollY != scrollTarget) {
                // Eases toward the target by about a quarter of the gap, at least 15 pixels a
                // frame, and snaps once within 15. For example, -110 toward -140: (-30 - 3) >> 2 =
                // -9, raised to -15, gives -125, which is within 15 and snaps to -140.
                int distance = scrollTarget - scrollY;
                int step;
                if (distance > 0) {
                    distance += 3;
                    step = distance >> 2;
                } else {
                    distance -= 3;
                    step = distance >> 2;
                }
                if (Math.abs(step) < 15) {
                    if (step > 0) {
                        step = 15;
                    } else {
                        step = -15;
                    }
                }
                if (Math.abs((scrollY = step + scrollY) - scrollTarget) <= 15) {
                    scrollY = scrollTarget;
                }
            }
        }
        short[] barRect = TileMap2.getCellRectOffset(34, 28);
        int barX = barRect[0] + 6;
        short barY = barRect[1];
        short barHeight = barRect[3];
        int thumbHeight;
        // The thumb is the bar height divided by pageCount; a 200-pixel bar with 2 pages gives a
        // 100-pixel thumb.
        if (pageCount > 0) {
            thumbHeight = barHeight / pageCount;
        } else {
            thumbHeight = 0;
        }
        graphics.setClip(barX, barY, 21, barHeight + 1);
        graphics.setColor(255);
        int scrollRange = -hiddenRows * 70;
        if (scrollY <= 0) {
            int thumbOffset;
            if (scrollRange != 0) {
                // The thumb moves in proportion to how far scrollY has gone through the hidden
                // rows. For example, scrollY -70 with one hidden row and a 200-pixel bar gives an
                // offset of -70 * 100 / -70 = 100.
                thumbOffset = scrollY * (barHeight - thumbHeight) / scrollRange;
            } else {
                int scaled = scrollY * barHeight;
                contentHeight -= 70;
                thumbOffset = Math.abs(scaled / (contentHeight + scrollY));
            }
            graphics.fillRect(barX, thumbOffset + barY, 20, thumbHeight);
        } else {
            // A positive scrollY (pulled past the top) draws the thumb above the bar's top edge.
            int scaled = scrollY * barHeight;
            contentHeight -= 70;
            graphics.fillRect(barX, barY - Math.abs(scaled / contentHeight), 18, thumbHeight);
        }
        graphics.setColor(3024409);
        graphics.drawRect(barX, barY, 20, barHeight);
        Game.resetClip(graphics);
        short[] gridRect = TileMap2.getCellRectOffset(34, 27);
        // Clips drawing to the grid area plus 10 pixels, so scrolled rows do not spill over the
        // panel.
        graphics.setClip(gridRect[0], gridRect[1], gridRect[2] + 10, gridRect[3]);
        if (bagSlot != -1) {
            TileMap2.drawCellNumber(graphics, 34, bagSlot + 6);
        }
        // Tool tabs place item i at column i % 5 and row i / 5 (70 pixels), shifted by scrollY,
        // and draw its stack count. The item at bagHighlightSlot becomes selectedEquipment.
        if (bagTab != 0) {
            for (int i = 0; i < bagLists[bagTab].length; i++) {
                Equipment item = (Equipment) Game.heroes[0].bag.get("" + (int) bagLists[bagTab][i]);
                int cell = i % 15 + 6;
                short[] cellRect = TileMap2.getCellRect(34, i % 5 + 6);
                int centerX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
                short cellTop = cellRect[1];
                int centerY = cellRect[3] / 2 + cellTop - TileMap2.offsetY + i / 5 * 70;
                if (scrollRow * bagColumns + bagSlot != i) {
                    graphics.drawImage(slotImage, centerX - slotImage.getWidth() / 2, scrollY + centerY - slotImage.getHeight() / 2, 0);
                }
                MapOverlay.drawEffectAt(graphics, centerX, centerY + scrollY, item.getIconId());
                NumberRenderer.drawNumberOffset(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), 34, cell, scrollY + 42, 11);
                if (bagHighlightSlot == i) {
                    selectedEquipment = item;
                }
            }
        } else {
            // The inventory tab draws each item's sprite 5 pixels right of the cell center and
            // adds the equipped mark on worn items.
            for (int i = 0; i < bagLists[bagTab].length; i++) {
                Equipment item = (Equipment) Game.heroes[0].inventory.get("" + (int) bagLists[bagTab][i]);
                if (item.data[12] == 0) {
                    short[] data = item.data;
                }
                short[] cellRect = TileMap2.getCellRect(34, i % 5 + 6);
                int centerX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
                short cellTop = cellRect[1];
                int centerY = cellRect[3] / 2 + cellTop - TileMap2.offsetY + i / 5 * 70;
                if (scrollRow * bagColumns + bagSlot != i) {
                    graphics.drawImage(slotImage, centerX - slotImage.getWidth() / 2, scrollY + centerY - slotImage.getHeight() / 2, 0);
                }
                centerX += 5;
                MapOverlay.drawItemSprite(graphics, item, centerX, centerY + scrollY);
                if (item.data[6] == 1) {
                    short[] markRect = TileMap2.getCellRect(34, i % 5 + 6);
                    int markX = markRect[0] + markRect[2] / 2 - TileMap2.offsetX;
                    short markTop = markRect[1];
                    int markY = markRect[3] / 2 + markTop - TileMap2.offsetY + i / 5 * 70;
                    graphics.drawImage(Game.equippedMark, markX, markY + scrollY, 40);
                }
            }
        }
        Game.resetClip(graphics);
        // The selected item's detail fills cells 23 to 26, and the use button image depends on the
        // tab.
        if (selectedEquipment != null) {
            MapOverlay.drawItemAtCell(graphics, 34, 23, selectedEquipment);
            TileMap2.drawText(graphics, selectedEquipment.getLabel(), 34, 24, 20, -1, -1);
            TileMap2.drawMessage(graphics, selectedEquipment.getDetail());
            TileMap2.drawText(graphics, selectedEquipment.describe(true), 34, 26, 20, -1, -1);
            if (bagTab == 0) {
                TileMap2.drawCellNumber(graphics, 34, 21);
            }
            if (bagTab == 1) {
                TileMap2.drawCellNumber(graphics, 34, 30);
            }
        }
        // While the pointer is held on the use button, its pressed image (29 or 31) is drawn.
        if (pointerDown) {
            if (bagTab == 0 && MapOverlay.hitTestTutorialCell(34, 21, pointerX, pointerY)) {
                TileMap2.drawCellNumber(graphics, 34, 29);
            }
            if (bagTab == 1 && MapOverlay.hitTestTutorialCell(34, 30, pointerX, pointerY)) {
                TileMap2.drawCellNumber(graphics, 34, 31);
            }
        }
    }

    /**
     * Rebuilds the trade lists for tradeMode and clears scroll and selection. In buy mode the
     * shop's equipment ids are grouped by category and its kind-0 tools fill list 1. The sell
     * modes do the same with the hero's inventory and kind-0 bag items, using their encoded ids.
     */
    private static void buildTradeLists() {
        scrollY = 0;
        tradeSelected = -1;
        tradeLists = new short[2][];
        lastTradeMode = tradeMode;
        tradeSelected = -1;
        tradeItem = null;
        switch (tradeMode) {
            case 0: {
                shopPrice = (short) ((shopPrice = DataTables.shopValues[shopId][0]) * 10);
                tradeLists[0] = new short[0];
                // Grouping by DataTables.equipValues[id][3] keeps the shop's order within each
                // category.
                int[] dimensions = {5, DataTables.shopEquipment[shopId].length};
                short[][] byCategory = (short[][]) Array.newInstance(short.class, dimensions);
                short[] categoryCounts = new short[5];
                for (int i = 0; i < byCategory[0].length; i++) {
                    short itemId = DataTables.shopEquipment[shopId][i];
                    short category = DataTables.equipValues[itemId][3];
                    byCategory[category][categoryCounts[category]++] = itemId;
                }
                tradeLists[0] = new short[DataTables.shopEquipment[shopId].length];
                int offset = 0;
                for (int i = 0; i <= 4; i++) {
                    System.arraycopy(byCategory[i], 0, tradeLists[0], offset, categoryCounts[i]);
                    offset += categoryCounts[i];
                }
                // Tools are sorted into kind 0 and kind 4 rows, and list 1 receives the kind-0
                // row.
                int[] typeDimensions = {2, DataTables.shopTools[shopId].length};
                short[][] byType = (short[][]) Array.newInstance(short.class, typeDimensions);
                short[] typeCounts = new short[2];
                for (int i = 0; i < byType[0].length; i++) {
                    short itemId = DataTables.shopTools[shopId][i];
                    Equipment item = Equipment.create((short) 0, itemId);
                    if (item.getKind() == 0) {
                        byType[0][typeCounts[0]++] = itemId;
                    } else if (item.getKind() == 4) {
                        byType[1][typeCounts[1]++] = itemId;
                    }
                }
                for (int i = 0; i <= 0; i++) {
                    tradeLists[1] = new short[typeCounts[0]];
                    System.arraycopy(byType[0], 0, tradeLists[1], 0, typeCounts[0]);
                }
                fillTradePage();
                break;
            }
            case 1:
            case 2: {
                // Sell lists come from the hero's own items, so fillTradePage and the handlers
                // look them up by key rather than creating new instances.
                tradeLists[0] = new short[Game.heroes[0].inventory.size()];
                int[] dimensions = {5, Game.heroes[0].inventory.size()};
                short[][] byCategory = (short[][]) Array.newInstance(short.class, dimensions);
                short[] categoryCounts = new short[5];
                Enumeration items = Game.heroes[0].inventory.elements();
                while (items.hasMoreElements()) {
                    Equipment item = (Equipment) items.nextElement();
                    short category = DataTables.equipValues[item.getId()][3];
                    byCategory[category][categoryCounts[category]++] = item.getEncoded();
                }
                int offset = 0;
                for (int i = 0; i <= 4; i++) {
                    System.arraycopy(byCategory[i], 0, tradeLists[0], offset, categoryCounts[i]);
                    offset += categoryCounts[i];
                }
                int[] typeDimensions = {2, Game.heroes[0].bag.size()};
                short[][] byType = (short[][]) Array.newInstance(short.class, typeDimensions);
                short[] typeCounts = new short[2];
                Enumeration bagItems = Game.heroes[0].bag.elements();
                while (bagItems.hasMoreElements()) {
                    Equipment item = (Equipment) bagItems.nextElement();
                    if (item.getKind() == 0) {
                        byType[0][typeCounts[0]++] = item.getEncoded();
                    }
                    if (item.getKind() == 4) {
                        byType[1][typeCounts[1]++] = item.getEncoded();
                    }
                }
                for (int i = 0; i <= 0; i++) {
                    tradeLists[1] = new short[typeCounts[0]];
                    System.arraycopy(byType[0], 0, tradeLists[1], 0, typeCounts[0]);
                }
                fillTradePage();
                break;
            }
            case 3: {
                tradeLists[0] = new short[MainMenu.storedItems.size()];
                Enumeration items = MainMenu.storedItems.elements();
                int index = 0;
                while (items.hasMoreElements()) {
                    Equipment item = (Equipment) items.nextElement();
                    if (item.getKind() == 0) {
                        tradeLists[0][index] = item.getEncoded();
                        index++;
                    }
                }
                int[] dimensions = {5, MainMenu.storedEquipment.size()};
                short[][] byCategory = (short[][]) Array.newInstance(short.class, dimensions);
                short[] categoryCounts = new short[5];
                Enumeration stored = MainMenu.storedEquipment.elements();
                while (stored.hasMoreElements()) {
                    Equipment item = (Equipment) stored.nextElement();
                    short category = DataTables.equipValues[item.getId()][3];
                    byCategory[category][categoryCounts[category]++] = item.getEncoded();
                }
                for (int i = 0; i < 5; i++) {
                    tradeLists[i + 1] = new short[categoryCounts[i]];
                    System.arraycopy(byCategory[i], 0, tradeLists[i + 1], 0, categoryCounts[i]);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void drawAttributes(Graphics graphics) {
        drawMoney(graphics, 32, 5);
        drawGroup(graphics, 32);
        if (selectedAttribute != -1) {
            TileMap2.drawCellNumber(graphics, 32, selectedAttribute + 8);
            TileMap2.drawCenteredText(graphics, attributeHints[selectedAttribute], 32, 7);
        }
        for (int i = 0; i < Hero.statBonus.length; i++) {
            NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Hero.statBonus[i])).toString(), 32, i + 16, 1);
        }
        NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Hero.skillPoints)).toString(), 32, 6, 0);
    }

    private static void drawHeroStats(Graphics graphics) {
        short[] rect = TileMap2.getCellRectOffset(31, 2);
        Game.hero.getAnimation().draw(graphics, 0, heroAnimState[0], rect[0] + 50, rect[3] + rect[1] - 15, false, Game.hero.frameIndices);
        Game.hero.getAnimation().advanceFrame((short) 0, heroAnimState);
        for (int i = 0; i < statIndexes.length; i++) {
            if (addedPoints[i] != 0) {
                NumberRenderer.drawNumberAt(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIndexes[i]])).toString(), i + 4, 0);
            } else {
                NumberRenderer.drawNumberCentered(graphics, new StringBuilder(String.valueOf(Game.hero.stats[statIndexes[i]])).toString(), 31, i + 4, 1);
            }
        }
        NumberRenderer.drawNumberAt(graphics, new StringBuilder(String.valueOf(Game.hero.stats[0])).toString(), 11, 4);
    }

    static boolean isBusy() {
        return busySaving || busyLoading || busyPaying;
    }

    /**
     * Fills the nine shopItems of the current page. Buy mode creates new instances from the list
     * ids and sell mode fetches the hero's own items; positions past the list end stay null.
     */
    private static void fillTradePage() {
        shopItems = new Equipment[9];
        if (tradeMode == 0) {
            for (int i = 0; i < shopItems.length; i++) {
                if (page * 9 + i < tradeLists[tradeTab].length) {
                    shopItems[i] = Equipment.create(tradeTab != 0 ? (short) 0 : (short) 1, tradeLists[tradeTab][page * 9 + i]);
                }
            }
            return;
        }
        if (tradeMode == 1) {
            for (int i = 0; i < shopItems.length; i++) {
                if (page * 9 + i < tradeLists[tradeTab].length) {
                    shopItems[i] = tradeTab != 0 ? (Equipment) Game.heroes[0].bag.get("" + (int) tradeLists[tradeTab][page * 9 + i])
                            : (Equipment) Game.heroes[0].inventory.get("" + (int) tradeLists[tradeTab][page * 9 + i]);
                }
            }
        }
    }

    /**
     * Shows the shop description of item 7, the item the revive offer buys, on the revive screen.
     */
    private static void drawReviveOffer(Graphics graphics) {
        TileMap2.drawText(graphics, ItemShop.itemDescriptions[0][7], 10, 6, 20, 62203, -1);
    }

    /**
     * Slide-out for the result screen. Layers 4 and 5 slide first. Once both are done and
     * slideCounter reaches slideFrames - 3 (the third such frame), only layer 6 is drawn and slid.
     * It returns true on the frame all three report done.
     */
    private static boolean drawResultIntro(Graphics graphics) {
        boolean finished = false;
        boolean firstDone = TextRenderer.slideEntityAxes(4, true, false, true);
        boolean secondDone = TextRenderer.slideEntityAxes(5, true, false, true);
        if ((firstDone && secondDone && slideCounter++ >= slideFrames - 3 ? 1 : 0) == 0) {
            drawLayer(graphics, 4);
            drawLayer(graphics, 5);
            drawLayer(graphics, 6);
        } else {
            drawLayer(graphics, 6);
            boolean thirdDone = TextRenderer.slideEntityAxes(6, false, true, true);
            if (secondDone && firstDone && thirdDone) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Draws the trade grid with the same snapped scrolling and scrollbar as drawBag, but with
     * 74-pixel rows and three columns; the list index of a cell is row * 3 + column. For example,
     * 10 items make 4 rows, contentHeight 4 * 74 + 37 = 333 and a bottom limit of -(333 - 222) =
     * -111.
     */
    private static void drawTrade(Graphics graphics) {
        drawMoney(graphics, 42, 22);
        TileMap2.drawCellNumber(graphics, 42, tradeMode == 0 ? 7 : 8);
        if (tradeTab != -1) {
            TileMap2.drawCellNumber(graphics, 42, tradeTab + 9);
            if (tradeSelected != -1) {
                TileMap2.drawCellNumber(graphics, 42, tradeSelected % 9 + 11);
            }
            pageCount = tradeLists[tradeTab].length % 9 == 0 ? tradeLists[tradeTab].length / 9 : tradeLists[tradeTab].length / 9 + 1;
            short[] list = tradeLists[tradeTab];
            int rows = visibleRows;
            int columns = tradeColumns;
            int rowHeight = tradeRowHeight;
            int count = list.length;
            // Pages hold 9 items, so 10 items give pageCount 2.
            pageCount = count % (columns * rows) == 0 ? count / (columns * rows) : count / (columns * rows) + 1;
            int contentHeight;
            if (count % columns == 0) {
                contentHeight = count / columns * rowHeight + rowHeight / 2;
            } else {
                contentHeight = (count / columns + 1) * rowHeight + rowHeight / 2;
            }
            int hiddenRows = (count % columns == 0 ? count / columns : count / columns + 1) - rows;
            if (!scrollDragging) {
                // snap the list to the nearest row
                if (Math.abs(scrollY) % rowHeight > rowHeight / 2) {
                    // Half a row here is 37 pixels; rounding past it follows scrollDirection as in
                    // drawBag.
                    if (scrollDirection == scrollDown) {
                        scrollRow = Math.abs(scrollY) / rowHeight;
                    }
                    if (scrollDirection == scrollUp) {
                        scrollRow = (scrollRow = Math.abs(scrollY) / rowHeight) + 1;
                    }
                } else {
                    scrollRow = Math.abs(scrollY) / rowHeight;
                }
                scrollTarget = -scrollRow * rowHeight;
                if (pageCount > 1) {
                    if (scrollY < -(contentHeight - rows * rowHeight) && !scrollDragging) {
                        scrollTarget = -(contentHeight - rows * rowHeight);
                    }
                } else {
                    scrollTarget = 0;
                }
                if (scrollY != scrollTarget) {
                    int distance = scrollTarget - scrollY;
                    int step;
                    if (distance > 0) {
                        distance += 3;
                        step = distance >> 2;
                    } else {
                        distance -= 3;
                        step = distance >> 2;
                    }
                    if (Math.abs(step) < 15) {
                        if (step > 0) {
                            step = 15;
                        } else {
                            step = -15;
                        }
                    }
                    if (Math.abs((scrollY = step + scrollY) - scrollTarget) <= 15) {
                        scrollY = scrollTarget;
                    }
                }
            }
            short[] barRect = TileMap2.getCellRectOffset(42, 33);
            int barX = barRect[0] + 3;
            short barY = barRect[1];
            short barHeight = barRect[3];
            int thumbHeight;
            if (pageCount > 0) {
                thumbHeight = barHeight / pageCount;
            } else {
                thumbHeight = 0;
            }
            graphics.setClip(barX, barY, 21, barHeight + 1);
            graphics.setColor(255);
            int scrollRange = -hiddenRows * rowHeight;
            if (scrollY <= 0) {
                graphics.fillRect(barX, (scrollRange != 0 ? scrollY * (barHeight - thumbHeight) / scrollRange : Math.abs(scrollY * barHeight / (contentHeight - rowHeight + scrollY))) + barY, 20,
                        thumbHeight);
            } else {
                graphics.fillRect(barX, barY - Math.abs(scrollY * barHeight / (contentHeight - rowHeight)), 18, thumbHeight);
            }
            graphics.setColor(3024409);
            graphics.drawRect(barX, barY, 20, barHeight);
            Game.resetClip(graphics);
            short[] gridRect = TileMap2.getCellRectOffset(42, 32);
            graphics.setClip(gridRect[0], gridRect[1], gridRect[2] + 10, gridRect[3]);
            // Buy mode draws each id's icon from DataTables.toolValues or equipValues column 0.
            // Sell mode draws the hero item's sprite, with the equipped mark on worn items and the
            // stack count on the tools tab.
            for (int i = 0; i < tradeLists[tradeTab].length; i++) {
                short icon;
                Equipment item;
                if (tradeMode == 0) {
                    icon = tradeTab != 0 ? DataTables.toolValues[tradeLists[tradeTab][i]][0] : DataTables.equipValues[tradeLists[tradeTab][i]][0];
                    item = null;
                } else if (tradeMode != 1 && tradeMode != 2) {
                    item = null;
                    icon = -1;
                } else {
                    item = (Equipment) (tradeTab != 0 ? Game.heroes[0].bag.get("" + (int) tradeLists[tradeTab][i]) : Game.heroes[0].inventory.get("" + (int) tradeLists[tradeTab][i]));
                    icon = -1;
                }
                if (item != null) {
                    int cell = i % 15 + 11;
                    short[] cellRect = TileMap2.getCellRect(42, i % visibleRows + 11);
                    int centerX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
                    short cellTop = cellRect[1];
                    int centerY = cellRect[3] / 2 + cellTop - TileMap2.offsetY + i / visibleRows * 70;
                    if (scrollRow * visibleRows + tradeSelected != i) {
                        graphics.drawImage(slotImage, centerX - slotImage.getWidth() / 2, scrollY + centerY - slotImage.getHeight() / 2, 0);
                    }
                    MapOverlay.drawItemSprite(graphics, item, centerX + 5, scrollY + centerY);
                    if (item.data[6] == 1) {
                        graphics.drawImage(Game.equippedMark, centerX, centerY + scrollY, 40);
                    }
                    if (tradeTab != 0) {
                        NumberRenderer.drawNumberOffset(graphics, new StringBuilder(String.valueOf(item.data[2])).toString(), 42, cell, scrollY + 42, 0);
                    }
                } else {
                    short[] cellRect = TileMap2.getCellRect(42, i % visibleRows + 11);
                    int centerX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
                    short cellTop = cellRect[1];
                    int centerY = cellRect[3] / 2 + cellTop - TileMap2.offsetY + i / visibleRows * tradeRowHeight;
                    if (scrollRow * visibleRows + tradeSelected != i) {
                        graphics.drawImage(slotImage, centerX - slotImage.getWidth() / 2, scrollY + centerY - slotImage.getHeight() / 2, 0);
                    }
                    MapOverlay.drawEffectAt(graphics, centerX, centerY + scrollY, icon);
                }
            }
            Game.resetClip(graphics);
        }
        // The message box raised by a failed equip is drawn over the trade panel while it is open.
        if (messageBoxOpen) {
            MapOverlay.drawScrollBanner(graphics, statusMessage);
        }
    }

    /**
     * Shows the condition and reward text of the selected achievement, index selected + page * 7,
     * with a different colour and the done image for unlocked ones.
     */
    private static void drawAchievementDetail(Graphics graphics) {
        if (achievementSelected != -1) {
            if (Achievements.isUnlocked((byte) (achievementSelected + achievementPage * 7))) {
                TileMap2.drawText(graphics, Achievements.getCondition((byte) (achievementSelected + achievementPage * 7)), 38, 3, 17, -1, 16711680);
                TileMap2.getCellRectOffset(38, 4);
                TileMap2.drawText(graphics, Achievements.getReward((byte) (achievementSelected + achievementPage * 7)), 38, 4, 17, -1, 16711680);
                Achievements.isUnlocked((byte) (achievementSelected + achievementPage * 7));
                if (Achievements.isUnlocked((byte) (achievementSelected + achievementPage * 7))) {
                    short[] rect = TileMap2.getCellRectOffset(38, 5);
                    graphics.drawImage(hasDoneImage, rect[0], rect[1], 0);
                }
            } else {
                TileMap2.drawText(graphics, Achievements.getCondition((byte) (achievementSelected + achievementPage * 7)), 38, 3, 17, -1, 255);
                TileMap2.getCellRectOffset(38, 4);
                TileMap2.drawText(graphics, Achievements.getReward((byte) (achievementSelected + achievementPage * 7)), 38, 4, 17, -1, 255);
                if (Achievements.isUnlocked((byte) (achievementSelected + achievementPage * 7))) {
                    short[] rect = TileMap2.getCellRectOffset(38, 5);
                    graphics.drawImage(hasDoneImage, rect[0], rect[1], 0);
                }
            }
        }
    }

    /**
     * Lists achievements seven per page in cells 12 to 18, over a fixed 3 pages and 17 entries.
     * Page 2 therefore shows entries 14 to 16, and unlocked titles use a different colour.
     */
    private static void drawAchievementList(Graphics graphics) {
        achievementPageCount = 3;
        if (achievementSelected != -1) {
            TileMap2.drawCellNumber(graphics, 37, achievementSelected + 3);
        }
        if (achievementPageCount > 0) {
            TileMap2.drawText(graphics, new StringBuilder(String.valueOf(achievementPage + 1)).append("/").append(achievementPageCount).toString(), 37, 19, 17,
                    16764023, 0);
        }
        for (int i = achievementPage * 7; i < achievementPage * 7 + 7 && i < 17; i++) {
            TileMap2.getCellRect(37, i % 7 + 12);
            if (Achievements.isUnlocked((byte) i)) {
                TileMap2.getCellRectOffset(37, i % 7 + 12);
                TileMap2.drawText(graphics, Achievements.getTitle((byte) i), 37, i % 7 + 12, 17, -1, 16711680);
            } else {
                TileMap2.getCellRectOffset(37, i % 7 + 12);
                TileMap2.drawText(graphics, Achievements.getTitle((byte) i), 37, i % 7 + 12, 17, -1, 255);
            }
        }
    }
}
