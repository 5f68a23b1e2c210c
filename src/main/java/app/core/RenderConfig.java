package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Render switches and the Android draw target of the bitmap paths (canvas over the virtual screen). */
public final class RenderConfig {
	/**
	 * Stays null until assigned elsewhere, so the bitmap paths must not draw before then.
	 */
	public static Canvas canvas;
	/**
	 * One shared Paint; any setting a draw makes stays for every later draw.
	 */
	public static Paint paint = new Paint();
	public static boolean useBitmaps;
	public static boolean glEnabled;
	public static boolean useGlView;
	public static boolean useRenamedFiles;
	public static boolean loadFramesOnDemand;
	public static boolean swapSprites;
	public static boolean pointerControl;
	public static boolean altMode;
}
