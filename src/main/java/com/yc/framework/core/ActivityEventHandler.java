/*
 * Input callback that only stores the game activity passed at construction.
 */
package com.yc.framework.core;

import com.yc.framework.host.InputCallback;

final class ActivityEventHandler
  implements InputCallback
{
  final YiCaiGameActivity activity;

  ActivityEventHandler(YiCaiGameActivity activity)
  {
    this.activity = activity;
  }

  
}
