package com.yc.framework.plugin.data;

/**
 * Pixel sizes of the MIDP font sizes (device properties font.size.*).
 */
public final class FontSizes {
    public static int small = 16;
    public static int medium = 20;
    public static int large = 24;
}
