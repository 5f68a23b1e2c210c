package yc.djqczxykd.appyd;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class VideoSurfaceDemo extends Activity{
	public static VideoSurfaceDemo instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(instance==null){
        	instance = this;
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String uri = "android.resource://" + this.getPackageName() + "/";

        VideoPlayerView vplayer = new VideoPlayerView(this);
        vplayer.setVideoURI(Uri.parse(uri));
        vplayer.start();
        this.setContentView(vplayer);
    }
}
