package com.nokia.mid.ui;

import com.yc.framework.plugin.dialog.data.DirectGraphicsAdapter;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia UI API: DirectGraphics for a MIDP Graphics.
 */
public final class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphicsAdapter(g);
    }
}
