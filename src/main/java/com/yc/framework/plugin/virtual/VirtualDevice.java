package com.yc.framework.plugin.virtual;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;

import com.yc.framework.core.AppContext;
import com.yc.framework.core.CanvasRenderer;
import com.yc.framework.core.ListenerRegistry;
import com.yc.framework.core.NativeInput;
import com.yc.framework.host.InputCallback;
import com.yc.framework.plugin.GestureHandler;
import com.yc.framework.plugin.KeyHandler;
import com.yc.framework.plugin.Loadable;
import com.yc.framework.plugin.Painter;
import com.yc.framework.plugin.TouchHandler;
import com.yc.framework.plugin.TrackballHandler;

/**
 * Virtual device that scales the game frame to the screen and forwards the
 * physical input events to the game.
 */
public class VirtualDevice implements Loadable {

	/** X padding of the canvas. */
	public static int offsetX;

	/** Y padding of the canvas. */
	public static int offsetY;

	/** Width of the game frame bitmap. */
	public static int bitmapWidth;

	/** Height of the game frame bitmap. */
	public static int bitmapHeight;

	/** Rescaling factor on X */
	public static float scaleX;

	/** Rescaling factor on Y */
	public static float scaleY;

	/** Game frame bitmap. */
	public static Bitmap frame;

	public static boolean zoomIn;

	public static boolean zoomActive;

	public static int zoomCount;

	public static Bitmap snapshot;
	/** The source rectangle. */
	public static final Rect sourceRect = new Rect();

	/** The destination rectangle. */
	public static final Rect destRect = new Rect();

	private final static Paint paint = new Paint();

	public static Paint debugPaint = new Paint();

	/** Physical button state flags. */
	static final boolean[] keyDown = new boolean[64];

	/** Physical button listener. */
	public static final KeyHandler keyListener = new KeyDispatcher();

	public static final TouchHandler touchListener = new TouchDispatcher();

	public static int lastDirection = -1;

	public static boolean scrolling = false;

	public static final GestureHandler gestureListener = new GestureDispatcher();

	/** Trackball event listener. */
	public static final TrackballHandler trackballListener = new TrackballDispatcher();

	/** Zoom rescaling factor */
	public static float zoomScale = 1.0f;

	public static Rect scratchRect = new Rect();

	public static Rect zoomRect = new Rect();

	/** Rescaling step. */
	public static float zoomStep = 1.02f;

	public static Paint framePaint = new Paint();

	/** Physical events listener. */
	public final InputCallback deviceListener = new VirtualDeviceListener(this);

	/** Primary overlay renderer. */
	public static final Painter overlayDrawer = new OverlayRenderer();

	/**
	 * Updates the source and destination rectangles and the scale factors
	 * for the given screen size.
	 * 
	 * @param width
	 *            Final screen width
	 * @param height
	 *            Final screen height
	 */
	private static void updateScreenSize(final int width, final int height) {
		sourceRect.right = width;
		sourceRect.bottom = height;
		destRect.left = offsetX;
		destRect.top = offsetY;
		destRect.right = offsetX + width;
		destRect.bottom = offsetY + height;
		scaleX = (float) width / bitmapWidth;
		scaleY = (float) height / bitmapHeight;
		if (scaleX != 1.0f || scaleY != 1.0f) {
			smoothScale = true;
		}
		Log.d(VirtualDevice.class.getSimpleName(), "Scale Screen width is "
				+ scaleX + " and height is " + scaleY + ", smooth scale is "
				+ smoothScale);
		smoothScale = false;
	}

	public static final String[] keyNames = {

	"DOWN", "UP" };

	/** Smoothed screen rescaling flag. */
	public static boolean smoothScale = false;

	/**
	 * Initiate zoom state.
	 */
	public static void enableZoom() {
		zoomActive = true;
		zoomCount = 1;
		zoomStep = 1.04f;
	}

	@Override
	public final void load() throws IOException {
		offsetX = 0;
		offsetY = 0;
		frame = NativeInput.plugin.getScreen().getBitmap();
		bitmapWidth = frame.getWidth();
		bitmapHeight = frame.getHeight();
		updateScreenSize(bitmapWidth, bitmapHeight);
		updateScreenSize(AppContext.getInstance().getHost().getActivity().getWindowManager()
				.getDefaultDisplay().getWidth(), AppContext.getInstance().getHost().getActivity()
				.getWindowManager().getDefaultDisplay().getHeight());

		CanvasRenderer.addKeyHandler(keyListener);

		if (NativeInput.plugin.hasPointerEvents()) {
			CanvasRenderer.addTouchHandler(touchListener);
		}
		CanvasRenderer.addMotionHandler(trackballListener);
		CanvasRenderer.addGestureHandler(gestureListener);
		CanvasRenderer.addDrawHandler(overlayDrawer);
		ListenerRegistry.addListener(deviceListener);
		Log
				.d(VirtualDevice.class.getSimpleName(),
						"Device properties loading complete . Screen width is "
								+ sourceRect.width() + " and height is "
								+ sourceRect.height());
	}

	@Override
	public final void unload() {
		CanvasRenderer.recycle();
	}
}
