/*
 * Drives the booted game through its menus with taps and keys in virtual screen coordinates and
 * checks sound. Music and the select effect follow the stored sound setting, even after the game
 * is booted again. Every effect id the game code names, or computes, is loaded into the effect
 * pool. The device plugin can build a player from a byte stream. registerMedia gives the clip and
 * sound0 a 1 s length before each test, and the first test sets screen before tap is used.
 */
package yc.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.AppContext;
import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.core.YiCaiGameActivity;
import com.yc.framework.plugin.data.AndroidPlayer;
import com.yc.framework.plugin.dialog.MidpDevice;
import com.yc.framework.plugin.virtual.VirtualDevice;

import game.ui.Game;
import game.ui.MainMenu;
import game.ui.TileMap2;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import yc.djqczxykd.appyd.GameActivity;
import yc.djqczxykd.appyd.R;
import yc.djqczxykd.appyd.VideoSurfaceDemo;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundManagerTest {
    /**
     * The view that receives every tap; only
     * soundSettingSwitchesMusicAndEffectsAndSurvivesARestart sets it, so tap needs that test's
     * setup.
     */
    private View screen;

    @Before
    public void registerMedia() {
        for (int id : new int[] { R.raw.sound0, R.raw.video }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://yc.djqczxykd.appyd/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void soundSettingSwitchesMusicAndEffectsAndSurvivesARestart() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        screen = NativeInput.plugin.getScreen().getView();
        toMenu(game);
        assertTrue(SoundManager.musicPlayer.isPlaying());
        tap(315, 210); // 设置
        assertTrue(clicked());

        waitFor(() -> MainMenu.currentMenu == 1 && !MainMenu.switching);
        tapCell(16, 4); // 关
        assertFalse(SoundManager.musicPlayer.isPlaying());
        // No select effect is heard on this tap because the sound is already switched off when it
        // is handled.
        assertFalse(clicked());

        // a restart: the game boots again with a new process's defaults and reads the stored setting
        SoundManager.enabled = true;
        Game.currentState = 0;
        waitFor(() -> Game.currentState == 1);
        toMenu(game);
        assertFalse(SoundManager.enabled);
        assertFalse(SoundManager.musicPlayer.isPlaying());
        tap(315, 210);
        assertFalse(clicked());
    }

    @Test
    public void everyEffectTheGamePlaysIsLoaded() throws Exception {
        Activity running = YiCaiGameActivity.activityInstance;
        // loadEffects needs an activity; a bare one is put in only when no game is running and is
        // always taken out again in finally.
        if (running == null) {
            YiCaiGameActivity.activityInstance = Robolectric.buildActivity(Activity.class).get();
        }
        try {
            SoundManager.loadEffects();
            TreeSet<Integer> played = new TreeSet<>();
            // Collects every SoundIds constant named in game code outside yc/sound, turning each
            // name into its int by reflection, so a name with no public static int field fails the
            // test.
            Pattern name = Pattern.compile("SoundIds\\.(\\w+)");
            for (Iterator<Path> it = Files.walk(Paths.get("src/main/java")).iterator(); it.hasNext();) {
                Path file = it.next();
                if (file.toString().endsWith(".java") && !file.startsWith("src/main/java/yc/sound")) {
                    for (Matcher m = name.matcher(new String(Files.readAllBytes(file), "UTF-8")); m.find();) {
                        played.add(SoundIds.class.getField(m.group(1)).getInt(null));
                    }
                }
            }
            // Ids the game computes rather than names: EFFECT_ATTACK1 plus 0 to 3.
            for (int i = 0; i < 4; i++) {
                played.add(SoundIds.EFFECT_ATTACK1 + i); // Hero.playSound, FollowerUnit
            }
            // Skill sounds from index arithmetic: idx 21..23 gives SKILL1+0, 27..29 gives +2,
            // 30..32 gives +3, 33..35 gives +4 and 36 gives +5; 24..26 are skipped, so SKILL1+1 is
            // added only if named elsewhere.
            for (int idx = 21; idx <= 36; idx++) {
                if (idx < 24 || idx > 26) {
                    played.add(SoundIds.SKILL1 + (idx - 21) / 3); // Hero.update
                }
            }
            for (int id : played) {
                try {
                    SoundManager.effects.play(id);
                } catch (NullPointerException e) {
                    fail("effect " + id + " is played but never loaded");
                }
            }
        } finally {
            YiCaiGameActivity.activityInstance = running;
        }
    }

    @Test
    public void theDeviceMakesAPlayerFromAStream() throws Exception {
        AppContext.getInstance().setHost(Robolectric.buildActivity(GameActivity.class).get());
        NativeInput.plugin = new MidpDevice();
        // The provider answers every data source, so the stream's contents need not be real media
        // for the player to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        assertTrue(NativeInput.plugin.createPlayer(new ByteArrayInputStream(new byte[16]), "audio/mpeg") instanceof AndroidPlayer);
    }

    /** Skips the opening clip with the back key, then the intro CG with a tap, and waits for the menu's buttons. */
    private void toMenu(GameActivity game) throws Exception {
        Intent clip = null;
        // Up to 100 idle() rounds of 50 ms each for the game to ask for the clip.
        for (int i = 0; i < 100 && clip == null; i++) {
            idle();
            clip = shadowOf(game).getNextStartedActivity();
        }
        VideoSurfaceDemo video = Robolectric.buildActivity(VideoSurfaceDemo.class, clip).setup().get();
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !Game.videoPlaying);
        // The centre of the 800x480 virtual screen, which skips the intro CG.
        tap(400, 240);
        waitFor(() -> MainMenu.menuActive);
    }

    private boolean clicked() {
        // Reading clears the pool's record, so each check sees only effects played since the last
        // one.
        boolean played = pool().wasResourcePlayed(R.raw.effect_select);
        pool().clearPlayed();
        return played;
    }

    private static ShadowSoundPool pool() {
        return shadowOf(SoundManager.effects.soundPool);
    }

    private void tapCell(int group, int cell) throws Exception {
        // r holds x, y, width and height; the tap goes to the cell's centre, for example {100, 50,
        // 40, 20} gives tap(120, 60).
        short[] r = TileMap2.getCellRectOffset(group, cell);
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    private void tap(int x, int y) throws Exception {
        // Maps virtual coordinates to view pixels as offset plus coordinate times scale; with
        // offsetX 10 and scaleX 2, x 315 becomes 640.
        float sx = VirtualDevice.offsetX + x * VirtualDevice.scaleX;
        float sy = VirtualDevice.offsetY + y * VirtualDevice.scaleY;
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time, and the looper runs between them so the game sees a
        // press before the release.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, sx, sy, 0));
        idle();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, sx, sy, 0));
        idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 300 rounds of 50 ms (about 15 s); the condition is checked again after the loop
        // so a timeout fails with "timed out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
