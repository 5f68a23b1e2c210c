/*
 * Seek-completion callback for the video view; it keeps a reference to the view but takes no
 * action when a seek finishes.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final VideoPlayerView videoView;

	SeekCompleteListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
	}
}
