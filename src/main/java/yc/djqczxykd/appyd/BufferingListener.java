/*
 * Records the MediaPlayer's latest buffering percentage into the owning video view's
 * bufferPercentage field, replacing the previous value on each update.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final VideoPlayerView videoView;

	BufferingListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.bufferPercentage = percent;
	}
}
