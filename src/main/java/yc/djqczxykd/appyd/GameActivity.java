package yc.djqczxykd.appyd;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * The launcher activity: the framework's game activity, which starts the MIDlet named in META-INF/MANIFEST.MF.
 */
public class GameActivity extends YiCaiGameActivity {
}
