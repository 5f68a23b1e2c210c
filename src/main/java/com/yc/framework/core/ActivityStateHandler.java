/*
 * Input callback that keeps a reference to the game activity and adds no behaviour.
 */
package com.yc.framework.core;

import com.yc.framework.host.InputCallback;

final class ActivityStateHandler
  implements InputCallback
{
  final YiCaiGameActivity activity;

  ActivityStateHandler(YiCaiGameActivity activity)
  {
    this.activity = activity;
  }

}
