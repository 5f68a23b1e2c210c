/*
 * Process-wide singleton that reads the packaged manifest, picks a MIDlet class, creates it and
 * drives its start, pause, resume and destroy calls for the host activity. setHost must be called
 * before readManifest, because the manifest is opened through the host activity's assets and
 * failures are reported through the host. readManifest fills manifestAttributes and the
 * name-to-class midlets map. It then either launches the only entry or shows a chooser whose
 * listener calls launchMidlet. The paused and stopped flags turn repeated lifecycle calls into
 * no-ops.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import com.yc.framework.host.HostContext;
import com.yc.framework.host.MidletController;
import com.yc.framework.host.UrlOpener;
import com.yc.framework.plugin.gcf.util.GameConnectionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class AppContext
{
  /**
   * Set by launchMidlet and startMidlet; pause, resume and destroy skip their MIDlet calls while
   * it is null.
   */
  private MidletController currentMidlet;
  private boolean autoStart = true;
  private boolean paused = false;
  /**
   * Starts true, so destroyApp makes no MIDlet call until a launch clears it.
   */
  private boolean stopped = true;
  private static final int[] intBuffer = new int[100];
  /**
   * Display name to class name, in manifest order, which is also the order of the chooser items; a
   * repeated name replaces the earlier class.
   */
  Map midlets = new LinkedHashMap();
  String selectedClassName;
  private UrlOpener connectionHandler;
  private HostContext host;
  private Map manifestAttributes = new LinkedHashMap();
	private GameConnectionHelper helper;
  
  private AppContext()
  {
  }

  private static AppContext instance;

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static final AppContext getInstance()
  {
    if (instance == null)
    {
      instance = new AppContext();
    }
    return instance;
  }
  
  /**
   * 初始化RecordStore
   * 
   * @param activity
   */
  public static void initStorage(Activity activity) {
    RecordStore.initRecordStore(activity);
  }

  /**
   * Returns false for a null controller or when startApp throws MIDletStateChangeException, and
   * true once startApp returns.
   */
  private boolean startMidlet(MidletController midletController)
  {
    try
    {
      if (midletController != null)
      {
        currentMidlet = midletController;
        midletController.startApp();
        FeatureManager.resumeFeatures();
      }
      else
      {
        Log.w("JAM", "Start Null MIDlet.");
        return false;
      }
    }
    catch (MIDletStateChangeException e)
    {
      e.printStackTrace();
      Log.w("JAM", "StartApp exception!" + e.toString());
      return false;
    }
    Log.d("JAM", "StartApp " + midletController.midlet.getClass().getName());
    return true;
  }

  /**
   * Needs a public no-argument constructor on the named class. On any failure the error is logged
   * and startMidlet still runs with the earlier currentMidlet; on a first launch that is null,
   * which is only logged.
   */
  final void launchMidlet(String className)
  {
    try
    {
      Class midletClass = Class.forName(className);
      MIDlet midlet = (MIDlet)midletClass.newInstance();
      currentMidlet = midlet.getMidletAccess();
      FeatureManager.resumeFeatures();
      stopped = false;
    }
    catch (Exception e)
    {
      Log.w("JAM", e.toString());
      host.showToast("", 0);
    }
    startMidlet(currentMidlet);
  }
  
  public final String getManifestAttribute(String key)
  {
    return (String)manifestAttributes.get(key);
  }
  
  public final void setConnectionHandler(UrlOpener handler)
  {
    connectionHandler = handler;
  }
  
  public final void setHost(YiCaiGameActivity host)
  {
    this.host = host;
  }
  
  public final void setHelper(GameConnectionHelper helper)
  {
	this.helper = helper;
  }

  public final void readManifest()
  {
    InputStream in = null;
    try
    {
      AssetManager assets = host.getActivity().getAssets();
      in = assets.open("META-INF/MANIFEST.MF");
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");
      String line;
      while ((line = reader.readLine()) != null)
      {
        line.trim();
        // 58 is the character code of ':'; lines without one, including blank lines, are skipped.
        int colon = line.indexOf(58);
        if (colon < 0)
          continue;
        String key = line.substring(0, colon).trim();
        String value = line.substring(colon + 1).trim();
        // Matches keys such as MIDlet-1 or MIDlet-12, but not MIDlet-Name, where a letter follows
        // the dash.
        if (Pattern.compile("\\bMIDlet-\\d").matcher(line).find())
        {
          // The value is split at its first and last comma: "Game, /icon.png, com.x.Main" gives
          // name Game, icon /icon.png and class com.x.Main.
          int firstComma = value.indexOf(',');
          int lastComma = value.lastIndexOf(',');
          if ((firstComma < 0) || (lastComma < 0))
          {
            Log.w("JAM", "The midlet " + key + ":" + value + " where p1=" + firstComma + " p2=" + lastComma);
            continue;
          }
          String name = value.substring(0, firstComma).trim();
          String icon = value.substring(firstComma + 1, lastComma).trim();
          String className = value.substring(lastComma + 1).trim();
          midlets.put(name, className);
          Log.d("JAM", "The midlet " + line + " has added.");
          continue;
        }
        // Every other key:value line is kept for getManifestAttribute; a repeated key keeps its
        // last value.
        manifestAttributes.put(key, value);
      }
    }
    catch (IOException e)
    {
      // A missing or unreadable asset ends the method here, so nothing is launched.
      Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
      host.showToast("", 2000);
      return;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (IOException e)
      {
      }
    }
    if (midlets.isEmpty())
    {
      Log.w("JAM", "No midlets found in MANIFEST.MF.");
      Toast.makeText(host.getActivity(), "", 1).show();
      return;
    }
    // With two or more entries the user chooses; MidletSelectListener maps the tapped index back
    // through this same names array.
    if (midlets.size() != 1)
    {
      String[] names = new String[midlets.keySet().size()];
      midlets.keySet().toArray(names);
      AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
      builder.setTitle("");
      builder.setItems(names, new MidletSelectListener(this, names));
      builder.create().show();
      return;
    }
    // Exactly one entry remains, so its class is taken directly.
    selectedClassName = (String)midlets.values().toArray()[0];
    if (autoStart)
      launchMidlet(selectedClassName);
  }

  public final boolean openConnection(String url)
    throws ConnectionNotFoundException
  {
    if (connectionHandler != null)
      return connectionHandler.openUrl(url);
    return false;
  }

  public final void destroyApp()
  {
    try
    {
      // The stopped flag stops a second destroy. The maps are cleared even when no MIDlet ran, but
      // an exception from destroyApp skips the clearing.
      if ((currentMidlet != null) && (!stopped))
      {
        stopped = true;
        currentMidlet.destroyApp();
        FeatureManager.resumeFeatures();
        Log.d("JAM", "DestroyApp " + currentMidlet.midlet.getClass().getName());
      }
      manifestAttributes.clear();
      midlets.clear();
    }
    catch (MIDletStateChangeException e)
    {
      e.printStackTrace();
      Log.w("JAM", e.toString());
      return;
    }
  }

  public final void shutdownHost()
  {
    host.exitApp();
  }

  public final void pauseApp()
  {
    // The paused flag ignores repeated calls. The displayable is paused only when one is showing.
    if ((currentMidlet != null) && (!paused))
    {
      paused = true;
      FeatureManager.resumeFeatures();
      if (NativeInput.plugin.getCurrent() != null)
    	  NativeInput.plugin.pauseDisplayable();
      Log.d("JAM", "PauseApp " + currentMidlet.midlet.getClass().getName());
    }
  }

  public final void resumeApp()
  {
    // Acts only after pauseApp. Focus returns to the current displayable's view before it is
    // resumed, and both steps are skipped when there is no view.
    if ((currentMidlet != null) && (paused))
    {
      paused = false;
      FeatureManager.resumeFeatures();
      Displayable displayable = NativeInput.plugin.getCurrent();
      if ((displayable != null) && (displayable.getView() != null))
      {
         displayable.getView().requestFocus();
  	     NativeInput.plugin.resumeDisplayable();
      }
      Log.d("JAM", "ResumeApp " + currentMidlet.midlet.getClass().getName());
    }
  }

  public final MidletController getCurrentMidlet()
  {
    return currentMidlet;
  }

  public final boolean isAutoStart()
  {
    return autoStart;
  }

  public final HostContext getHost()
  {
    return host;
  }
  
  public final GameConnectionHelper getHelper()
  {
	  return helper;
  }

  public final boolean isPaused() {
    return paused;
  }

  public final boolean isStopped() {
    return stopped;
  }

}
