/*
 * Full-screen activity that plays a bundled raw video. play sets Game.videoPlaying and launches it
 * from the main game activity. onCreate stores itself in the static instance so CompletionListener
 * can finish it, then builds a VideoPlayerView and asks it to start.
 */
package yc.djqczxykd.appyd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.yc.framework.core.YiCaiGameActivity;

import game.ui.Game;

public class VideoSurfaceDemo extends Activity{
	public static VideoSurfaceDemo instance;

	// 播放开场视频：游戏暂停（Game.videoPlaying）直到视频结束
	public static void play() {
		Game.videoPlaying = true;
		YiCaiGameActivity.activityInstance.startActivity(new Intent(YiCaiGameActivity.activityInstance, VideoSurfaceDemo.class));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Must come before setContentView, or the window feature request is rejected.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An android.resource URI of package name and resource id, which MediaPlayer.setDataSource
        // can open.
        String uri = "android.resource://" + this.getPackageName() + "/" + R.raw.video;

        VideoPlayerView vplayer = new VideoPlayerView(this);
        vplayer.setVideoURI(Uri.parse(uri));
        vplayer.start();
        this.setContentView(vplayer);
    }
}
