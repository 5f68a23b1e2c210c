/*
 * Checks the game's state rules on a live app started through GameRun. The first test follows the
 * intro CG through its pages until it hands over to the menu. The second opens a screen from the
 * menu and returns through lastState. Changes made from the test thread are held under a lock on
 * Game.instance, so they fall between two steps of the game loop.
 */
package game.ui;

import static org.junit.Assert.*;

import com.yc.framework.core.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Game's state rules, on the running canvas. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
    @Test
    public void theIntroCgPlaysItsPagesAndHandsOverToTheMenu() {
        GameRun.start();
        assertEquals(0, CgPlayer.cgIndex);
        GameRun.waitFor(() -> CgPlayer.cgIndex >= 2);
        assertEquals(1, Game.currentState);
        GameRun.waitFor(() -> Game.currentState == 2 && MainMenu.menuActive);
        assertEquals(1, Game.lastState);
        assertNull(CgPlayer.promptImages);
    }

    @Test
    public void aClosedScreenReturnsToTheStateItWasOpenedFrom() {
        GameRun.startToMenu();
        // The lock keeps the game thread from stepping between the two setState calls, so the swap
        // of currentState and lastState is seen whole.
        synchronized (Game.instance) {
            Game.setState(17);
            assertEquals(2, Game.lastState);
            assertNull(MainMenu.mainMenuSprite);
            Game.setState(Game.lastState);
        }
        assertEquals(2, Game.currentState);
        assertEquals(17, Game.lastState);
        assertNotNull(MainMenu.mainMenuSprite);
    }
}
