package game.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.yc.framework.core.AppContext;
import com.yc.framework.core.CanvasRenderer;
import com.yc.framework.core.NativeInput;
import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.virtual.VirtualDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import yc.djqczxykd.appyd.GameActivity;
import yc.djqczxykd.appyd.VideoSurfaceDemo;

/** Starts the app and drives the running canvas the way the device does. */
public final class GameRun {
    /** Starts the launcher activity as in a new process, skips the opening video with a key, and waits for the CG. */
    static void start() {
        // With no game running yet there is no loop to hold off, so the class itself serves as the
        // lock.
        synchronized (Game.instance != null ? Game.instance : GameRun.class) { // between two steps of a running loop
            Game.videoPlaying = true; // holds the loop until the new activity is up
            Game.currentState = 0;
            CgPlayer.cgIndex = -1;
            Game.frameDelay = 5L;
            try { // the statics a new process starts with
                // Clears the app context's static instance so the new activity builds it again, as
                // a fresh process would.
                Field context = AppContext.class.getDeclaredField("instance");
                context.setAccessible(true);
                context.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            YiCaiGameActivity.activityInstance = null;
            Game.dialogs.removeAllElements(); // else the CG's tap closes an earlier test's talk
            GameMidlet.game = null;
            CanvasRenderer.recycle();
        }
        // Every data source reports a duration of Integer.MAX_VALUE ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0)); // the app's sounds play on
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Released only after setup, so the loop's first step runs against the new activity.
        Game.videoPlaying = false;
        waitFor(() -> Game.currentState == 1);
        // Robolectric only records a started activity, so the video player is built from the
        // intent the game sent.
        Intent video = shadowOf(activity).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(VideoSurfaceDemo.class, video).setup().get();
        View view = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // The key goes straight to the player's content view; this is what skips the video.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /** Starts the app, skips the CG with a tap and waits until the menu takes taps. */
    public static void startToMenu() {
        start();
        tap(400, 240);
        // state 2 is set before MainMenu.enter resets an earlier menu's flags
        waitForStep(() -> Game.currentState == 2 && MainMenu.menuActive && !MainMenu.switching && MainMenu.state == 0);
    }

    /** A tap at (x, y) of the 800x480 screen, delivered to the game's view. */
    public static void tap(int x, int y) {
        View view = NativeInput.plugin.getScreen().getView();
        // Maps the 800x480 game screen onto the view. For example, offset 0 and scale 1.5 turn x
        // 400 into 600.
        float vx = VirtualDevice.offsetX + x * VirtualDevice.scaleX;
        float vy = VirtualDevice.offsetY + y * VirtualDevice.scaleY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // Down and up share one point, so there is no movement between them, only a 50 ms press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
        // Lets the main looper deliver what the touch posted before the caller checks anything.
        idle();
    }

    /** A tap in the middle of a cell of a UI form, where the form's hit test looks. */
    static void tapCell(int form, int cell) {
        short[] r = TileMap2.getCellRect(form, cell);
        // The rect is x, y, width, height in map space. A rect (100, 50, 40, 20) with zero offsets
        // gives a tap at (120, 60).
        tap(r[0] - TileMap2.offsetX + r[2] / 2, r[1] - TileMap2.offsetY + r[3] / 2);
    }

    /** As waitFor, with the condition read between two steps of the game: once it holds, the step that made it so is whole. */
    static void waitForStep(BooleanSupplier condition) {
        waitFor(() -> {
            // Game.instance must already exist here: locking on null throws, so call this only
            // after start.
            synchronized (Game.instance) {
                return condition.getAsBoolean();
            }
        });
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 20 ms real sleep plus 20 ms of looper time, about 20 s, before
        // giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
        }
        // The condition is read once more, so one that came true on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** True once play has begun (state 4); until then taps the new game's story text on (跳过), a line a tap, as a player does. */
    public static boolean playing() {
        if (ScrollCredits.introDone) {
            // The skip button's place on the 800x480 screen.
            tap(750, 450);
        }
        synchronized (Game.instance) { // the menu starts the game while it paints, passing through state 4
            return Game.currentState == 4;
        }
    }

    public static void idle() {
        try {
            // The real sleep lets the game thread step. idleFor then advances Robolectric's clock
            // for the main looper.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
