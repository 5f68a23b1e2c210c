package com.yc.framework.core;

import android.content.DialogInterface;

final class MidletSelectListener
  implements DialogInterface.OnClickListener
{
  final AppContext owner;
  private final String[] names;

  MidletSelectListener(AppContext paramAppContext, String[] paramArrayOfString)
  {
    owner = paramAppContext;
    names = paramArrayOfString;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    owner.selectedClassName = ((String)owner.midlets.get(names[paramInt]));
    if (owner.isAutoStart())
      owner.launchMidlet(owner.selectedClassName);
  }
}
