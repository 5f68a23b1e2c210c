package com.yc.framework.plugin.gamesms;

import javax.microedition.io.Connection;

/**
 * The connection the device opens for an "http://" name.
 */
public class AndroidHttpConnection implements Connection {
    final String url;
    final int mode;
    final boolean timeouts;

    public AndroidHttpConnection(String url, int mode, boolean timeouts) {
        this.url = url;
        this.mode = mode;
        this.timeouts = timeouts;
    }
}
