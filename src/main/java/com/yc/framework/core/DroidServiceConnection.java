/*
 * Links YiCaiGameApplication to its service: on connect the binder is cast to ServiceBinder and
 * its service stored in application.service; on disconnect that field goes back to null.
 */
package com.yc.framework.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DroidServiceConnection
  implements ServiceConnection
{
  final YiCaiGameApplication application;

  DroidServiceConnection(YiCaiGameApplication application)
  {
    this.application = application;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    application.service = ((ServiceBinder)binder).getService();
    Log.d("DroidLibApplication", "DroidLibService is connected.");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    application.service = null;
    Log.d("DroidLibApplication", "DroidLibService is disconnected.");
  }
}
