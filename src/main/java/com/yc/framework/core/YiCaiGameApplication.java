/*
 * Binds the application to YiCaiService when the application object is created and unbinds it in
 * onTerminate, using one ServiceConnection held for the application's lifetime.
 */
package com.yc.framework.core;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class YiCaiGameApplication extends Application {

    YiCaiService service;

    /* The main service connection for binding. */
    private ServiceConnection connection = new DroidServiceConnection(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DroidLibApplication", "onCreate.");

        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
        // exists.
        bindService(new Intent(this, YiCaiService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("DroidLibApplication", "onTerminate.");

        // Unbinding needs the same connection object that was passed to bindService.
        unbindService(connection);
    }

}
