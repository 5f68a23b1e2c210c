/*
 * Handles exit callbacks: cancel resumes the MIDlet and clears the exiting flag, while exit
 * destroys the MIDlet before closing the activity.
 */
package com.yc.framework.core;

import cn.egame.terminal.paysdk.EgameExitListener;

final class ExitCallbackListener
  implements EgameExitListener
{
  final YiCaiGameActivity activity;

  ExitCallbackListener(YiCaiGameActivity activity)
  {
    this.activity = activity;
  }

  public final void cancel()
  {
    activity.manager.resumeApp();
    activity.exiting = false;
  }

  public final void exit()
  {
    activity.manager.destroyApp();
    activity.exitApp();
  }
}
