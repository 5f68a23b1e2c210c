package com.yc.framework.host;

/**
 * Marker interface.
 */
public interface InputCallback {
}
