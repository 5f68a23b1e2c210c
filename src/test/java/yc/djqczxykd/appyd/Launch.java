package yc.djqczxykd.appyd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.dialog.MidpDevice;
import com.yc.framework.plugin.virtual.VirtualDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.yc.framework.core.J2meTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Starting the program"), not a test: starts the manifest's launcher activity under
 * Robolectric, lets the app run, feeds it the steps of -Dplay ("wait N" = N x 0.1 s, "tap X Y" in the 800x480
 * screen, "key CODE" as a MIDP key code) as the touch and key events a device delivers to the game's view, and
 * writes the virtual screen to target/screen-N.png after each step (and target/screen.png at the end).
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the device plays the app's sounds
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yc.djqczxykd.appyd");
        Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup();
        View view = NativeInput.plugin.getScreen().getView();
        int step = 0;
        for (String command : System.getProperty("play", "wait 50").split(";")) {
            String[] a = command.trim().split("\\s+");
            if (a[0].equals("wait")) {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    tick();
                }
            } else if (a[0].equals("tap")) {
                float x = VirtualDevice.offsetX + Integer.parseInt(a[1]) * VirtualDevice.scaleX;
                float y = VirtualDevice.offsetY + Integer.parseInt(a[2]) * VirtualDevice.scaleY;
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                tick();
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            } else if (a[0].equals("key")) {
                int code = Integer.parseInt(a[1]);
                int key = 1; // the Android key whose code the device maps to this MIDP code
                while (NativeInput.plugin.mapKeyCode(key) != code) {
                    if (++key > KeyEvent.getMaxKeyCode()) {
                        throw new IllegalArgumentException("no key gives MIDP code " + code);
                    }
                }
                long down = SystemClock.uptimeMillis();
                view.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, key, 0));
                tick();
                view.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, key, 0));
            } else if (a[0].length() > 0) {
                throw new IllegalArgumentException("unknown step: " + command);
            }
            tick();
            save("target/screen-" + ++step + ".png");
        }
        save("target/screen.png");
    }

    private static void tick() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void save(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(name))) {
            MidpDevice.screenBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name);
    }
}
