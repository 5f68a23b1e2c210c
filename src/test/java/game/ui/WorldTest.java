package game.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.yc.framework.core.J2meTestRunner;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.egame.terminal.paysdk.EgamePay;
import yc.shop.ItemShop;
import yc.shop.PaymentHelper;

/** The world: the NPC's talk, the exit to the second area, the save point. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WorldTest {
    /** Holds a direction key until the condition holds, then lets it go (until the game has seen it). */
    private static void walk(int key, BooleanSupplier until) {
        PlayTest.key(key, true);
        GameRun.waitFor(until);
        PlayTest.key(key, false);
        // The next walk starts with no key still held.
        GameRun.waitFor(() -> InputState.heldKeys == 0);
    }

    /** A new game with only the world in it: the fighters and drops (ids 1..9, other jobs) leave the scene. */
    private static void newGame() {
        PlayTest.newGame();
        synchronized (Game.instance) {
            for (int id = 1; id < 10; id++) {
                Game.actors[id] = null;
            }
        }
    }

    @Test
    public void walkingIntoTheNpcShowsItsTalk() {
        newGame();
        assertTrue(Game.dialogs.isEmpty());
        // The NPC stands below the start, so walking down meets it.
        walk(KeyEvent.KEYCODE_DPAD_DOWN, () -> !Game.dialogs.isEmpty());
        assertEquals("少侠留步！", Game.dialogs.elementAt(0));
        // Its talk has two lines.
        assertEquals(2, Game.dialogs.size());
    }

    /** Taps the buy button of the full-game screen and waits until the frame that handled the answer is over. */
    private static void tapBuy() {
        GameRun.tapCell(20, 2);
        GameRun.waitFor(() -> PaymentHelper.payStatus == 0);
        // The block is empty on purpose: taking the lock waits out the frame that holds it.
        synchronized (Game.instance) {
        }
    }

    @Test
    public void theTrialEndsAtTheExitAndTheBoughtGameLeadsToTheSecondAreaWithTheSameHero() {
        newGame();
        ItemShop.purchased[0][9] = false; // a trial (another test of this process may have bought the game)
        Hero hero = Game.hero;
        // In a trial, the exit shows screen 98, the full-game offer.
        walk(KeyEvent.KEYCODE_DPAD_RIGHT, () -> Game.currentState == 17 && UiController.currentScreen == 98);
        GameRun.waitFor(() -> !UiController.opening);
        tapBuy(); // unpaid: refused
        assertEquals(0, Game.sceneId);
        assertEquals(17, Game.currentState);
        // Only the next billing answer is paid. The refusal above stays unpaid.
        EgamePay.answerNextPaid();
        tapBuy();
        GameRun.waitFor(() -> Game.sceneId == 1);
        // The same Hero object is carried over as object 0 of the new area.
        assertSame(hero, Game.getObject(0));
        assertTrue(Game.hero.attrs[8] < 200); // at the second area's start, on its own map
        // The second area's map is 800 px wide.
        assertEquals(800, Game.map.getScaledWidth());
    }

    @Test
    public void theSavePointSavesAndContinueResumesInTheSecondArea() {
        newGame();
        ItemShop.purchased[0][9] = true; // the full game
        walk(KeyEvent.KEYCODE_DPAD_RIGHT, () -> Game.sceneId == 1);
        walk(KeyEvent.KEYCODE_DPAD_RIGHT, () -> Game.currentState == 17 && UiController.currentScreen == 8); // pressed again
        GameRun.waitFor(() -> !UiController.opening);
        GameRun.tapCell(8, 3);
        // Read once the save has been made, so this is the place Continue must restore.
        short x = Game.hero.attrs[8];
        SaveTest.restart();
        assertTrue(MainMenu.hasSave);
        SaveTest.tapStart();
        // Ten idle frames give the save point the chance to ask again. The assert below shows it
        // does not.
        for (int i = 0; i < 10; i++) {
            GameRun.idle();
        }
        assertEquals(1, Game.sceneId);
        assertEquals(x, Game.hero.attrs[8]);
        assertEquals(4, Game.currentState); // standing on the save point after Continue does not ask again
    }

    @Test
    public void aForcedExitTakesOverOnceAndThenWaitsForTheHero() {
        PlayTest.newGame();
        ItemShop.purchased[0][9] = false; // a trial: the exit opens the full-game screen and the area stays
        StageState exit = (StageState) Game.getObject(11);
        Actor arena = Game.getObject(4);
        synchronized (Game.instance) {
            exit.force();
            assertTrue(exit.runState()); // far from the hero
            Game.currentStage = arena; // later the hero walks into the arena
            // Once the hero's stage is the arena, the exit no longer takes over and the stage
            // stays his.
            assertFalse(exit.runState());
            assertSame(arena, Game.currentStage);
        }
    }
}
