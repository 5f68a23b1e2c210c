package com.yc.framework.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.core.RenderConfig;

import java.util.Iterator;

final class ViewSwitchTask
  implements Runnable
{
  final YiCaiGameActivity activity;
  private final View view;

  ViewSwitchTask(YiCaiGameActivity paramYiCaiGameActivity, View paramView)
  {
    activity = paramYiCaiGameActivity;
    view = paramView;
  }

  public final void run()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)YiCaiGameActivity.activityInstance.getSystemService("input_method");
    Iterator localIterator = activity.editTexts.iterator();
    while (localIterator.hasNext())
    {
      EditText localEditText = (EditText)localIterator.next();
      localInputMethodManager.hideSoftInputFromWindow(localEditText.getWindowToken(), 0);
    }
    activity.overlay.removeAllViews();
    if (RenderConfig.useGlView && activity.glView != null)
    {
      if (activity.glView.getParent() != null) // onCreate made it the content
        ((ViewGroup)activity.glView.getParent()).removeView(activity.glView);
      activity.overlay.addView(((YiCaiGameActivity)activity).glView);
      activity.overlay.addView(view);
      activity.contentView = ((YiCaiGameActivity)activity).glView;
    }
    else
    {
      activity.overlay.addView(view);
      activity.contentView = view;
    }
    FeatureManager.resumeFeatures();
    YiCaiGameActivity.activityInstance.setContentView(activity.overlay);
    FeatureManager.resumeFeatures();
    view.requestFocus();
  }
}
