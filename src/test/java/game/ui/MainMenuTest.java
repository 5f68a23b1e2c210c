/*
 * Taps the main menu's buttons at fixed points of the 800x480 screen. Before each test, @Before
 * starts a fresh app that waits at a menu taking taps. Each tap is followed by a wait on the
 * menu's flags (state, currentMenu, switching) before the next one. The settings test taps cells
 * of form 16 and reads the sound choice back from storage, and the about test closes through form
 * 17. Exit is checked through Android's dialog, and more games through the caller that the billing
 * SDK records.
 */
package game.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.YiCaiGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import yc.sound.SoundManager;

/** The main menu's jobs, tapped on the running canvas at the buttons' places (MainMenu.buttonRects). */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {
    @Before
    public void atMenu() {
        GameRun.startToMenu();
    }

    @Test
    public void helpShowsThePictureAndATapClosesIt() {
        GameRun.tap(150, 270);
        GameRun.waitFor(() -> MainMenu.state == 4);
        assertNotNull(MainMenu.helpSprite);
        GameRun.tap(400, 240);
        GameRun.waitFor(() -> MainMenu.state == 0);
        assertNull(MainMenu.helpSprite);
    }

    @Test
    public void settingsTurnSoundOffAndOnAndKeepTheChoice() {
        GameRun.tap(350, 200);
        GameRun.waitFor(() -> MainMenu.currentMenu == 1 && !MainMenu.switching);
        GameRun.tapCell(16, 4);
        assertFalse(SoundManager.enabled);
        // The flag is flipped back by hand, so a loadSlot that returns true and restores false
        // shows that the choice was stored, not only kept in memory.
        SoundManager.enabled = true;
        assertTrue(RmsStore.loadSlot("RMS_YC_SOUND", RmsStore.activeSlot));
        assertFalse(SoundManager.enabled);
        GameRun.tapCell(16, 3);
        assertTrue(SoundManager.enabled);
        SoundManager.enabled = false;
        RmsStore.loadSlot("RMS_YC_SOUND", RmsStore.activeSlot);
        assertTrue(SoundManager.enabled);
        GameRun.tapCell(16, 5);
        GameRun.waitFor(() -> MainMenu.currentMenu == 0 && !MainMenu.switching);
    }

    @Test
    public void aboutOpensAndCloses() {
        GameRun.tap(350, 380);
        GameRun.waitFor(() -> MainMenu.currentMenu == 2 && !MainMenu.switching);
        GameRun.tapCell(17, 4);
        GameRun.waitFor(() -> MainMenu.currentMenu == 0 && !MainMenu.switching);
    }

    @Test
    public void exitOpensTheExitDialog() {
        GameRun.tap(100, 420);
        GameRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that leaves the game in the menu, as the state 2 checked
        // below shows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, Game.currentState);
    }

    @Test
    public void moreGamesCallsTheBillingSdk() {
        // The field is cleared first, so the assertSame below proves that this tap set it.
        EgamePay.moreGameFrom = null;
        GameRun.tap(700, 460);
        assertSame(YiCaiGameActivity.activityInstance, EgamePay.moreGameFrom);
    }
}
