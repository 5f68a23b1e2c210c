/*
 * Plays short sound effects through a SoundPool with up to 8 simultaneous streams. load maps a
 * caller id to a SoundPool sample id. play looks that id up, plays at the current music volume and
 * remembers the stream per id. setEnabled(false) stops every remembered stream.
 */
package yc.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.yc.framework.core.YiCaiGameActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundEffects {
    boolean enabled = true;
    SoundPool soundPool;
    private HashMap soundIds = new HashMap();
    private HashMap streamIds = new HashMap();
    int volume;

    public SoundEffects() {

        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
        YiCaiGameActivity.activityInstance.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void play(int id) {
        if (this.enabled) {
            this.volume = VolumeHelper.getVolume();
            // load must already have run for this id. Otherwise the lookup yields null and
            // unboxing throws. Each id keeps only its latest stream, so earlier overlapping plays
            // of the same id are not tracked.
            this.streamIds.put(id, this.soundPool.play(((Integer) this.soundIds.get(id)).intValue(),
                    this.volume, this.volume, 1, 0, 1.0f));
        }
    }

    public final void load(int resourceId, int id) {
        // SoundPool loads in the background, but the sample id is returned at once, so a play made
        // right away may have nothing to play yet.
        int soundId = this.soundPool.load(YiCaiGameActivity.activityInstance, resourceId, 1);
        this.soundIds.put(id, soundId);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling stops the remembered streams but keeps the map. Enabling again does not
        // restart them.
        if (!enabled) {
            Iterator iterator = this.streamIds.entrySet().iterator();
            while (iterator.hasNext()) {
                int streamId = ((Integer) ((Map.Entry) iterator.next()).getValue())
                        .intValue();
                this.soundPool.stop(streamId);
            }
        }
    }
}
