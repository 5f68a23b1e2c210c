package game.ui;

import static org.junit.Assert.*;

import com.yc.framework.core.J2meTestRunner;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.shop.ItemShop;

/** Saving at a save point, Continue after a restart, Delete save: through the menu and the running game. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveTest {
    /**
     * The record stores one save is spread over. records() reads each of them, and the round-trip
     * test compares them store by store.
     */
    private static final String[] STORES = { "RMS_YC_ROL_HD2", "RMS_YC_SEN_HD2", "RMS_YC_PUB_HD2", "RMS_YC_BATTLE", "RMS_YC_SMS", "RMS_YC_HEROSMS" };

    /** Start on the menu: a new game without a save, Continue with one. */
    static void tapStart() {
        GameRun.tap(150, 330);
        // Checked under the lock, so the state and the hero's slot are read from the same frame.
        GameRun.waitFor(() -> {
            GameRun.playing(); // a new game's story text
            synchronized (Game.instance) { // the menu starts the game while it paints
                // The game has started only when the state is 4 and the hero sits at object 0.
                return Game.currentState == 4 && Game.hero != null && Game.getObject(0) == Game.hero;
            }
        });
    }

    /** The save point's prompt (screen 8), answered yes. */
    private static void saveAtSavePoint() {
        synchronized (Game.instance) {
            // Screen and state are set together under the lock, so no frame sees the one without
            // the other.
            UiController.enterScreen(8);
            Game.setState(17);
        }
        // The yes cell is tapped only after the screen has finished opening.
        GameRun.waitFor(() -> !UiController.opening);
        GameRun.tapCell(8, 3);
    }

    /** What a new process starts with: nothing of the game in memory. */
    static void restart() {
        synchronized (Game.instance) {
            // Everything a save or a purchase leaves in memory is zeroed here, so whatever the
            // menu and Continue show next must come from the record stores.
            Game.setState(2);
            Game.clearSave();
            // With the cached slot gone, the menu has to find the save in the store.
            RmsStore.slotData[0] = null;
            Game.money = 0;
            Hero.skillPoints = 0;
            UiController.saveX = UiController.saveY = 0;
            // Thirteen and five flags, the same shape the delete test resets to.
            ItemShop.purchased = new boolean[][] { new boolean[13], new boolean[5] };
        }
        GameRun.startToMenu();
    }

    /**
     * Reads the active slot of every store. A store that was never written opens as null, so call
     * this only after a save.
     */
    private static byte[][] records() throws Exception {
        byte[][] all = new byte[STORES.length][];
        for (int i = 0; i < STORES.length; i++) {
            all[i] = RecordStore.openRecordStore(STORES[i], false).getRecord(RmsStore.activeSlot);
        }
        return all;
    }

    /**
     * Save, clear, load, save again: equal bytes show that every field written is also read back.
     */
    @Test
    public void aSaveReadBackAndSavedAgainGivesTheSameRecords() throws Exception {
        GameRun.startToMenu();
        tapStart();
        synchronized (Game.instance) {
            Game.money = 1234;
            Hero.skillPoints = 17;
            Game.hero.stats[0] = 7;
            Game.progressValues[30] = 5;
            Game.hero.addItem(Equipment.create((short) 1, (short) 4), false, null);
            SlotState.achievedFlags[3] = true;
            UiController.saveX = Game.hero.attrs[8]; // the save point's place, where Continue puts the hero
            UiController.saveY = Game.hero.attrs[9];
            Game.save();
        }
        byte[][] saved = records();
        synchronized (Game.instance) {
            // These values are zeroed so that the asserts after loading prove they came from the
            // records.
            Game.clearSave();
            Game.money = 0;
            Hero.skillPoints = 0;
            SlotState.achievedFlags[3] = false;
            for (int i = 0; i < STORES.length; i++) {
                assertTrue(STORES[i], RmsStore.loadSlot(STORES[i], RmsStore.activeSlot));
            }
            assertEquals(1234, Game.money);
            assertEquals(17, Hero.skillPoints);
            assertEquals(5, Game.progressValues[30]);
            // The hero's stats and bag are checked only after Continue has built him from the
            // loaded slot.
            Game.continueGame(0);
            assertEquals(7, Game.hero.stats[0]);
            assertEquals(1, Game.hero.inventory.size());
            // The second save must match the first byte for byte in every store.
            Game.save();
        }
        byte[][] again = records();
        for (int i = 0; i < STORES.length; i++) {
            assertArrayEquals(STORES[i], saved[i], again[i]);
        }
    }

    @Test
    public void continueAfterARestartResumesFromTheSavePoint() {
        GameRun.startToMenu();
        assertFalse(MainMenu.hasSave);
        tapStart();
        assertEquals(0, Game.sceneId);
        synchronized (Game.instance) {
            // The hero is moved 40 to the right and 10 down first, so his saved place is not the
            // area's start.
            Game.hero.setPos((short) (Game.hero.attrs[8] + 40), (short) (Game.hero.attrs[9] + 10));
            Game.money = 321;
            Game.hero.stats[0] = 9;
            // After this, stats[2] is below stats[3]. Saving at the save point brings it up to
            // stats[3], and Continue keeps it there.
            Game.hero.stats[2] = 1;
        }
        // Taken after the move, so these are where he stands when he saves.
        short x = Game.hero.attrs[8], y = Game.hero.attrs[9];
        saveAtSavePoint();
        assertEquals(Game.hero.stats[3], Game.hero.stats[2]);
        restart();
        assertTrue(MainMenu.hasSave);
        tapStart();
        assertEquals(0, Game.sceneId);
        assertEquals(x, Game.hero.attrs[8]);
        assertEquals(y, Game.hero.attrs[9]);
        assertEquals(321, Game.money);
        assertEquals(9, Game.hero.stats[0]);
        assertEquals(Game.hero.stats[3], Game.hero.stats[2]);
        // After Continue, the hero is found again under his own id.
        assertSame(Game.hero, Game.getObject(Game.hero.attrs[1]));
    }

    @Test
    public void deleteSaveClearsTheSaveAndKeepsTheActivation() {
        GameRun.startToMenu();
        tapStart();
        synchronized (Game.instance) {
            // Flag [0][9] is the activation. Flag [0][1] is another purchase, set to show it does
            // not survive.
            ItemShop.purchased[0][9] = true;
            ItemShop.purchased[0][1] = true;
            Game.hero.stats[0] = 9;
            Game.save();
        }
        restart();
        assertTrue(MainMenu.hasSave);
        // Opens menu 3. There, cell 3 of form 18 deletes the save.
        GameRun.tap(50, 190);
        GameRun.waitFor(() -> MainMenu.currentMenu == 3 && !MainMenu.switching);
        GameRun.tapCell(18, 3);
        assertFalse(MainMenu.hasSave);
        assertFalse(RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot));
        // The flags are reset so that the load below proves what RMS_YC_SMS still holds.
        ItemShop.purchased = new boolean[][] { new boolean[13], new boolean[5] };
        assertTrue(RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot));
        assertTrue(ItemShop.isGameActivated());
        // Delete save keeps the activation but not the other purchase.
        assertFalse(ItemShop.purchased[0][1]);
        // tapStart taps the main menu, so the test waits until it is back and still.
        GameRun.waitFor(() -> MainMenu.currentMenu == 0 && !MainMenu.switching);
        tapStart();
        // With the save gone, Start begins a new game rather than the saved one.
        assertNotEquals(9, Game.hero.stats[0]);
    }
}
