/*
 * Reads the current music-stream volume index from the system AudioManager. The AudioManager is
 * fetched from the main game activity when the class is first initialized, so that activity must
 * exist before any use.
 */
package yc.sound;

import android.content.Context;
import android.media.AudioManager;

import com.yc.framework.core.YiCaiGameActivity;

public final class VolumeHelper {
    private static AudioManager audioManager = (AudioManager)YiCaiGameActivity.activityInstance
            .getSystemService(Context.AUDIO_SERVICE);
    private static int maxVolume = VolumeHelper.audioManager
            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    public static int getVolume() {
        return VolumeHelper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }
}
