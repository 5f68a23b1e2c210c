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
				virtualDevice = (Loadable) VirtualDevice.class.newInstance();
				Log.d("VDManager", "VirtualDevice " + classname + " created.");
			} else {
				virtualDevice = (Loadable) VirtualDevice.class.newInstance();
				Log.d("VDManager", "Default VirtualDevice created.");
			}
			virtualDevice.load();
			Log.d("VDManager", "VirtualDevice initilized complete .");
		} catch (Resources.NotFoundException e) {
			Log.w("VDManager", e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException localIllegalAccessException) {
			Log.w("VDManager", localIllegalAccessException.toString());
			localIllegalAccessException.printStackTrace();
		} catch (InstantiationException localInstantiationException) {
			Log.w("VDManager", localInstantiationException.toString());
			localInstantiationException.printStackTrace();
		} catch (IOException localIOException) {
			Log.w("VDManager", localIOException.toString());
			localIOException.printStackTrace();
		}
		instance.view = NativeInput.plugin.getScreen().getView();
		if (instance.view != null) {
			instance.view.setOnKeyListener(instance);
			Log.d("VDManager", "OnKeyListener is binded .");
			instance.view.setOnTouchListener(instance);
			Log.d("VDManager", "OnTouchListener is binded .");
			instance.gestureListener = new GestureDispatcher();
			instance.gestureDetector = new GestureDetector(activity,
					instance.gestureListener);
			instance.gestureDetector.setIsLongpressEnabled(false);
			Log.d("VDManager", "GestureDetector is binded .");
			if (activity != null) {
				instance.sensorManager = (SensorManager) activity
						.getSystemService("sensor");
			}
		}
		return virtualDevice;
	}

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

	public static void dispatchDraw(Canvas paramCanvas, Rect paramRect) {
		if (!drawHandlers.isEmpty() && virtualDevice != null) {
			Iterator localIterator = drawHandlers.iterator();
			while (localIterator.hasNext())
				((Painter) localIterator.next()).paint(paramCanvas,
						paramRect);
		}
	}

	public static final void addKeyHandler(KeyHandler paramKeyHandler) {
		keyHandlers.add(0, paramKeyHandler);
	}

	public static final void addDrawHandler(Painter paramPainter) {
		drawHandlers.add(paramPainter);
	}

	public static final void addTouchHandler(TouchHandler paramTouchHandler) {
		touchHandlers.add(0, paramTouchHandler);
	}

	public static final void addGestureHandler(GestureHandler paramGestureHandler) {
		gestureHandlers.add(0, paramGestureHandler);
	}

	public static final void addMotionHandler(TrackballHandler paramTrackballHandler) {
		motionHandlers.add(0, paramTrackballHandler);
	}

	public static boolean dispatchMotionEvent(MotionEvent paramMotionEvent) {
		if (!motionHandlers.isEmpty() && virtualDevice != null) {
			Iterator localIterator = motionHandlers.iterator();
			while (localIterator.hasNext())
				((TrackballHandler) localIterator.next())
						.onTrackball(paramMotionEvent);
		}
		return false;
	}

	public final boolean onKey(View paramView, int paramInt,
			KeyEvent paramKeyEvent) {
		boolean ret = false;
		if (!keyHandlers.isEmpty()) {
			if (virtualDevice != null) {
				Iterator localIterator = keyHandlers.iterator();
				while (localIterator.hasNext()) {
					KeyHandler localKeyHandler = (KeyHandler) localIterator
							.next();
					if (localKeyHandler != null
							&& localKeyHandler.onKey(paramKeyEvent)) {
						return true;
					}
				}
			}
		}
		return ret;
	}

	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		boolean ret = false;
		if (!touchHandlers.isEmpty()) {
			Iterator localIterator = touchHandlers.iterator();
			while (localIterator.hasNext()) {
				TouchHandler localTouchHandler = (TouchHandler) localIterator
						.next();
				if (localTouchHandler.onTouch(paramMotionEvent)) {
					return true;
				}
			}
		}
		if (gestureDetector != null) {
			ret = gestureDetector.onTouchEvent(paramMotionEvent);
		}
		return ret;
	}
}
