/*
 * Turns a tap in the MIDlet chooser into a launch: the item index picks a display name, which is
 * then looked up in the owner's name-to-class map.
 */
package com.yc.framework.core;

import android.content.DialogInterface;

final class MidletSelectListener
  implements DialogInterface.OnClickListener
{
  final AppContext owner;
  private final String[] names;

  MidletSelectListener(AppContext owner, String[] names)
  {
    this.owner = owner;
    this.names = names;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    owner.selectedClassName = ((String)owner.midlets.get(names[which]));
    // Without auto-start the choice is only recorded.
    if (owner.isAutoStart())
      owner.launchMidlet(owner.selectedClassName);
  }
}
