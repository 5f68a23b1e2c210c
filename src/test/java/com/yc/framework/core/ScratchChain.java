package com.yc.framework.core;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import com.yc.framework.plugin.dialog.MidpDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import yc.djqczxykd.appyd.GameActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScratchChain {
    public static String log = "";
    public static class C extends Canvas {
        protected void paint(Graphics g) { g.setColor(0xff0000); g.fillRect(0, 0, 100, 100); log += "paint;"; }
        protected void pointerPressed(int x, int y) { log += "pp" + x + "," + y + ";"; }
        protected void pointerReleased(int x, int y) { log += "pr" + x + "," + y + ";"; }
        protected void keyPressed(int k) { log += "kp" + k + ";"; }
        protected void keyReleased(int k) { log += "kr" + k + ";"; }
    }
    public static class M extends MIDlet {
        protected void startApp() { Display.getDisplay(this).setCurrent(new C()); }
        protected void pauseApp() {}
        protected void destroyApp(boolean b) {}
    }
    @Test public void chain() throws Exception {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppContext.getInstance().launchMidlet(M.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LOG1 " + log + " content=" + a.getContentView() + " screen=" + NativeInput.plugin.getScreen().getView() + " scale=" + com.yc.framework.plugin.virtual.VirtualDevice.scaleX);
        View v = NativeInput.plugin.getScreen().getView();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 215, 180, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 215, 180, 0));
        v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        for (int i = 0; i < 5; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        System.out.println("LOG2 " + log + " pixel=" + Integer.toHexString(MidpDevice.screenBuffer.getPixel(50, 50)));
    }
}
