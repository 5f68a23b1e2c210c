/*
 * Replaces the view the activity shows. It hides the soft keyboard for every tracked EditText,
 * empties the overlay, puts the new view in it (after the GL view when that is enabled), sets the
 * overlay as content and focuses the new view.
 */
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

  ViewSwitchTask(YiCaiGameActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  public final void run()
  {
    InputMethodManager inputMethodManager = (InputMethodManager)YiCaiGameActivity.activityInstance.getSystemService("input_method");
    Iterator iterator = activity.editTexts.iterator();
    while (iterator.hasNext())
    {
      EditText editText = (EditText)iterator.next();
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    activity.overlay.removeAllViews();
    if (RenderConfig.useGlView && activity.glView != null)
    {
      if (activity.glView.getParent() != null) // onCreate made it the content
        ((ViewGroup)activity.glView.getParent()).removeView(activity.glView);
      // Added before the new view, so the GL surface comes first in child order; contentView then
      // refers to the GL view, not to the view passed in.
      activity.overlay.addView(activity.glView);
      activity.overlay.addView(view);
      activity.contentView = activity.glView;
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
