/*
 * A SurfaceView that plays a video through an Android MediaPlayer and serves as the control target
 * for a MediaController. setVideoURI stores the source and calls openVideo, which does nothing
 * until both videoUri and surfaceHolder are set. Playback state is shared through package-private
 * fields with the listener objects built in the field initializers: prepared, the video size,
 * bufferPercentage, and the deferred seekWhenPrepared and startWhenPrepared. Before the player is
 * prepared, start and seekTo only record those deferred values.
 */
package yc.djqczxykd.appyd;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

import game.ui.Game;
import yc.sound.SoundManager;

public final class VideoPlayerView extends SurfaceView implements
		MediaController.MediaPlayerControl {
	String tag = "MyVideoView";

	int surfaceWidth;
	int surfaceHeight;
	int videoWidth;
	int videoHeight;
	private Uri videoUri;
	
	/**
	 * Position passed to seekTo while the player was not prepared. setVideoURI resets it to 0.
	 */
	int seekWhenPrepared;
	int bufferPercentage;
	/**
	 * Cache for getDuration, where -1 means unknown. It is reset in openVideo and whenever
	 * getDuration finds no prepared player.
	 */
	private int duration;
	/**
	 * Set false in openVideo. It gates every call below that would touch the player before
	 * prepareAsync has finished.
	 */
	boolean prepared;
	boolean startWhenPrepared;
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	MediaController mediaController;
	/**
	 * Outside listeners, which may be null. The internal listeners do their own work first and
	 * then forward to these.
	 */
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnErrorListener errorListener;
	VideoCallback callback;
	Context context;
	/**
	 * Created in the constructor and released in onDetachedFromWindow.
	 */
	private AudioTrack audioTrack;
	public VideoPlayerView(Context context) {
		super(context);
		this.context = context;
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Minimum buffer size for 44.1 kHz mono 16-bit PCM, which is used as the track's buffer
		// size.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, audioFormat);
		if(audioTrack==null){
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
		            44100, AudioFormat.CHANNEL_OUT_MONO,
		            audioFormat, bufferSizeInBytes,
		            AudioTrack.MODE_STREAM);
			System.out.println("22222");
			audioTrack.setStereoVolume(0.7f,0.7f);
		}else{
			if(audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
				System.out.println("111111111");
			}else{
				System.out.println("33333");
				audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
			            44100, AudioFormat.CHANNEL_OUT_MONO,
			            audioFormat, bufferSizeInBytes,
			            AudioTrack.MODE_STREAM);
			}
		}		
	}
	
	/**
	 * Field initializers run before the constructor body, so surfaceCallback is already built when
	 * the constructor registers it with the holder.
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	MediaPlayer.OnPreparedListener preparedInternalListener = new PreparedListener(this);
	private MediaPlayer.OnCompletionListener completionInternalListener = new CompletionListener(this);
	private MediaPlayer.OnSeekCompleteListener seekInternalListener = new SeekCompleteListener(this);
	private MediaPlayer.OnErrorListener errorInternalListener = new ErrorListener(this);
	private MediaPlayer.OnBufferingUpdateListener bufferingInternalListener = new BufferingListener(this);
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);	

	final void openVideo() {
		if ((this.videoUri == null) || (this.surfaceHolder == null))
			return;
		// Broadcasts a pause command, asking a music player that listens for it to stop so its
		// audio does not mix with the video.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);

		// Releases any earlier player before building a new one, so reopening does not keep two
		// players alive.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedInternalListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			// Clears the old player's state before the new one prepares, so stale values are not
			// returned.
			prepared = false;
			Log.v(tag, "reset duration to -1 in openVideo");
			duration = -1;

			mediaPlayer.setOnCompletionListener(completionInternalListener);
			mediaPlayer.setOnErrorListener(errorInternalListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingInternalListener);
			bufferPercentage = 0;
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// With game sound off, the video plays muted instead of skipping its audio.
			if (!SoundManager.enabled) {
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once and prepares in the background. prepared is therefore still false
			// below, and the controller starts out disabled.
			mediaPlayer.prepareAsync();
			if ((mediaPlayer != null) && (mediaController != null)) {
				mediaController.setMediaPlayer(this);
				View anchorView;
				// The controller anchors to the parent view when there is one, otherwise to this
				// view.
				if ((getParent() instanceof View)) {
					anchorView = (View) getParent();
				} else {
					anchorView = this;
				}
				mediaController.setAnchorView(anchorView);
				mediaController.setEnabled(prepared);
			}
		} catch (IOException e) {
			Log.w(tag, "Unable to open content: " + videoUri, e);
			completionInternalListener.onCompletion(mediaPlayer);
		} catch (IllegalArgumentException e) {
			Log.w(tag, "Unable to open content: " + videoUri,
					e);
			completionInternalListener.onCompletion(mediaPlayer);
		}
	}

	private void toggleControls() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	/**
	 * Starting a new source cancels any pending start or seek. requestLayout lets onMeasure see
	 * the new sizes.
	 */
	public void setVideoURI(Uri uri) {
		videoUri = uri;
		startWhenPrepared = false;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Reporting false tells the MediaController that pausing and seeking are unavailable.
	 */
	@Override
	public boolean canPause() {
		System.out.println("aa");
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		System.out.println("aa");
		return false;
	}

	@Override
	public boolean canSeekForward() {
		System.out.println("aa");
		return false;
	}

	@Override
	public int getBufferPercentage() {
		if (mediaPlayer != null)
			return bufferPercentage;
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if ((mediaPlayer != null) && (prepared))
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	/**
	 * Before preparation this returns -1. Once prepared, the first call asks the player (for
	 * example 30000) and caches it, and later calls return the cache. A result of 0 or less is
	 * fetched again on each call.
	 */
	@Override
	public int getDuration() {
		if ((mediaPlayer == null) || (!prepared)) {
			duration = -1;
			return duration;
		}
		if (duration > 0)
			return duration;
		duration = mediaPlayer.getDuration();
		return duration;
	}

	@Override
	public int getAudioSessionId() {
		if (mediaPlayer != null)
			return mediaPlayer.getAudioSessionId();
		return 0;
	}

	@Override
	public boolean isPlaying() {
		if ((mediaPlayer == null) || (!prepared))
			return false;
		return mediaPlayer.isPlaying();
	}

	/**
	 * Any key except the five listed in the first test restarts the default music and clears
	 * Game.videoPlaying, even though the video keeps playing. Codes 79 and 85 toggle play and
	 * pause and consume the event. Code 86 pauses only while playing. The remaining keys toggle
	 * the controller when prepared. Excluded keys, or an unprepared player, fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 音量键和媒体键不让游戏继续：视频还在播放
		if ((keyCode != 24) && (keyCode != 25) && (keyCode != 79)
				&& (keyCode != 85) && (keyCode != 86)) {
			SoundManager.playDefaultMusic();
			Game.videoPlaying=false;
		}
		if ((!prepared) || (keyCode == 4) || (keyCode == 24)
				|| (keyCode == 25) || (keyCode == 82) || (keyCode == 5)
				|| (keyCode == 6) || (mediaPlayer == null)
				|| (mediaController == null)) {
		} else if ((keyCode == 79) || (keyCode == 85)) {
			if (mediaPlayer.isPlaying()) {
				pause();
				mediaController.show();
			} else {
				start();
				mediaController.hide();
			}
			return true;
		} else if ((keyCode == 86) && (mediaPlayer.isPlaying())) {
			pause();
			mediaController.show();
		} else {
			toggleControls();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		audioTrack.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec),
				getDefaultSize(videoHeight, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((prepared) && (mediaPlayer != null) && (mediaController != null)) {
			toggleControls();
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if ((prepared) && (mediaPlayer != null) && (mediaController != null)) {
			toggleControls();
		}
		return false;
	}

	@Override
	public void pause() {
		if ((mediaPlayer != null) && (prepared) && (mediaPlayer.isPlaying())) {
			mediaPlayer.pause();
		}
		// Also cancels a start that was still waiting for preparation.
		startWhenPrepared = false;
	}

	@Override
	public void seekTo(int pos) {
		if ((mediaPlayer != null) && (prepared)) {
			mediaPlayer.seekTo(pos);
			return;
		}
		// Kept in seekWhenPrepared until the player is prepared.
		seekWhenPrepared = pos;
	}

	@Override
	public void start() {
		if ((mediaPlayer != null) && (prepared)) {
			mediaPlayer.start();
			startWhenPrepared = false;
			return;
		}
		// VideoSurfaceDemo calls start right after setVideoURI, while prepareAsync is still
		// running, so that call usually lands here.
		startWhenPrepared = true;
	}
}
