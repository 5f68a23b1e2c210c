package com.yc.framework.host;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Something that can be rendered into a view or bitmap.
 */
public interface Renderable {

    Bitmap getBitmap();

    void onRectChanged(DirtyRect area);

    boolean isReady();

    View getView();
}
