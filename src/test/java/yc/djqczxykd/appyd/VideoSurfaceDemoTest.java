/*
 * Checks the opening clip's handoff: the game activity is built and the looper driven until it
 * asks to start VideoSurfaceDemo, that activity is set up by hand with its surface created, and
 * after the clip's registered length has passed the test expects it to finish and the game's music
 * to be playing. registerMedia must run first, since the media durations it sets decide when the
 * clip ends.
 */
package yc.djqczxykd.appyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.yc.framework.core.J2meTestRunner;

import game.ui.Game;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import yc.sound.SoundManager;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VideoSurfaceDemoTest {
    @Before
    public void registerMedia() {
        // The clip is given 1000 ms, so the idle(1000) later in the test is enough to reach its
        // end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://yc.djqczxykd.appyd/" + R.raw.video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // sound0 gets 5000 ms, longer than any wait after the clip, so the music player is still
        // playing when it is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://yc.djqczxykd.appyd/" + R.raw.sound0),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void openingClipPlaysThenTheGameGoesOnWithItsMusic() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent clip = null;
        // Up to 100 rounds of 100 ms (about 10 s) for the game to ask for the clip; the loop stops
        // at the first started-activity intent.
        for (int i = 0; i < 100 && clip == null; i++) {
            idle(100);
            clip = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("the game starts no clip", clip);
        assertEquals(VideoSurfaceDemo.class.getName(), clip.getComponent().getClassName());
        assertTrue(Game.videoPlaying);

        ActivityController<VideoSurfaceDemo> video = Robolectric.buildActivity(VideoSurfaceDemo.class, clip).setup();
        VideoPlayerView view = (VideoPlayerView) shadowOf(video.get()).getContentView();
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates the surface itself, so the view would not start
        // playing without these calls.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface); // what the window manager does once the view is shown
        }
        idle(100);
        assertTrue(view.isPlaying());
        // A volume key is not a skip key: the clip and Game.videoPlaying must stay on.
        video.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)); // plays on
        assertTrue(Game.videoPlaying);

        idle(1000);
        assertTrue(video.get().isFinishing());
        assertFalse(Game.videoPlaying);
        assertTrue(SoundManager.musicPlayer.isPlaying());
    }

    /**
     * The real sleep gives other threads the same span that the main looper's clock is advanced
     * by, so both move on together.
     */
    private static void idle(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
