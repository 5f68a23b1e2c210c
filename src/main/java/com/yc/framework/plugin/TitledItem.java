/*
 * Contract for items that expose a title string through getTitle.
 */
package com.yc.framework.plugin;

public interface TitledItem {
    String getTitle();
}
