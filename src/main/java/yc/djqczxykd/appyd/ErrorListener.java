/*
 * Handles playback errors from VideoPlayerView's MediaPlayer. It logs the codes, hides the
 * controller and lets an outside error listener claim the error. Returning false lets MediaPlayer
 * go on to call its completion listener, which closes the video screen.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoPlayerView videoView;

	ErrorListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(videoView.tag, "Error: " + what + "," + extra);
		if (videoView.mediaController != null)
			videoView.mediaController.hide();

		if ((videoView.errorListener != null)
				&& (videoView.errorListener.onError(videoView.mediaPlayer,
						what, extra))) {
			// An outside listener that returns true marks the error as handled, so MediaPlayer
			// does not go on to its completion step.
			return true;
		}

		if (videoView.getWindowToken() != null) {
			// Resources are fetched but no error dialog is shown
			videoView.context.getResources();
		}
		return false;

	}
}
