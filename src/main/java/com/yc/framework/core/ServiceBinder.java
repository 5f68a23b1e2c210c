package com.yc.framework.core;

import android.os.Binder;

/**
 * A Binder implementation that allows us to return the YiCaiService.
 */
public final class ServiceBinder extends Binder {
    final YiCaiService service;

    public ServiceBinder(YiCaiService service) {
        super();
        this.service = service;
    }

    final YiCaiService getService() {
        return service;
    }
}
