/*
 * Application class that runs the framework's startup in super.onCreate and then loads the native
 * library megjb.
 */
package yc.djqczxykd.appyd;

import com.yc.framework.core.YiCaiGameApplication;

public class CmgameApplication extends YiCaiGameApplication{
    public CmgameApplication(){

    }
    public void onCreate(){
        super.onCreate();
        System.loadLibrary("megjb");
    }

}
