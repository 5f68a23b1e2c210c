/*
 * Finishes video playback for a VideoPlayerView. It hides the controller, passes the event to any
 * outside completion listener, closes the video activity, clears Game.videoPlaying and restarts
 * the default music.
 */
package yc.djqczxykd.appyd;

import android.media.MediaPlayer;

import game.ui.Game;
import yc.sound.SoundManager;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoPlayerView videoView;

	CompletionListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (videoView.mediaController != null)
			videoView.mediaController.hide();
		if (videoView.completionListener != null){
			videoView.completionListener.onCompletion(videoView.mediaPlayer);
		}
		// Relies on VideoSurfaceDemo.onCreate having set instance. openVideo also calls this on a
		// failed open, so a bad source closes the screen too.
		VideoSurfaceDemo.instance.finish();
		Game.videoPlaying=false;
		SoundManager.playDefaultMusic();
	}
}
