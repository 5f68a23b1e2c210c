package game.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.yc.framework.core.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.shop.ItemShop;
import yc.shop.PaymentHelper;

/** The hero in a new game: skill keys, level-up, death. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HeroTest {
    /**
     * Each key call idles, so down and up arrive in separate looper rounds.
     */
    static void press(int code) {
        PlayTest.key(code, true);
        PlayTest.key(code, false);
    }

    static void castsSkillState(Runnable input, int state) {
        // Mana is read before the input, so any spending shows as a drop.
        int mp = Game.hero.stats[4];
        input.run();
        GameRun.waitForStep(() -> Game.hero.attrs[3] == state); // the cast sets the state, then spends the mana
        assertTrue(Game.hero.stats[4] < mp);
        // Waits for the skill state to end so the next cast starts from a plain state.
        GameRun.waitFor(() -> Game.hero.attrs[3] < 21); // skill states: 21-44
    }

    @Test
    public void aNewGameStartsAtLevelOneAndAnUnlearnedSkillDoesNotCast() {
        PlayTest.newGame();
        assertEquals(1, Game.hero.stats[0]);
        int mp = Game.hero.stats[4];
        press(KeyEvent.KEYCODE_1);
        // About ten rounds of game time; at no point may a skill state appear.
        for (int i = 0; i < 10; i++) {
            GameRun.idle();
            assertTrue(Game.hero.attrs[3] < 21);
        }
        assertEquals(mp, Game.hero.stats[4]);
    }

    @Test
    public void skillKeysAndTheSkillPadCastTheSkillsOfTheirSlots() {
        PlayTest.newGame();
        PlayTest.key(KeyEvent.KEYCODE_DPAD_UP, true); // out of the monsters' reach: a skill would kill them
        // Stops once the hero's y is above 250.
        GameRun.waitFor(() -> Game.hero.attrs[9] < 250);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_UP, false);
        Game.frameDelay = 40L; // the game's own pace: a skill state lasts two frames
        // Every skill on the first path is learned, so each slot tested has a skill behind it.
        for (int skill : Game.hero.pathTable[0]) {
            Game.hero.skills[skill].level = 1; // learned on the skills screen
        }
        castsSkillState(() -> press(KeyEvent.KEYCODE_1), 21); // slot 0: skill 0, level 1
        castsSkillState(() -> press(KeyEvent.KEYCODE_3), 27); // slot 1: skill 2
        castsSkillState(() -> GameRun.tapCell(14, 7), 30); // the pad's third cell, key 7: skill 3
    }

    @Test
    public void aSkillsPartStrikesWithTheHerosCriticalChance() {
        PlayTest.newGame();
        Tower tower = (Tower) Game.getObject(3);
        synchronized (Game.instance) {
            Game.actors[2] = null; // the monster: only the Tower is struck
            tower.stats[2] = tower.stats[3] = 10000; // it stands both blows
            Game.hero.stats[6] = 0; // no attack, nor its random share: each blow is the part's own damage
        }
        Skill skill = Game.hero.skills[Game.hero.pathTable[0][0]];
        skill.level = 1; // learned on the skills screen
        LootTest.walkTo(tower, 9, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_LEFT, true); // next to it, facing it
        // Stops within 60 px of the tower, close enough for the skill to reach it.
        GameRun.waitFor(() -> Game.hero.attrs[8] < tower.attrs[8] + 60);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        int[] blow = new int[2];
        for (int chance = 0; chance < 2; chance++) {
            int hp;
            synchronized (Game.instance) {
                Game.hero.stats[8] = chance * 100; // the hero's critical chance: never, then always
                skill.setCooldown(0); // cooled down
                hp = tower.stats[2];
            }
            press(KeyEvent.KEYCODE_1); // the skill in slot 0
            // Also waits for the skill state to end, so the second round starts from a plain
            // state.
            GameRun.waitForStep(() -> tower.stats[2] < hp && Game.hero.attrs[3] < 21);
            blow[chance] = hp - tower.stats[2];
        }
        // With attack at 0, any difference comes from the critical chance alone.
        assertTrue(blow[1] > blow[0]);
    }

    @Test
    public void killingTheMonsterFillsTheChargeAndTheHeroLevelsUp() {
        PlayTest.newGame();
        Actor monster = Game.getObject(2);
        PlayTest.toughenTheHero(); // this is about what the kill gives, not about surviving
        PlayTest.key(KeyEvent.KEYCODE_DPAD_RIGHT, true); // toward the monster, short of the arena
        // Stops past x 500, short of the arena.
        GameRun.waitFor(() -> Game.hero.attrs[8] > 500);
        PlayTest.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        GameRun.waitFor(() -> {
            // Each round faces the monster and strikes, until the level reaches 2.
            press(monster.attrs[8] < Game.hero.attrs[8] ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT); // face it
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            synchronized (Game.instance) { // the level-up raises the level, then gives the points and empties the experience
                return Game.hero.stats[0] == 2;
            }
        });
        assertTrue(monster.hasFlag(16384));
        assertEquals(1, Game.hero.stats[11]); // a skill point
        assertEquals(5, Hero.skillPoints); // attribute points
        assertEquals(0, Game.hero.experience);
    }

    @Test
    public void theMonsterBeatsTheHeroAndTheDeathScreenRefusesAnUnpaidReviveAndGivingUpGoesToTheMenu() {
        PlayTest.newGame();
        // No input is given: the monster kills the hero where he stands.
        GameRun.waitFor(() -> Game.currentState == 17); // standing still by the monster
        assertTrue(Game.hero.stats[2] <= 0);
        assertEquals(10, UiController.currentScreen);
        ScreensTest.settle();
        GameRun.tapCell(10, 4); // the paid revive
        // The revive waits on the payment result; unpaid, the death screen stays.
        GameRun.waitFor(() -> PaymentHelper.payStatus == 0);
        assertEquals(10, UiController.currentScreen);
        GameRun.tapCell(10, 3); // give up
        GameRun.waitFor(() -> Game.currentState == 2 && MainMenu.menuActive);
        // Giving up ends the game and drops the hero.
        assertNull(Game.hero);
    }

    @Test
    public void aBlowAtTheTopComboTierDealsDoubleDamage() {
        PlayTest.newGame();
        Enemy boss = (Enemy) Game.getObject(1);
        PlayTest.enterArena();
        synchronized (Game.instance) {
            Game.hero.stats[8] = 0; // no critical hit: the tier's bonus alone
            Game.hero.stats[6] = 1000; // a blow, not the body's touch (attackOthers, 20 a frame flag)
            boss.hp = boss.maxHp = 100000; // it stands the blows: no result screen stays open for the next test
            Hero.maxDamage = 0;
        }
        Game.frameDelay = 40L; // the game's own pace: the combo lasts 49 frames after a hit
        GameRun.waitFor(() -> { // a hit may be blocked (1 in 5): fire again
            synchronized (Game.instance) {
                // The combo is stored as hits times 50: 200 * 50 = 10000.
                Game.hero.score = 200 * 50; // a combo of 200, its last hit just now
                Game.hero.scoreBase = 0;
            }
            PlayTest.fireAt(boss);
            // A damage of 1000 or more shows a blow landed rather than the body's touch. Doubled,
            // it reaches 2000.
            return Hero.maxDamage >= 1000;
        });
        assertTrue(Hero.maxDamage >= 2000);
    }

    @Test
    public void aHeroAtTheLevelCapWithAFullChargeDoesNotLevelUpEachFrame() {
        PlayTest.newGame();
        synchronized (Game.instance) {
            Game.hero.stats[0] = 100;
            // Experience at the threshold would start a level-up on every frame if the cap did not
            // stop it.
            Game.hero.experience = Game.hero.levelUpExp;
            Hero.overlayTicks = 0;
        }
        GameRun.waitFor(() -> Hero.overlayTicks > 5); // a level-up starts this count again
        assertEquals(100, Game.hero.stats[0]);
    }

    @Test
    public void theFirstCriticalHitAchievementWantsTheTwoHundredHitsOfItsText() {
        PlayTest.newGame();
        synchronized (Game.instance) {
            ItemShop.purchased[0][9] = true; // achievements count in the full game
            try {
                SlotState.achievedFlags[0] = false;
                Achievements.critCount = 0;
                // 199 events leave the count one short of 200.
                for (int i = 0; i < 199; i++) {
                    Achievements.onEvent((byte) 0); // what each critical hit reports
                }
                assertFalse(Achievements.isUnlocked((byte) 0));
                Achievements.onEvent((byte) 0);
                assertTrue(Achievements.isUnlocked((byte) 0));
            } finally {
                ItemShop.purchased[0][9] = false;
            }
        }
        assertTrue(Achievements.getCondition((byte) 0).contains("200"));
    }

    @Test
    public void aCharmHasItsNameAndTakenOffLeavesItsSlotEmpty() {
        PlayTest.newGame();
        Equipment charm = Equipment.create((short) 1, (short) 27); // a charm (slot 4) of the ids 25-29
        assertEquals(charm.getName(), charm.getDisplayName());
        synchronized (Game.instance) {
            Game.hero.addItem(charm, false, null);
            Game.hero.equipItem(charm);
            assertEquals(charm.getEncoded(), Game.hero.getEquip(26));
            Game.hero.unequipItem(charm);
        }
        assertEquals(-1, Game.hero.getEquip(26));
    }
}
