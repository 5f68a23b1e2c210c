package yc.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

import cn.egame.terminal.paysdk.EgamePay;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import game.ui.Equipment;
import game.ui.Game;
import game.ui.GameMidlet;
import game.ui.GameRun;
import game.ui.PlayTest;
import game.ui.RmsStore;
import game.ui.UiController;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchases and the exit dialog through the billing SDK's stand-in, in a new game on the running app. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BillingTest {
    @Before
    public void newGame() {
        // Every test starts from a new game. The statics stay in this process, so each test must
        // leave them usable for the next.
        PlayTest.newGame();
    }

    /** The device's Back key, delivered to the activity; returns the dialog it opens. */
    private static AlertDialog pressBack() {
        // The dialog already latest is recorded, so the wait below is for a new one rather than
        // the one a previous press opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        YiCaiGameActivity.activityInstance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Buys as the shop screens do and waits for the game loop to take the SDK's answer. */
    private static void buy(int category, int item) {
        ItemShop.purchase(category, item);
        GameRun.waitFor(() -> PaymentHelper.payStatus == 0);
        // An empty block still waits until the game thread releases the lock, so the asserts see
        // the whole frame's result.
        synchronized (GameMidlet.game) { // the frame that handled it is over
        }
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void backThenCancelPlaysOnAndBackAsksAgain() {
        AlertDialog dialog = pressBack();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Both later waits count from this one value: +5 ticks, then +10.
        long ticks = UiController.playTicks;
        GameRun.waitFor(() -> UiController.playTicks > ticks + 5); // the world moves on
        assertFalse(dialog.isShowing());
        AlertDialog again = pressBack();
        // Back opens a new dialog each time; the cancelled one is not shown again.
        assertNotSame(dialog, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.waitFor(() -> UiController.playTicks > ticks + 10);
        assertNotNull(GameMidlet.midlet);
    }

    @Test
    public void backThenExitDestroysTheMidletAndFinishes() {
        Activity activity = YiCaiGameActivity.activityInstance;
        pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The manager is installed after the click but before GameRun.idle(), which runs the exit.
        // The empty checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() { // the app ends its process with System.exit: not the test's
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            GameRun.idle();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in finally, whatever happened, so later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertNull(GameMidlet.midlet);
    }

    @Test
    public void theFullGameAndAnItemAreRefusedUnpaidAndCanBeTriedAgain() {
        int money = Game.money;
        int items = Game.hero.inventory.size();
        String bought = Arrays.deepToString(ItemShop.purchased);
        // No answerNextPaid has been called here, and the asserts expect each payment to fail with
        // code -1.
        buy(0, 9); // the full game
        assertEquals("道具TOOL1支付失败：错误代码：-1", shownMessage());
        buy(0, 1); // silver, asked again
        assertEquals("道具TOOL5支付失败：错误代码：-1", shownMessage());
        assertFalse(ItemShop.isGameActivated());
        assertEquals(money, Game.money);
        assertEquals(items, Game.hero.inventory.size());
        // Arrays are compared through deepToString, against the snapshot taken before the
        // purchases.
        assertEquals(bought, Arrays.deepToString(ItemShop.purchased));
    }

    @Test
    public void aPaymentTheTestAnswersPaidGrantsTheGoodsAndSavesThem() {
        int money = Game.money;
        EgamePay.answerNextPaid();
        buy(0, 1); // silver
        assertEquals(money + 5000, Game.money);
        // answerNextPaid is called again before the second purchase.
        EgamePay.answerNextPaid();
        buy(0, 4); // double attack, bought once
        assertTrue(ItemShop.isDoubleAttackBought());
        // The flag is cleared only in memory, so the loadSlot below must restore it from the
        // store.
        ItemShop.purchased[0][4] = false;
        assertTrue(RmsStore.loadSlot("RMS_YC_SMS", RmsStore.activeSlot));
        assertTrue(ItemShop.isDoubleAttackBought());
        assertTrue(RmsStore.loadSlot("RMS_YC_ROL_HD2", RmsStore.activeSlot));
    }

    @Test
    public void theFirstGiftClaimedInTheSecondAreaGivesItsSilverAndTools() {
        EgamePay.answerNextPaid();
        buy(0, 9); // the full game: its points unlock the first gift
        // The actors are cleared under the game lock, so the game thread never sees a half-cleared
        // array during a frame.
        synchronized (GameMidlet.game) { // the fighters and the arena (ids 1..9) leave the way east free
            for (int id = 1; id < 10; id++) {
                Game.actors[id] = null;
            }
        }
        YiCaiGameActivity.activityInstance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        GameRun.waitFor(() -> Game.sceneId == 1); // through the exit
        // The key is released only after the scene changes; until then the hero keeps walking
        // right.
        YiCaiGameActivity.activityInstance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        int money = Game.money;
        buy(1, 0); // 500 silver, tools 0 and 3 five each
        assertEquals(money + 500, Game.money);
        assertEquals(5, ((Equipment) Game.hero.bag.get("0")).data[2]);
        assertEquals(5, ((Equipment) Game.hero.bag.get("3")).data[2]);
        ItemShop.purchased[0][9] = false; // a trial again for the tests after this one (the statics stay in this process)
    }
}
