/*
 * Keeps one static Vector of features shared by all callers, and destroyFeatures walks it and logs
 * each entry's title.
 */
package com.yc.framework.core;

import android.util.Log;

import com.yc.framework.plugin.TitledItem;

import java.util.Iterator;
import java.util.Vector;

public final class FeatureManager {

  private static Vector features = new Vector();

  public static void resumeFeatures() {
    Iterator i;
    if (!features.isEmpty()) {
      i = features.iterator();

      while (i.hasNext()) {
        i.next();
      }
    }
  }

  /**
   * Logs each registered feature as destroyed.
   */
  protected static void destroyFeatures() {
    Iterator i;
    if (!features.isEmpty()) {
      i = features.iterator();

      while (i.hasNext()) {
        // Each element must be a TitledItem, or the cast throws ClassCastException.
        Log.d("FeatureManager", ((TitledItem) i.next()).getTitle() + " has destroyed.");
      }
    }
  }
}
