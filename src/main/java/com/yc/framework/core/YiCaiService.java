/*
 * Bound service that hands every client the same binder, built once with a reference to this
 * service, and fetches the AppContext instance when it is created.
 */
package com.yc.framework.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class YiCaiService extends Service {

    private final IBinder binder = new ServiceBinder(this);
    private AppContext manager;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DroidLibService", "OnBind: " + intent);

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set in onCreate, which runs before the first onBind.
        manager = AppContext.getInstance();

        Log.d("DroidLibService", "OnCreate");
    }
}
