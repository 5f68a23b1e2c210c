package yc.djqczxykd.appyd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.dialog.MidpDevice;
import com.yc.framework.plugin.virtual.VirtualDevice;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Starting the program"), not a test: starts the manifest's launcher activity under
 * Robolectric, lets the app run (starting the activities it asks for), feeds it the steps of -Dplay ("wait N" = N x
 * 0.1 s, "tap X Y" in the 800x480 screen, "key CODE" as a MIDP key code, "touch X Y N"/"hold CODE N" held N x 0.1 s,
 * "button N" on the dialog shown) as the events a device delivers to the window in front, prints each dialog as it
 * shows, and writes the virtual screen to target/screen-N.png after each step and target/screen.png.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
    /**
     * The front of this deque is the activity in front. Starting an activity pushes it and
     * finishing pops it, but the bottom entry is never popped, so peek() never gives null.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Each holder is created only once; without this set, every tick would call surfaceCreated
     * again.
     */
    private final Set<SurfaceHolder> shownSurfaces = new HashSet<>();
    /**
     * This holds the last dialog printed. It is compared by identity, so each dialog is printed
     * once, even if it stays the latest for many ticks.
     */
    private AlertDialog shownDialog;

    @Test
    public void run() throws Exception {
        // the device's media: the opening video lasts 2 s, the sounds play on
        DataSource video = DataSource.toDataSource("android.resource://yc.djqczxykd.appyd/" + R.raw.video);
        // Every source other than the video reports Integer.MAX_VALUE ms, so music and effects
        // never complete during a run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(video) ? 2000 : Integer.MAX_VALUE, 0));
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yc.djqczxykd.appyd");
        startActivity(start);
        int step = 0;
        // The default "wait 50" lets the app run 5 s. A blank step, such as after a trailing ";",
        // leaves a[0] empty and only ticks and saves.
        for (String command : System.getProperty("play", "wait 50").split(";")) {
            String[] a = command.trim().split("\\s+");
            // the window in front (the dialog shown, else the activity) takes the step's down and up, as on a device
            Window.Callback window = shownDialog != null && shownDialog.isShowing() ? shownDialog : activities.peek().get();
            if (a[0].equals("wait")) {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    tick();
                }
            } else if (a[0].equals("tap") || a[0].equals("touch")) {
                // The step's coordinates are in the 800x480 game screen and become view pixels by
                // offset and scale. For example, offsetX 40 and scaleX 1.5 turn x 100 into 190.
                float x = VirtualDevice.offsetX + Integer.parseInt(a[1]) * VirtualDevice.scaleX;
                float y = VirtualDevice.offsetY + Integer.parseInt(a[2]) * VirtualDevice.scaleY;
                long down = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                // Without N the press is held for one tick. Down and up share the same downTime,
                // so they form one gesture.
                for (int i = a.length > 3 ? Integer.parseInt(a[3]) : 1; i > 0; i--) {
                    tick();
                }
                window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            } else if (a[0].equals("key") || a[0].equals("hold")) {
                int code = Integer.parseInt(a[1]);
                // Android key codes are searched upward from 1, and the first whose mapping gives
                // the MIDP code is used. No match up to getMaxKeyCode() throws.
                int key = 1; // the Android key whose code the device maps to this MIDP code
                while (NativeInput.plugin.mapKeyCode(key) != code) {
                    if (++key > KeyEvent.getMaxKeyCode()) {
                        throw new IllegalArgumentException("no key gives MIDP code " + code);
                    }
                }
                long down = SystemClock.uptimeMillis();
                window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, key, 0));
                for (int i = a.length > 2 ? Integer.parseInt(a[2]) : 1; i > 0; i--) {
                    tick();
                }
                window.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, key, 0));
            } else if (a[0].equals("button")) { // 1, 2, 3: the shown dialog's positive, negative, neutral button
                // AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and
                // -3, hence the negation. This step needs a dialog shown before it.
                System.out.println("button " + a[1] + ": " + shownDialog.getButton(-Integer.parseInt(a[1])).getText());
                shownDialog.getButton(-Integer.parseInt(a[1])).performClick();
            } else if (a[0].length() > 0) {
                throw new IllegalArgumentException("unknown step: " + command);
            }
            // Every step, even "wait 0", ends with one more tick before its screen is saved.
            // Screens are numbered from 1.
            tick();
            save("target/screen-" + ++step + ".png");
        }
        // The final screen repeats the last step's screen under a fixed name.
        save("target/screen.png");
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        if (!activities.isEmpty()) {
            // The activity behind is paused first, as on a device; setup() then creates, starts
            // and resumes the new one.
            activities.peek().pause();
        }
        // The intent must name its component's class explicitly; the launch intent and the app's
        // explicit intents do.
        activities.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
    }

    /** 0.1 s of the app's life; the activity in front finishes or starts another as on a device. */
    private void tick() throws Exception {
        // The sleep gives the app's own threads real time. idleFor then advances the main looper's
        // clock by the same 0.1 s and runs what is due.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A finishing launcher activity at the bottom stays on the stack, so there is always an
        // activity in front.
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().resume();
        }
        // At most one newly started activity is taken per tick; any further ones wait for later
        // ticks.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            startActivity(next);
        }
        // Surfaces are looked for on every tick, because views may be added after the activity
        // starts.
        showSurfaces(activities.peek().get().getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is dismissed and is still the latest is neither printed again nor made the
        // front window.
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            StringBuilder text = new StringBuilder("dialog: " + shadowOf(dialog).getMessage());
            for (int n = 1; n <= 3; n++) {
                Button button = dialog.getButton(-n);
                // Buttons that are absent or have empty text are left out of the line.
                text.append(button != null && button.getText().length() > 0 ? " [button " + n + ": " + button.getText() + "]" : "");
            }
            System.out.println(text);
        }
    }

    /** What the window manager does for a SurfaceView once it is shown: its surface is created. */
    private void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // Holders without callbacks are not marked, so a SurfaceView that registers its
            // callback later is created on a later tick.
            if (!holder.getCallbacks().isEmpty() && shownSurfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(String name) throws Exception {
        // The target directory must already exist; FileOutputStream throws FileNotFoundException
        // otherwise.
        try (FileOutputStream out = new FileOutputStream(name)) {
            synchronized (Display.getDisplay(null).getCurrent()) { // a whole frame: the game paints under its lock
                MidpDevice.screenBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("screen: " + name);
    }
}
