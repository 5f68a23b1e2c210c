package com.yc.framework.plugin.virtual;

import com.yc.framework.host.InputCallback;

final class VirtualDeviceListener implements InputCallback {
    /**
     * Outer device.
     */
    final VirtualDevice device;

    /**
     * Inner constructor.
     * 
     * @param device Outer device.
     */
    VirtualDeviceListener(final VirtualDevice device) {
        this.device = device;
    }
}
