package com.yc.framework.plugin.gamesms;

import javax.microedition.io.Connection;

/**
 * The connection the device opens for a "sms:" name.
 */
public class AndroidGameConnection implements Connection {
    final String url;

    public AndroidGameConnection(String url) {
        this.url = url;
    }
}
