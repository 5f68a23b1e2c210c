package yc.djqczxykd.appyd;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.RenderConfig;

import com.yc.framework.core.AppContext;
import com.yc.framework.core.CanvasRenderer;
import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.core.YiCaiGameActivity;

import game.ui.GameMidlet;
import game.ui.InputState;
import game.ui.UiController;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain: Android starts the launcher activity, which starts the game's MIDlet; input reaches the game. */
@RunWith(J2meTestRunner.class)
@Config(qualifiers = "w1600dp-h960dp-land-mdpi") // the window is twice the game's 800x480 screen
public class GameActivityTest {
    @Before
    public void freshProcess() throws Exception { // the statics a new process starts with
        // The instance field is private, so it is cleared through reflection.
        Field context = AppContext.class.getDeclaredField("instance");
        context.setAccessible(true);
        context.set(null, null);
        YiCaiGameActivity.activityInstance = null;
        GameMidlet.game = null;
        CanvasRenderer.recycle();
        // Robolectric's media player needs info for every source, or preparing a sound fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the app's sounds play
    }

    @Test
    public void launcherActivityStartsTheMidletWithTheGameShown() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertNotNull(GameMidlet.midlet);
        assertSame(GameMidlet.game, Display.getDisplay(GameMidlet.midlet).getCurrent());
        // The screen's view is the activity's whole content.
        assertSame(NativeInput.plugin.getScreen().getView(), activity.getContentView());
    }

    @Test
    public void theActivityCreatedAgainInTheSameProcessShowsTheGame() { // the MIDlet runs on
        // The first activity is destroyed while the MIDlet and its statics live on.
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs what the new activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(NativeInput.plugin.getScreen().getView(), again.getContentView());
    }

    @Test
    public void theScreenGoesOverTheGlViewAndWithoutGlAlone() throws Exception {
        // GL view wanted but GL not enabled: the screen stands alone as the content.
        RenderConfig.useGlView = true;
        try {
            GameActivity noGl = Robolectric.buildActivity(GameActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(NativeInput.plugin.getScreen().getView(), noGl.getContentView());

            // A second start needs the statics reset again.
            freshProcess();
            RenderConfig.glEnabled = true; // onCreate makes the GL view the content before the screen is shown
            GameActivity gl = Robolectric.buildActivity(GameActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup overlay = (ViewGroup) NativeInput.plugin.getScreen().getView().getParent();
            assertTrue(overlay.getChildAt(0) instanceof GLSurfaceView);
            // The overlay is the content's first child, with the GL view beneath the screen.
            assertSame(overlay, ((ViewGroup) gl.findViewById(android.R.id.content)).getChildAt(0));
        } finally {
            RenderConfig.useGlView = false;
            RenderConfig.glEnabled = false;
        }
    }

    @Test
    public void virtualDeviceSetUpWithoutAnActivity() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Recycled so the virtual device is built again without any activity.
        CanvasRenderer.recycle();
        assertNotNull(CanvasRenderer.initVirtualDevice(null));
    }

    @Test
    public void aCanvasReplacedIsHiddenAndAnAlertShowsItsText() {
        Robolectric.buildActivity(GameActivity.class).setup();
        Display display = Display.getDisplay(GameMidlet.midlet);
        boolean[] hidden = new boolean[1];
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }

            protected void hideNotify() {
                hidden[0] = true;
            }
        });
        display.setCurrent(new Alert("Note", "Saved.", null, AlertType.CONFIRMATION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden[0]);
        assertEquals("Saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The game's canvas is made current again after the alert.
        display.setCurrent(GameMidlet.game);
    }

    @Test
    public void tapArrivesInScreenCoordinatesAndKeyAsItsMidpCode() {
        Robolectric.buildActivity(GameActivity.class).setup();
        View view = NativeInput.plugin.getScreen().getView();
        long now = SystemClock.uptimeMillis();

        // The window is twice the game's size: (642, 246) halves to (321, 123).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 642, 246, 0));
        assertEquals(321, UiController.pointerX);
        assertEquals(123, UiController.pointerY);

        // Cleared so the assert sees only this key.
        InputState.heldKeys = 0;
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        // The centre key sets the bit that toKeyMask(5) gives.
        assertTrue((InputState.heldKeys & InputState.toKeyMask(5)) != 0);
    }
}
