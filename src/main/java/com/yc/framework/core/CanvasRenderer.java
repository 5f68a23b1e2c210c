/*
 * Routes key, touch, trackball, gesture and draw events from the screen view to plug-in handlers
 * held in static lists. initVirtualDevice creates and loads the virtual device. It then attaches
 * the single instance as key and touch listener on the screen view and builds a gesture detector
 * that onTouch feeds. Key, touch, gesture and trackball handlers are inserted at the front, so the
 * handler registered last is asked first; painters are appended and run in registration order.
 * recycle empties every list and detaches the listeners.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.plugin.GestureHandler;
import com.yc.framework.plugin.KeyHandler;
import com.yc.framework.plugin.Loadable;
import com.yc.framework.plugin.Painter;
import com.yc.framework.plugin.TouchHandler;
import com.yc.framework.plugin.TrackballHandler;
import com.yc.framework.plugin.virtual.VirtualDevice;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class CanvasRenderer implements View.OnKeyListener, View.OnTouchListener {
	public static String deviceName = "DefaultVirtualDevice";
	public static Loadable virtualDevice;
	private static final CanvasRenderer instance = new CanvasRenderer();

	private static final ArrayList keyHandlers = new ArrayList();
	private static final ArrayList touchHandlers = new ArrayList();
	private static final ArrayList motionHandlers = new ArrayList();
	static final ArrayList gestureHandlers = new ArrayList();
	private static final ArrayList drawHandlers = new ArrayList();
	private View view;
	private SensorManager sensorManager;
	private GestureDetector gestureDetector;
	private GestureDispatcher gestureListener;

	/**
	 * Reads device.properties under the resource base; a missing or unreadable file leaves the
	 * properties empty, so the default branch runs. Creation and load errors are logged, not
	 * thrown, and listener binding goes ahead either way. The returned device can therefore be
	 * null when creation fails on first use, or unloaded when load throws.
	 */
	public static Loadable initVirtualDevice(Activity activity) {
		Properties properties = new Properties();
		if (activity != null) {
			try {
				String configName = YiCaiGameActivity.resBase
						+ "/res/raw/device.properties";
				FileInputStream in = new FileInputStream(configName);
				properties.load(in);
				in.close();
			} catch (IOException e) {
				// a missing configuration falls back to the default device
			}
		} else {
			Log.w("VDManager", "Activity is null.");
		}
		try {
			if (!properties.isEmpty()
					&& properties.containsKey("virtualdevice.class")) {
				String classname = properties.getProperty("virtualdevice.class");
				virtualDevice = VirtualDevice.class.newInstance();
				Log.d("VDManager", "VirtualDevice " + classname + " created.");
			} else {
				virtualDevice = VirtualDevice.class.newInstance();
				Log.d("VDManager", "Default VirtualDevice created.");
			}
			virtualDevice.load();
			Log.d("VDManager", "VirtualDevice initilized complete .");
		} catch (Resources.NotFoundException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		}
		// Requires NativeInput's screen to exist; the listeners, gesture detector and sensor
		// manager are set up only when that screen has a view.
		instance.view = NativeInput.plugin.getScreen().getView();
		if (instance.view != null) {
			instance.view.setOnKeyListener(instance);
			Log.d("VDManager", "OnKeyListener is binded .");
			instance.view.setOnTouchListener(instance);
			Log.d("VDManager", "OnTouchListener is binded .");
			instance.gestureListener = new GestureDispatcher();
			instance.gestureDetector = new GestureDetector(activity,
					instance.gestureListener);
			// Long press is turned off, so this detector never calls the dispatcher's onLongPress.
			instance.gestureDetector.setIsLongpressEnabled(false);
			Log.d("VDManager", "GestureDetector is binded .");
			if (activity != null) {
				// "sensor" is the value of Context.SENSOR_SERVICE.
				instance.sensorManager = (SensorManager) activity
						.getSystemService("sensor");
			}
		}
		return virtualDevice;
	}

	/**
	 * The gesture detector and view reference stay in place; a later initVirtualDevice binds the
	 * listeners again.
	 */
	public static final void recycle() {
		drawHandlers.clear();
		gestureHandlers.clear();
		motionHandlers.clear();
		touchHandlers.clear();
		keyHandlers.clear();
		if (instance.view != null) {
			instance.view.setOnKeyListener(null);
			instance.view.setOnTouchListener(null);
		}
		Log.d("VDManager", "VD Manager is recycled.");
	}

	/**
	 * Does nothing until a virtual device exists; each painter receives the same canvas and clip,
	 * in the order it was added.
	 */
	public static void dispatchDraw(Canvas canvas, Rect clip) {
		if (!drawHandlers.isEmpty() && virtualDevice != null) {
			Iterator iterator = drawHandlers.iterator();
			while (iterator.hasNext())
				((Painter) iterator.next()).paint(canvas,
						clip);
		}
	}

	/**
	 * Inserting at index 0 gives the newest handler the first chance to consume a key. Registering
	 * during a dispatch makes the running iterator throw ConcurrentModificationException.
	 */
	public static final void addKeyHandler(KeyHandler handler) {
		keyHandlers.add(0, handler);
	}

	public static final void addDrawHandler(Painter painter) {
		drawHandlers.add(painter);
	}

	public static final void addTouchHandler(TouchHandler handler) {
		touchHandlers.add(0, handler);
	}

	public static final void addGestureHandler(GestureHandler handler) {
		gestureHandlers.add(0, handler);
	}

	public static final void addMotionHandler(TrackballHandler handler) {
		motionHandlers.add(0, handler);
	}

	/**
	 * Every trackball handler is called and the result is always false, so the event is never
	 * reported as consumed.
	 */
	public static boolean dispatchMotionEvent(MotionEvent event) {
		if (!motionHandlers.isEmpty() && virtualDevice != null) {
			Iterator iterator = motionHandlers.iterator();
			while (iterator.hasNext())
				((TrackballHandler) iterator.next())
						.onTrackball(event);
		}
		return false;
	}

	/**
	 * Returns true at the first non-null handler that consumes the event, and later handlers never
	 * see it. Without a virtual device no handler runs and the result is false.
	 */
	public final boolean onKey(View v, int keyCode,
			KeyEvent event) {
		boolean ret = false;
		if (!keyHandlers.isEmpty()) {
			if (virtualDevice != null) {
				Iterator iterator = keyHandlers.iterator();
				while (iterator.hasNext()) {
					KeyHandler handler = (KeyHandler) iterator
							.next();
					if (handler != null
							&& handler.onKey(event)) {
						return true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Touch handlers run without the virtual-device check, and null entries are not skipped. Only
	 * when none consumes the event does the gesture detector see it, and its result becomes the
	 * return value.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		if (!touchHandlers.isEmpty()) {
			Iterator iterator = touchHandlers.iterator();
			while (iterator.hasNext()) {
				TouchHandler handler = (TouchHandler) iterator
						.next();
				if (handler.onTouch(event)) {
					return true;
				}
			}
		}
		if (gestureDetector != null) {
			ret = gestureDetector.onTouchEvent(event);
		}
		return ret;
	}
}
