package javax.microedition.midlet;

import com.yc.framework.core.AppContext;
import com.yc.framework.host.MidletController;

/**
 * MIDP MIDlet; the host drives it through getMidletAccess().
 */
public abstract class MIDlet {

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    /** The MIDlet is done: the host exits unless it is already stopping it. */
    public final void notifyDestroyed() {
        if (!AppContext.getInstance().isStopped()) {
            AppContext.getInstance().shutdownHost();
        }
    }

    public final MidletController getMidletAccess() {
        return new MidletController(this) {
            public void startApp() throws MIDletStateChangeException {
                MIDlet.this.startApp();
            }

            public void pauseApp() {
                MIDlet.this.pauseApp();
            }

            public void destroyApp() throws MIDletStateChangeException {
                MIDlet.this.destroyApp(true);
            }
        };
    }
}
