package game.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.dialog.MidpDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Playing: a new game from the menu. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {
    public static void newGame() {
        GameRun.startToMenu();
        GameRun.tap(150, 330);
        // playing() taps the story text on. The hero and visible actors mean the scene is built.
        GameRun.waitFor(() -> GameRun.playing() && Game.hero != null && Game.visibleCount > 0); // the scene is loaded
    }

    @Test
    public void startWithoutASaveBeginsANewGameInTheFirstScene() {
        newGame();
        assertEquals(0, Game.sceneId);
        assertSame(Game.hero, Game.getObject(0));
        assertNotNull(Game.map);
        GameRun.waitFor(() -> { // the map's floor colour (120, 110, 80) is on the screen, as the screen's format keeps it
            // ARGB read from the screen buffer. Each channel may be off by up to 7; for example,
            // red passes from 113 to 127.
            int p = MidpDevice.screenBuffer.getPixel(450, 250);
            return Math.abs((p >> 16 & 255) - 120) < 8 && Math.abs((p >> 8 & 255) - 110) < 8 && Math.abs((p & 255) - 80) < 8;
        });
    }

    @Test
    public void theActorFactoryPutsTheClassOfTheFirstAttributeInTheFirstFreeSlot() {
        newGame();
        synchronized (Game.instance) {
            // The free slot is read before acquire takes it.
            int free = Game.findFreeSlot();
            Actor copy = Game.acquire(Game.getObject(Chaser2.coinTemplateId), true); // the coin template, as a drop is made
            assertTrue(copy instanceof Missile);
            // attrs[1] holds the actor's own slot.
            assertEquals(free, copy.attrs[1]);
            assertSame(copy, Game.getObject(free));
            assertEquals(Chaser2.coinTemplateId, Game.getObject(Chaser2.coinTemplateId).attrs[1]); // the template stays
            int next = Game.findFreeSlot();
            // Class 99 is set in the first attribute; the rest stay zero.
            short[] unknown = new short[20];
            unknown[0] = 99;
            assertNull(Game.createActor(unknown)); // no such class: no actor, no slot taken
            // The same slot is still free afterwards.
            assertEquals(next, Game.findFreeSlot());
        }
    }

    @Test
    public void anEffectWhoseSheetIsNotLoadedEndsItsCycleWithoutDrawing() {
        newGame();
        synchronized (Game.instance) {
            assertNull(Game.animations[99]); // the scene loads sheets 0-89
            AnimPlayer effect = new AnimPlayer((short) 99, (short) 66, 1);
            // true means the cycle has ended.
            assertTrue(effect.render(MidpDevice.screenGraphics, 400, 240));
            effect = new AnimPlayer((short) 99, (short) 66, 1);
            effect.fixedPosition = true; // drawn at its own place in the world
            assertTrue(effect.render(MidpDevice.screenGraphics, 400, 240));
        }
    }

    static void key(int code, boolean down) {
        // The key goes to the game's view, then the looper idles.
        NativeInput.plugin.getScreen().getView().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
        GameRun.idle();
    }

    /**
     * Gives the hero health enough to outlast a fight that a test needs him to win. The foe hits back, and it steps
     * through the hero often enough that most of his blows miss, so with his own health he may fall first.
     */
    static void toughenTheHero() {
        synchronized (Game.instance) { // the foe's blows take from the same value on the game thread
            Game.hero.stats[2] = Game.hero.stats[3] = 30000;
        }
    }

    /** Turns the hero to the foe if it faces away, then presses FIRE. */
    static void fireAt(Actor foe) {
        int dx = foe.attrs[8] - Game.hero.attrs[8];
        // attrs[15] == 1 is taken as facing right; the turn is pressed only when the hero faces
        // away.
        if (dx > 0 != (Game.hero.attrs[15] == 1)) {
            key(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, true);
            key(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, false);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER, true);
        key(KeyEvent.KEYCODE_DPAD_CENTER, false);
    }

    @Test
    public void directionKeysMoveTheHeroAndTheCameraFollows() {
        newGame();
        int x = Game.hero.attrs[8];
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        GameRun.waitFor(() -> Game.hero.attrs[8] > x + 300);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        GameRun.idle();
        // The camera keeps the hero 400 px, half the 800 px screen, from its left edge. Hero at
        // 1000 gives cameraX 600.
        assertEquals(Game.hero.attrs[8] - 400, Game.cameraX);
    }

    @Test
    public void aNewGameShowsTheStoryTextATapSkipsALineThenTheCutscenePlaysAndPlayBegins() {
        GameRun.startToMenu();
        GameRun.tap(150, 330);
        GameRun.waitForStep(() -> ScrollCredits.introDone); // the text starts, then goes back to its first line
        Game.frameDelay = 40L; // the game's own pace: the cutscene lasts 1.4 s
        ScrollCredits story = ScrollCredits.instance;
        // After the restart, the first line is showing.
        assertEquals("江湖动荡，山贼占了东边的山口。", story.lines[story.lineIndex]);
        GameRun.tap(750, 450); // 跳过
        assertEquals("少侠初出茅庐，踏上了行侠之路。", story.lines[story.lineIndex]);
        Actor npc = Game.getObject(10);
        // The NPC has not moved from its start.
        assertEquals(230, npc.attrs[8]); // the world waits behind the text
        GameRun.tap(750, 450);
        GameRun.waitFor(() -> !ScrollCredits.introDone);
        GameRun.waitFor(() -> npc.attrs[8] > 240 && npc.attrs[8] < 420); // the cutscene: the NPC walks to its place
        assertEquals(8, Game.currentState);
        GameRun.waitFor(() -> Game.currentState == 4);
        // Once play begins, the NPC is back at its start, 230.
        assertEquals(230, npc.attrs[8]);
    }

    /** Holds RIGHT until the hero has walked into the arena, which starts it; the ordinary monster stays out of this fight. */
    static void enterArena() {
        synchronized (Game.instance) {
            // Slot 2 holds the ordinary monster.
            Game.actors[2] = null;
        }
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        // The stage exists once the arena has started.
        GameRun.waitFor(() -> Game.stage != null);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
    }

    @Test
    public void walkingIntoTheArenaLocksTheViewAndWakesTheBossWhichComesForTheHero() {
        newGame();
        Enemy boss = (Enemy) Game.getObject(1);
        assertTrue(boss.dead); // asleep until the arena starts
        enterArena();
        assertFalse(boss.dead);
        int cameraX = Game.cameraX;
        key(KeyEvent.KEYCODE_DPAD_LEFT, true); // away from the boss, to the arena's edge: it follows
        GameRun.waitFor(() -> boss.attrs[8] - Game.hero.attrs[8] < 60);
        key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        assertEquals(boss.maxHp, boss.hp); // it does not strike itself
        assertEquals(cameraX, Game.cameraX);
        assertTrue(Game.hero.attrs[8] >= 640); // held in the arena
    }

    @Test
    public void aFrameThatStepsTheHeroForwardLeavesHisSpeedAsItWas() {
        newGame();
        synchronized (Game.instance) {
            Hero hero = Game.hero;
            LevelData anim = Game.animations[hero.attrs[6]];
            // Two words per frame, the second being the command. For example, start 10 and frame 3
            // give 10 + 6 + 1 = 17.
            int at = anim.actionStarts[hero.attrs[7]] + (hero.animStateArr[0] << 1) + 1; // the shown frame's command word
            short word = anim.steps[at];
            int speed = hero.stats[1] = 8; // as he walks (standing, he has none)
            try {
                for (int command = 3; command <= 4; command++) {
                    // Command in bits 12-15 and count 2 in bits 8-11. Command 3 gives 12800,
                    // command 4 gives 16896.
                    anim.steps[at] = (short) (command << 12 | 2 << 8); // steps 4 x 2 px
                    int x = hero.attrs[8];
                    hero.stepByFrame();
                    assertEquals(8, Math.abs(hero.attrs[8] - x));
                    assertEquals(speed, hero.stats[1]);
                }
            } finally {
                // Restores the shared sheet, which the game loop and later tests read.
                anim.steps[at] = word;
            }
        }
    }

    @Test
    public void aBossWhoseDropIsNoToolDiesOnceAndDropsNothing() {
        newGame();
        Enemy boss = (Enemy) Game.getObject(1);
        enterArena();
        int kills = UiController.killCount;
        synchronized (Game.instance) {
            boss.stats[39] = 4; // its drop: past the tools (0-3) that a drop may be
            boss.stats[40] = 100; // at 100%
            // At 1 health, the first landed blow kills.
            boss.hp = 1;
        }
        GameRun.waitFor(() -> {
            fireAt(boss);
            return boss.hasFlag(8192);
        });
        ScreensTest.settle(); // the level's result
        assertEquals(kills + 1, UiController.killCount);
        // No drop was made.
        assertTrue(Monster2.chasers.isEmpty());
        GameRun.waitFor(() -> UiController.resultReady);
        GameRun.tap(400, 240); // closed, as a player goes on (else the next test's new game stays behind it)
        GameRun.waitFor(() -> Game.currentState == 4);
    }

    @Test
    public void fireHitsAnEnemyAndItsHealthDrops() {
        newGame();
        Enemy enemy = (Enemy) Game.getObject(1);
        int hp = enemy.hp;
        enterArena(); // the boss comes for the hero
        GameRun.waitFor(() -> { // a hit may be blocked (1 in 5): fire again
            fireAt(enemy);
            return enemy.hp < hp;
        });
        assertTrue(enemy.hp > 0); // a blow takes the hero's damage less the defence, not the whole health
    }
}
