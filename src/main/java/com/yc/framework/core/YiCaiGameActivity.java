/*
 * Hosts the game as an Android activity and acts as its HostContext and UrlOpener. onCreate stores
 * the instance in the static activityInstance field and registers itself with the shared
 * AppContext. It then sets up storage, window flags and listeners, and builds the device plugin
 * through NativeInput and the virtual device through CanvasRenderer. Finally it either reads the
 * manifest or reattaches the running MIDlet's screen. Lifecycle callbacks forward pause and resume
 * to AppContext, and to the GLSurfaceView when GL rendering is enabled. The system-service getters
 * go through activityInstance, so they depend on onCreate having run first.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.core.RenderConfig;

import cn.egame.terminal.paysdk.EgamePay;

import com.yc.framework.host.HostContext;
import com.yc.framework.host.UrlOpener;
import com.yc.framework.plugin.virtual.GLRenderer;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public class YiCaiGameActivity extends Activity implements Handler.Callback, HostContext, UrlOpener {

	public AppContext manager = AppContext.getInstance();
	public GLRenderer renderer;
	public FrameLayout overlay;
	GLSurfaceView glView;

	public static String resBase;
	/**
	 * Guards exitGame so that EgamePay.exit runs at most once; nothing in this class sets it back
	 * to false.
	 */
	boolean exiting = false;
	public static DisplayMetrics metrics;
	private static Resources resources;
	public static Activity activityInstance;
	/**
	 * Bound to the looper of the thread that constructs the activity. handleMessage returns false,
	 * so only posted Runnables such as ViewSwitchTask do any work.
	 */
	private final Handler uiHandler = new Handler(this);
	/**
	 * Raw list whose entries are kept unique by addEditText.
	 */
	ArrayList editTexts = new ArrayList();
	View contentView;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * NativeInput reads this to choose where its asset comes from; a null result makes it use the
	 * activity's own assets.
	 */
	public static Resources getAppResources() {
		return YiCaiGameActivity.resources;
	}

	public YiCaiGameActivity() {
	}

	public final void exitGame() {
		if (!this.exiting) {
			EgamePay.exit(this, new ExitCallbackListener(this));
			this.exiting = true;
		}
	}

	@Override
	public final void showView(View view) {
		// The overlay is built lazily on the first call as a black, full-screen frame and reused
		// on every later call. The view switch is posted so that it runs on uiHandler's thread.
		if (overlay == null) {
			overlay = new FrameLayout(activityInstance);
			overlay.setBackgroundColor(Color.BLACK);
			overlay.setId(0x2f44308a);
			overlay
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}
		uiHandler.post(new ViewSwitchTask(this, view));
	}

	@Override
	public final void addEditText(EditText editText) {
		if (!editTexts.contains(editText)) {
			editTexts.add(editText);
		}
	}

	@Override
	public final void showToast(final String str, final int time) {
		Toast.makeText(this, str, time).show();
	}

	@Override
	public final boolean openUrl(String url) throws ConnectionNotFoundException {

		if (url.startsWith("http://")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			Log.w("DroidLib", "Not supported " + url);
			throw new ConnectionNotFoundException(url);
		}
		return true;
	}

	@Override
	public final void exitApp() {
		// Removes notification ids 254 and 255, then tears down features, flushes the plugin,
		// unloads the virtual device and clears listeners before finishing and ending the process.
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(255);
		FeatureManager.destroyFeatures();
		NativeInput.plugin.flush();
		CanvasRenderer.virtualDevice.unload();
		ListenerRegistry.clear();
		System.gc();

		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final Activity getActivity() {
		// Falls back to this object when the static instance has not been set yet.
		return activityInstance != null ? activityInstance : this;
	}

	@Override
	public final AudioManager getAudioManager() {
		return (AudioManager) activityInstance.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager) activityInstance.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public final NotificationManager getNotificationManager() {
		return (NotificationManager) activityInstance.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public final LocationManager getLocationManager() {
		return (LocationManager) activityInstance.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public final ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) activityInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FeatureManager.resumeFeatures();
		Log.d("DroidLib", "onActivityResult:" + requestCode + "|" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 1 parses the ChargeResult extra as an int and throws the value away. A null or
		// non-numeric extra ends in the catch, where it is only printed.
		case 1:
			if (data != null) {
				Object chargeResult = data.getExtras().get("ChargeResult");
				try {
					Integer.parseInt(chargeResult.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 2:
			Log.d("JoyLibActivity", resultCode + "");
			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("DroidLib", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activityInstance = this;
		Log.d("DroidLib", "OnCreate.");

		try {
			// savedInstanceState is null on a fresh launch, so getString throws and the exception
			// is caught. Because resBase is static, it then keeps whatever value it already had.
			resBase = savedInstanceState.getString("RES_BASE");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		manager.setHost(this);
		manager.setConnectionHandler(this);
		AppContext.initStorage(activityInstance);

		// 4 * 3 * 1024 * 1024 = 12,582,912 bytes, which is 12 MiB.
		VMRuntime.getRuntime().setMinimumHeapSize(4 * 3 * 1024 * 1024);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		activityInstance.getWindow().setBackgroundDrawable(null);
		activityInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activityInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before setContentView, which happens later at the GL
		// branch.
		activityInstance.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Listeners are added only when the registry is empty, so a recreated activity does not
		// register the handlers a second time. exitApp empties the registry.
		if (ListenerRegistry.hasNoListeners()) {
			ListenerRegistry.addListener(new ActivityEventHandler(this));
			ListenerRegistry.addListener(new ActivityStateHandler(this));
		}

		// Replaces NativeInput.plugin with a new instance each time the activity is created.
		NativeInput.initDevice(activityInstance);
		CanvasRenderer.initVirtualDevice(activityInstance);

		if (manager.getCurrentMidlet() == null) {
			manager.readManifest();
		} else { // the new device shows the running MIDlet's screen
			NativeInput.plugin.setCurrent(Display.getDisplay(null).getCurrent());
		}

		// glView is created only under this flag and otherwise stays null. onPause and onResume
		// check the same flag before touching it.
		if (RenderConfig.glEnabled) {
			this.glView = new GLSurfaceView(this);
			this.renderer = new GLRenderer();
			this.glView.setRenderer(this.renderer);

			setContentView(this.glView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DroidLib", "OnDestroy.");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		final boolean handled;
		// Only the first Back event, with repeat count 0, triggers exitGame and is consumed.
		// Repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitGame();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/* On low memory, kill the background process */
	@Override
	public void onLowMemory() {
		List<RunningAppProcessInfo> procList = ((ActivityManager) activityInstance
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		int myPid = android.os.Process.myPid();

		// Any process other than this one whose importance value is greater than
		// IMPORTANCE_SERVICE is killed. Larger values mean lower priority, such as background or
		// empty processes.
		for (RunningAppProcessInfo process : procList) {
			if ((process.pid != myPid) && (process.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE)) {
				android.os.Process.killProcess(process.pid);
				Log.d("DroidLib", "Kill background process:" + process.processName + " pid:"
						+ process.pid);
			}
		}

		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AppContext is paused after the framework's own onPause has run.
		manager.pauseApp();
		Log.d("DroidLib", "OnPause.");
		if (RenderConfig.glEnabled) {
			glView.onPause();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DroidLib", "OnRestart.");
	}

	@Override
	public void onResume() {
		super.onResume();
		manager.resumeApp();

		// The overlay exists only after showView has been called, so it is redrawn only in that
		// case.
		if (overlay != null) {
			overlay.invalidate();
		}

		Log.d("DroidLib", "OnResume.");
		if (RenderConfig.glEnabled) {
			glView.onResume();
		}
	}

	@Override
	protected void onStart() {
		Log.d("DroidLib", "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DroidLib", "OnStop.");
	}

	@Override
	public final View getContentView() {
		return contentView;
	}

	@Override
	public final Handler getHandler() {
		return uiHandler;
	}
}
