package yc.djqczxykd.appyd;

import android.app.Application;

public class CmgameApplication extends Application{
    public CmgameApplication(){

    }
    public void onCreate(){
        System.loadLibrary("megjb");
    }

}
