package javax.microedition.location.impl;

import android.os.Looper;

/**
 * Thread which prepares its own Looper message poster and runs its message loop.
 *
 */
final class LooperThread extends Thread {
    /**
     * This field is volatile so getLooper, on another thread, sees what run() writes.
     */
    private volatile Looper looper;

    final AndroidLocationProvider provider;

    /**
     * Constructor.
     *
     * @param provider
     *            the owning provider.
     * @param name
     *            the name of the thread.
     */
    public LooperThread(final AndroidLocationProvider provider, final String name) {
        super(name);
        this.provider = provider;
    }

    /**
     * Gets the Looper message poster. This method will block until the looper thread prepares the looper.
     *
     * @return Looper message poster.
     */
    public final Looper getLooper() {
        // This polls every 30 ms and returns only once run() has set the looper. Called before
        // start(), it never returns.
        while (looper == null) {
            try {
                // Sleeps to wait for the thread to
                // prepare the Looper.
                Thread.sleep(30);
            	System.out.println("Waited for 30ms for the looper to prepare.");
            } catch (final InterruptedException ie) {
                // Ignored; keeps waiting for the looper.
            }
        }
        return looper;
    }

    /**
     * Prepares the Looper message poster and starts to poll events. This method is invoked by the thread automatically.
     */
    @Override
    public final void run() {
        Looper.prepare();
        // The looper is published between prepare and loop, because loop() does not return while
        // the looper runs.
        looper = Looper.myLooper();
        // Loops the Looper, where the thread is attached.
        Looper.loop();
    }
}
