package com.yc.framework.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DroidServiceConnection
  implements ServiceConnection
{
  final YiCaiGameApplication application;

  DroidServiceConnection(YiCaiGameApplication paramYiCaiGameApplication)
  {
    application = paramYiCaiGameApplication;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    application.service = ((ServiceBinder)paramIBinder).getService();
    Log.d("DroidLibApplication", "DroidLibService is connected.");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    application.service = null;
    Log.d("DroidLibApplication", "DroidLibService is disconnected.");
  }
}
