package yc.djqczxykd.appyd;

import android.content.ComponentName;

import com.yc.framework.core.YiCaiService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application (robolectric.properties names it for every test): Robolectric answers bindService with no
 * binder, so before the app binds YiCaiService this creates the service and hands its binder over, as Android does.
 */
public class ServiceBindingApplication extends CmgameApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate(); a bind made earlier than the registration would
        // get no binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, YiCaiService.class),
                Robolectric.setupService(YiCaiService.class).onBind(null));
        super.onCreate();
    }
}
