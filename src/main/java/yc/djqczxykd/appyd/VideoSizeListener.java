/*
 * Copies the player's reported video size into VideoPlayerView. Once both width and height are
 * nonzero, it fixes the surface buffer to that size. A zero dimension leaves the surface size
 * unchanged.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;

final class VideoSizeListener implements
		MediaPlayer.OnVideoSizeChangedListener {
	final VideoPlayerView videoView;

	VideoSizeListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		if (videoView.callback != null) {
			VideoCallback callback = videoView.callback;
		}
		if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0))
			videoView.getHolder().setFixedSize(videoView.videoWidth,
					videoView.videoHeight);
	}
}
