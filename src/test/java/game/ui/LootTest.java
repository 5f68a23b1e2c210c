package game.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.yc.framework.core.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Loot: a killed monster or a broken object drops items; the hero walks to one and picks it up with FIRE. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LootTest {
    static void fire() {
        PlayTest.key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_CENTER, false);
    }

    /** Holds a direction key until the hero has reached the drop along one axis (i: 8 x, 9 y). */
    static void walkTo(Actor drop, int i, int less, int more) {
        // The sign of d picks the key: a negative d walks toward smaller values.
        int d = drop.attrs[i] - Game.hero.attrs[i], key = d < 0 ? less : more;
        // Already within 8 px: no key is pressed.
        if (Math.abs(d) < 8) {
            return;
        }
        PlayTest.key(key, true);
        // Distance left along the first direction; stops within 8 px or once past. For d = 100, it
        // stops when the remainder is under 8, including negatives after an overshoot.
        GameRun.waitFor(() -> (drop.attrs[i] - Game.hero.attrs[i]) * Integer.signum(d) < 8);
        PlayTest.key(key, false);
    }

    /** Waits for the first drop to land, walks the hero onto it, presses FIRE; returns the tool id that entered the bag. */
    static int pickUpFirstDrop() {
        Hero hero = Game.hero;
        GameRun.waitFor(() -> !Monster2.chasers.isEmpty());
        // Only the first drop is followed.
        Chaser2 item = (Chaser2) Monster2.chasers.elementAt(0); // an item comes before the coins
        GameRun.waitFor(() -> item.attrs[3] == 0); // landed
        Game.frameDelay = 40L; // the game's own pace: small steps
        // Walks along y first, then along x.
        walkTo(item, 9, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        walkTo(item, 8, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(hero.bag.isEmpty());
        fire();
        GameRun.waitForStep(() -> !hero.bag.isEmpty()); // the pickup fills the bag, then takes the drop away
        // The drop is gone from the world once it is in the bag.
        assertFalse(Monster2.chasers.contains(item));
        // data[1] holds the tool id the tests compare with.
        return ((Equipment) hero.bag.elements().nextElement()).data[1];
    }

    @Test
    public void aKilledMonsterDropsLootAndFirePicksItUp() {
        PlayTest.newGame();
        CombatUnit monster = (CombatUnit) Game.getObject(2);
        Hero hero = Game.hero;
        PlayTest.toughenTheHero(); // this is about what the kill drops, not about surviving
        PlayTest.key(KeyEvent.KEYCODE_DPAD_RIGHT, true); // toward the monster, short of the arena
        // Stops at x 420, short of the arena.
        GameRun.waitFor(() -> hero.attrs[8] >= 420);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        GameRun.waitFor(() -> { // when the monster is near: turn to it and hit, until it dies and is gone
            int dx = monster.attrs[8] - hero.attrs[8];
            // Strikes only when within 60 px.
            if (Math.abs(dx) < 60) {
                // attrs[15] == 1 is taken as facing right; the key is pressed only when the hero
                // faces away.
                if (dx > 0 != (hero.attrs[15] == 1)) {
                    int key = dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
                    PlayTest.key(key, true);
                    PlayTest.key(key, false);
                }
                fire();
            }
            return monster.hasFlag(8192);
        });
        assertEquals(4, Game.currentState); // an ordinary monster: no level result
        assertEquals(0, pickUpFirstDrop()); // its tool
    }

    @Test
    public void aBrokenObjectDropsItsItem() {
        PlayTest.newGame();
        Tower tower = (Tower) Game.getObject(3);
        synchronized (Game.instance) {
            Game.actors[2] = null; // the monster: the skill would break it too, and its drops would come first
            // Clears any drops already lying there, so the first drop is the tower's.
            Monster2.chasers.removeAllElements();
        }
        Game.hero.skills[Game.hero.pathTable[0][0]].level = 1; // learned on the skills screen
        walkTo(tower, 9, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_LEFT, true); // next to it, facing it
        GameRun.waitFor(() -> Game.hero.attrs[8] < tower.attrs[8] + 60);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        HeroTest.press(KeyEvent.KEYCODE_1); // the skill in slot 0
        GameRun.waitFor(() -> tower.stats[2] <= 0);
        assertEquals(3, pickUpFirstDrop()); // its tool
    }
}
