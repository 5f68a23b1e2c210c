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

import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.virtual.VirtualDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import yc.djqczxykd.appyd.GameActivity;
import yc.djqczxykd.appyd.VideoSurfaceDemo;
import yc.sound.SoundManager;

/** Runs the app and drives the running canvas the way the device does. */
final class GameRun {
    private static boolean started;

    /** Starts the launcher activity once (the game and its loop then live on from test to test) and waits for the main menu. */
    static void startToMenu() {
        for (int id : SoundManager.musicIds) { // Robolectric's media player plays only what a test describes
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://yc.djqczxykd.appyd/" + id), new MediaInfo(60000, 0));
        }
        if (!started) {
            started = true;
            Game.frameDelay = 5L;
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitFor(() -> Game.currentState != 0);
            Intent video = shadowOf(activity).getNextStartedActivity();
            if (video != null) {
                // the opening video: a key skips it, as on the device
                Activity player = Robolectric.buildActivity(VideoSurfaceDemo.class, video).setup().get();
                View view = player.findViewById(android.R.id.content);
                ((ViewGroup) view).getChildAt(0).onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            }
        }
        waitFor(() -> Game.currentState == 2 && MainMenu.menuActive);
        waitFor(() -> !MainMenu.switching && MainMenu.state == 0);
    }

    /** A tap at (x, y) of the 800x480 screen, delivered to the game's view. */
    static void tap(int x, int y) {
        View view = NativeInput.plugin.getScreen().getView();
        float vx = VirtualDevice.offsetX + x * VirtualDevice.scaleX;
        float vy = VirtualDevice.offsetY + y * VirtualDevice.scaleY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
        idle();
    }

    /** A tap in the middle of a cell of a UI form, where the form's hit test looks. */
    static void tapCell(int form, int cell) {
        short[] r = TileMap2.getCellRect(form, cell);
        tap(r[0] - TileMap2.offsetX + r[2] / 2, r[1] - TileMap2.offsetY + r[3] / 2);
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
