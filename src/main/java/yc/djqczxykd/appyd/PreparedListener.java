/*
 * Handles the video view's MediaPlayer finishing preparation: it marks the view prepared, notifies
 * the view's own listener, enables the controller and copies the video size into the view. Any
 * seek or start queued in seekWhenPrepared and startWhenPrepared runs here only if playback can
 * begin at once; otherwise it stays queued for SurfaceCallback.surfaceChanged.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayerView videoView;

	PreparedListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		videoView.prepared = true;
		if (videoView.preparedListener != null) {
			videoView.preparedListener.onPrepared(videoView.mediaPlayer);
		}
		if (videoView.mediaController != null)
			videoView.mediaController.setEnabled(true);
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();

		// Example: a 640x360 video on a 1280x720 surface fixes the holder to 640x360 but starts
		// nothing here; the later surfaceChanged reporting 640x360 applies the queued seek and
		// start.
		if ((videoView.videoWidth != 0) && (videoView.videoHeight != 0)) {
			videoView.getHolder().setFixedSize(videoView.videoWidth,
					videoView.videoHeight);
			if ((videoView.surfaceWidth == videoView.videoWidth)
					&& (videoView.surfaceHeight == videoView.videoHeight)) {
				if (videoView.seekWhenPrepared != 0) {
					videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
					videoView.seekWhenPrepared = 0;
				}
				if (videoView.startWhenPrepared) {
					videoView.mediaPlayer.start();
					videoView.startWhenPrepared = false;
					if (videoView.mediaController != null)
						videoView.mediaController.show();
				} else if ((!videoView.isPlaying())
						&& ((videoView.seekWhenPrepared != 0) || (videoView
								.getCurrentPosition() > 0))
						&& (videoView.mediaController != null))
					videoView.mediaController.show(0);
			}
		}else {
			if (videoView.seekWhenPrepared != 0) {
				videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
				videoView.seekWhenPrepared = 0;
			}
			if (videoView.startWhenPrepared) {
				videoView.mediaPlayer.start();
				videoView.startWhenPrepared = false;
			}
		}
	}
}
