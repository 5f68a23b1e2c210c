/*
 * Holds the eight transform codes; each value 0 to 7 indexes a row of Graphics.TRANSFORMS, and
 * drawRegion swaps width and height for 4 to 7.
 */
package javax.microedition.lcdui.game;

/**
 * MIDP Sprite; only its transform constants are used.
 */
public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;
}
