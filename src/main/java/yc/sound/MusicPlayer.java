/*
 * Keeps a static registry of MusicPlayer instances, each wrapping a MediaPlayer and a PlayerState,
 * so that one global switch can pause or resume them all. The constructor is private. finalize
 * releases the wrapped player and drops the instance from the registry.
 */
package yc.sound;

import android.media.MediaPlayer;

import java.util.Enumeration;
import java.util.Vector;

public final class MusicPlayer {
    MediaPlayer player;
    PlayerState state = PlayerState.Stop;
    static Vector players = new Vector();

    private MusicPlayer() {
    }

    public static void setAllEnabled(boolean enable) {
        MusicPlayer.enabled = enable;
        if (enable) {
            Enumeration enumeration = MusicPlayer.players.elements();
            while (enumeration.hasMoreElements()) {
                MusicPlayer musicPlayer = (MusicPlayer)enumeration
                        .nextElement();
                // Disabling pauses a player without changing its state, so a player still marked
                // Playing restarts here, while one that is stopped or paused stays silent.
                if (musicPlayer.state == PlayerState.Playing
                        && !musicPlayer.player.isPlaying()) {
                    musicPlayer.player.start();
                }
            }
        } else {
            Enumeration enumeration = MusicPlayer.players.elements();
            while (enumeration.hasMoreElements()) {
                MusicPlayer musicPlayer = (MusicPlayer)enumeration
                        .nextElement();
                if (musicPlayer.player.isPlaying()) {
                    musicPlayer.player.pause();
                }
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Only an instance that still holds a player is released, removed and marked Destroyed.
        if (this.player != null) {
            this.player.release();
            this.player = null;
            MusicPlayer.players.removeElement(this);
            this.state = PlayerState.Destroyed;
        }
    }

    static boolean enabled;

}
