/*
 * Creates the device plugin and configures it from a properties asset. initDevice instantiates
 * MidpDevice reflectively and stores it in the static plugin field. It then loads key/value pairs
 * from the asset "bin/yc.png", passes them to applyConfig and returns the same plugin.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.util.Log;

import com.yc.framework.plugin.PluginHost;
import com.yc.framework.plugin.dialog.MidpDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class NativeInput {
  private static String deviceType;
  public static PluginHost plugin;

  public static final PluginHost initDevice(Activity activity) {
	final Properties properties;
	InputStream is;

    if (deviceType == null) {
        deviceType = "MIDPDevice";
    }

    try {
    	plugin = MidpDevice.class.newInstance();
    } catch (IllegalAccessException e) {
      Log.w("DeviceManager", e.toString());
      e.printStackTrace();
    } catch (InstantiationException e) {
      Log.w("DeviceManager", e.toString());
      e.printStackTrace();
    }

    properties = new Properties();

    try {
		// Resources registered on YiCaiGameActivity take precedence; when none are set, the asset
		// is opened from the given activity instead.
		if (YiCaiGameActivity.getAppResources() != null){
			is = YiCaiGameActivity.getAppResources().getAssets().open("bin/yc.png");
		}else{
			is = activity.getAssets().open("bin/yc.png");
		}
		if (is != null) {
			properties.load(is);
			is.close();
		}
	} catch (IOException e) {
      Log.w("DeviceManager", e.toString());
		e.printStackTrace();
	}

    plugin.applyConfig(properties);

    return plugin;
  }

}
