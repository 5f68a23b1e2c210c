package game.ui;

import static org.junit.Assert.*;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.plugin.dialog.MidpDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.shop.ItemShop;
import yc.shop.PaymentHelper;
import yc.sound.SoundManager;

/** The in-game screens, opened from the HUD and tapped at their cells on the running canvas; billing answers unpaid. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {
    /**
     * The fresh game's hero, taken before any test changes Game.hero.
     */
    Hero hero;

    @Before
    public void play() {
        PlayTest.newGame();
        hero = Game.hero;
    }

    /**
     * Taps HUD button `cell` (form 13), waits for the slide to end, and checks that `screen` is
     * the one shown.
     */
    static void hud(int cell, int screen) {
        GameRun.tapCell(13, cell);
        settle();
        assertEquals(screen, UiController.currentScreen);
    }

    /**
     * Waits for state 17 with no slide running in either direction.
     */
    static void settle() {
        // the slide ends, then the screen changes
        GameRun.waitForStep(() -> Game.currentState == 17 && !UiController.opening && !UiController.closing);
    }

    /**
     * State 4 is the running game that tapStart also waits for.
     */
    static void closeWith(int form, int cell) {
        GameRun.tapCell(form, cell);
        GameRun.waitFor(() -> Game.currentState == 4);
    }

    static void pay(int form, int cell) { // a paid item asks first; the stand-in answers unpaid
        assertTrue(UiController.confirmOpen);
        GameRun.waitFor(() -> TileMap2.cellOffsets[19][cell].dy == 0); // the dialog has slid in
        GameRun.tapCell(form, cell);
        // Continues once the billing answer has come back.
        GameRun.waitFor(() -> PaymentHelper.payStatus == 0);
    }

    @Test
    public void theHudOpensTheMenuTasksMallAndCompanionsAndEachCloses() {
        // Tabs 5 to 8 of form 30 open screens 22 to 25, that is 17 + tab.
        hud(2, 21);
        for (int tab = 5; tab <= 8; tab++) {
            GameRun.tapCell(30, tab);
            settle();
            assertEquals(17 + tab, UiController.currentScreen);
        }
        closeWith(30, 9);
        assertFalse(Game.menuOpen);
        // A screen's number and the form of its cells need not match: screen 26 is closed through
        // form 41.
        hud(12, 26);
        closeWith(41, 6);
        hud(5, 28);
        closeWith(28, 6);
        hud(3, 43);
        closeWith(43, 6);
    }

    @Test
    public void theGuideLetsOnlyItsTargetCellBePressedAndNoCellOnceItHasPassedItsLast() {
        // Walker2's guide is static and shared by every test in the process. It is put back in the
        // finally block.
        int[][] targets = Walker2.current.targets;
        short[] other = TileMap2.getCellRect(13, 3);
        synchronized (Game.instance) { // the guide points at the HUD's menu button, its one step
            Walker2.current.targets = new int[][] { { 13, 2 } };
            Walker2.loaded = true;
        }
        try {
            // A point 5 px inside another HUD cell, turned from map to screen coordinates by
            // subtracting the offsets, is refused.
            assertFalse(MapOverlay.hitTestTutorialCell(13, 3, other[0] - TileMap2.offsetX + 5, other[1] - TileMap2.offsetY + 5));
            hud(2, 21); // the step is taken: the guide has passed its last target
            // Once the last target has passed, no cell may be pressed: the tab tap leaves screen
            // 21 in place.
            GameRun.tapCell(30, 5);
            assertEquals(21, UiController.currentScreen);
        } finally {
            synchronized (Game.instance) {
                // Resetting the loaded flag, index and motion keeps later tests free of a guide.
                Walker2.loaded = false;
                Walker2.current.index = 0;
                Walker2.current.moving = false;
                Walker2.current.targets = targets;
            }
        }
    }

    @Test
    public void theHudsSixthButtonShowsWithTheProgressItsPressedLookWaitsFor() {
        short[] r = TileMap2.getCellRect(13, 6);
        // A cell rect is x, y, width, height. This is its centre on screen.
        int x = r[0] - TileMap2.offsetX + r[2] / 2, y = r[1] - TileMap2.offsetY + r[3] / 2;
        int hidden;
        synchronized (Game.instance) { // between two frames; the fighters leave, lest their fight change the screen
            for (int id = 1; id < 10; id++) {
                Game.actors[id] = null;
            }
            // The pixel is read and the progress set under one lock, so no frame is painted
            // between them.
            hidden = MidpDevice.screenBuffer.getPixel(x, y);
            Game.progressValues[65] = 1;
        }
        // A painted frame must change the button's pixel.
        GameRun.waitForStep(() -> MidpDevice.screenBuffer.getPixel(x, y) != hidden);
    }

    @Test
    public void anAttributePointRaisesItsStat() {
        Hero.skillPoints = 5; // what a level-up gives (a new game starts with none)
        hud(2, 21);
        // Taken before the tap, so the asserts compare one tap's effect.
        int hp = hero.stats[3], points = Hero.skillPoints, bonus = Hero.statBonus[0];
        GameRun.tapCell(32, 8);
        assertTrue(hero.stats[3] > hp);
        assertEquals(points - 1, Hero.skillPoints);
        assertEquals(bonus + 1, Hero.statBonus[0]);
    }

    @Test
    public void anItemFromTheBagIsEquippedAndOneAboveTheHerosLevelIsRefused() {
        Equipment sword = Equipment.create((short) 1, (short) 0), high = Equipment.create((short) 1, (short) 40);
        hero.addItem(sword, false, null);
        hero.addItem(high, false, null);
        // Without this, the refusal below would prove nothing.
        assertTrue(high.getRequiredLevel() > hero.stats[0]);
        hud(2, 21);
        GameRun.tapCell(30, 5);
        settle();
        // Bag cells start at 6, so list entry i is cell 6 + i.
        GameRun.tapCell(34, 6 + indexOf(UiController.bagLists[0], sword.getEncoded()));
        GameRun.tapCell(34, 21);
        assertEquals(sword.getEncoded(), hero.getEquip(22));
        assertEquals("装备成功!", Game.tipMessage);
        GameRun.tapCell(34, 6 + indexOf(UiController.bagLists[0], high.getEncoded()));
        GameRun.tapCell(34, 21);
        // The refused item leaves the sword equipped.
        assertEquals(sword.getEncoded(), hero.getEquip(22));
        assertEquals("所需等级不够!", Game.tipMessage);
    }

    /**
     * The value must be in the list. Otherwise the loop runs past the end and throws.
     */
    static int indexOf(short[] list, short value) {
        int i = 0;
        while (list[i] != value) {
            i++;
        }
        return i;
    }

    @Test
    public void aSkillIsUpgradedAndAssignedToAShortcutSlot() {
        hero.skills[0].level = 0; // a skill not yet learned, and the point a level-up gives
        hero.stats[11] = 1;
        hud(2, 21);
        GameRun.tapCell(30, 6);
        settle();
        GameRun.tapCell(35, 11);
        GameRun.tapCell(36, 10);
        assertEquals(1, hero.skills[0].level);
        assertEquals(0, hero.stats[11]);
        GameRun.tapCell(36, 11);
        GameRun.waitFor(() -> UiController.skillPanelOpen && !UiController.shortcutAnimating);
        GameRun.tapCell(15, 6);
        assertArrayEquals(new short[] { -1, 2, 0 }, hero.pathTable[0]);
    }

    @Test
    public void achievementsPageForwardToTheLastPageAndBack() {
        hud(2, 21);
        GameRun.tapCell(30, 7);
        settle();
        // Three taps forward still end on page 2: the last page does not move on.
        for (int i = 0; i < 3; i++) {
            GameRun.tapCell(37, 11);
        }
        assertEquals(2, UiController.achievementPage);
        GameRun.tapCell(37, 10);
        assertEquals(1, UiController.achievementPage);
    }

    @Test
    public void theSystemScreenSwitchesSoundOffAndOnAndKeepsIt() {
        hud(2, 21);
        GameRun.tapCell(30, 8);
        settle();
        GameRun.tapCell(39, 6);
        assertFalse(SoundManager.enabled);
        // Switched back in memory only, so reloading the store shows whether the tap saved "off".
        SoundManager.enabled = true;
        RmsStore.loadSlot("RMS_YC_SOUND", RmsStore.activeSlot);
        assertFalse(SoundManager.enabled);
        GameRun.tapCell(39, 5);
        assertTrue(SoundManager.enabled);
        closeWith(39, 3);
    }

    @Test
    public void aTakenTaskIsListedAndRead() {
        Task.tasks[0].taskId = 1; // taken, as its giver's script marks it
        hud(12, 26);
        assertEquals(1, UiController.taskList.size());
        GameRun.tapCell(40, 13);
        GameRun.tapCell(40, 12);
        assertEquals(0, UiController.taskSelected);
        // The description line shown for the task contains its detail text.
        assertTrue(((Task) UiController.taskList.elementAt(0)).getDescriptionLine().contains(Task.tasks[0].detail));
    }

    @Test
    public void theShopRefusesWhenMoneyIsShortThenBuysAndBuysBack() {
        hud(5, 28);
        GameRun.tapCell(28, 5);
        settle();
        assertEquals(42, UiController.currentScreen);
        int items = hero.inventory.size(), money = Game.money;
        GameRun.tapCell(42, 11);
        GameRun.tapCell(42, 30); // a new game has too little money: the silver pack is offered, unpaid
        pay(19, 3);
        assertEquals(money, Game.money);
        assertEquals(items, hero.inventory.size());
        Game.money = 1000;
        GameRun.tapCell(42, 30);
        // 1000 - 900: the item costs 100.
        assertEquals(900, Game.money);
        assertEquals(items + 1, hero.inventory.size());
        GameRun.tapCell(42, 8);
        GameRun.tapCell(42, 11);
        GameRun.tapCell(42, 35);
        // 900 + 10 = 910: selling it back pays 10.
        assertEquals(910, Game.money);
        assertEquals(items, hero.inventory.size());
    }

    @Test
    public void aMallPurchaseIsRefusedUnpaid() {
        hud(5, 28);
        GameRun.tapCell(28, 10);
        pay(19, 3);
        assertFalse(ItemShop.isPurchased(0, 3));
        assertTrue(hero.inventory.isEmpty());
    }

    @Test
    public void theResultScreenEndsAFightArea() {
        // Object 1 is taken before the arena is entered.
        Actor boss = Game.getObject(1);
        PlayTest.enterArena();
        GameRun.waitFor(() -> { // fire at the area's boss until it dies
            PlayTest.fireAt(boss);
            return Game.currentState == 17;
        });
        settle();
        assertEquals(3, UiController.currentScreen);
        GameRun.waitFor(() -> UiController.resultReady);
        int money = Game.money;
        GameRun.tap(400, 240);
        GameRun.waitFor(() -> Game.currentState == 4);
        // Tiers count from 1, hence levelTier - 1. Column 0 is the money reward.
        assertEquals(money + UiController.ratingRewards[UiController.levelTier - 1][0], Game.money);
        GameRun.waitFor(() -> Game.cameraMode == 14); // the arena is over: the view and the hero are free
        // The walk area is back to the map's full width.
        assertEquals(Game.map.getScaledWidth(), Game.walkArea[2]);
    }

    @Test
    public void theBagListsMoreWeaponsThanTheShopSells() {
        synchronized (Game.instance) {
            // Ids 0, 4, ..., 36 give ten weapons.
            for (int id = 0; id < 40; id += 4) { // ten weapons; the shop sells four kinds of equipment
                hero.addItem(Equipment.create((short) 1, (short) id), false, null);
            }
        }
        hud(2, 21);
        GameRun.tapCell(30, 5);
        settle();
        assertEquals(10, UiController.bagLists[0].length);
    }

    @Test
    public void aFightAreaEndedWithLightDamageEarnsTheBonusOfAnUnhurtHero() {
        Stage arena = (Stage) Game.getObject(4);
        // Both calls run under one lock, so no frame changes the damage between them.
        synchronized (Game.instance) {
            hero.totalDamage = 0;
            Game.bonusScore = 0;
            arena.awardBonus();
            int unhurt = Game.bonusScore;
            // Half of stats[3] lost still earns the bonus of an unhurt hero.
            hero.totalDamage = hero.stats[3] / 2; // half his health lost
            Game.bonusScore = 0;
            arena.awardBonus();
            assertEquals(unhurt, Game.bonusScore);
        }
    }
}
