/*
 * Ties the video view's MediaPlayer to the life of its drawing surface. Creating the surface
 * stores the holder and opens the video, each size change is recorded and may start playback, and
 * destroying the surface releases the player.
 */
package yc.djqczxykd.appyd;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final VideoPlayerView videoView;

	SurfaceCallback(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
		videoView.surfaceWidth = w;
		videoView.surfaceHeight = h;
		if (videoView.mediaPlayer == null) {
			return;
		}
		// Playback starts only once the player is prepared and the surface has reached the video's
		// size, the same test PreparedListener makes, so whichever of the two events comes second
		// applies the queued seek and starts.
		if ((!videoView.prepared) || (videoView.videoWidth != w)
				|| (videoView.videoHeight != h))
			return;
		if (videoView.seekWhenPrepared != 0) {
			videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
			videoView.seekWhenPrepared = 0;
		}
		videoView.mediaPlayer.start();
		if (videoView.mediaController != null) {
			videoView.mediaController.show();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		videoView.surfaceHolder = holder;
		videoView.openVideo();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		videoView.surfaceHolder = null;
		if (videoView.mediaController != null)
			videoView.mediaController.hide();
		if (videoView.mediaPlayer != null) {
			videoView.mediaPlayer.reset();
			videoView.mediaPlayer.release();
			// With the field null, surfaceChanged returns early until surfaceCreated opens a new
			// player.
			videoView.mediaPlayer = null;
		}
	}
}
