package com.yc.framework.plugin.gamesms;

import javax.microedition.io.Connection;

/**
 * The connection the device opens for a "file:" name.
 */
public class AndroidFileConnection implements Connection {
    final String url;

    public AndroidFileConnection(String url) {
        this.url = url;
    }
}
