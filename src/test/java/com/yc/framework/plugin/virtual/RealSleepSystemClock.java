package com.yc.framework.plugin.virtual;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock (robolectric.properties names it), except that sleep() on a background thread really
 * sleeps, as on a device. Robolectric's own sleep() only moves its clock on, which turns KeyRepeatThread's 40 ms poll
 * into a busy loop that races the clock ahead of everything the main looper schedules.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // On the main looper the paused clock only advances, keeping Robolectric's scheduled tasks
        // in step with it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the sleeping thread can still see it and stop.
            Thread.currentThread().interrupt();
        }
    }
}
