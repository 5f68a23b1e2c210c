package com.yc.framework.plugin.gamesms;

import javax.microedition.io.Connection;

/**
 * The connection the device opens for a "socket://" name.
 */
public class SocketConnection implements Connection {
    final String url;
    final int mode;

    public SocketConnection(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }
}
