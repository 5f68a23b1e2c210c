package com.yc.framework.host;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Opens a URL on the device platform.
 */
public interface UrlOpener {
    /**
     * Throws ConnectionNotFoundException when the URL cannot be opened here.
     */
    boolean openUrl(String url) throws ConnectionNotFoundException;
}
