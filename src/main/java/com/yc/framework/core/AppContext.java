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
  private MidletController currentMidlet;
  private boolean autoStart = true;
  private boolean paused = false;
  private boolean stopped = true;
  private static final int[] intBuffer = new int[100];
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

  private boolean startMidlet(MidletController paramMidletController)
  {
    try
    {
      if (paramMidletController != null)
      {
        currentMidlet = paramMidletController;
        paramMidletController.startApp();
        FeatureManager.resumeFeatures();
      }
      else
      {
        Log.w("JAM", "Start Null MIDlet.");
        return false;
      }
    }
    catch (MIDletStateChangeException localMIDletStateChangeException)
    {
      localMIDletStateChangeException.printStackTrace();
      Log.w("JAM", "StartApp exception!" + localMIDletStateChangeException.toString());
      return false;
    }
    Log.d("JAM", "StartApp " + paramMidletController.midlet.getClass().getName());
    return true;
  }

  final void launchMidlet(String paramString)
  {
    try
    {
      Class localClass = Class.forName(paramString);
      MIDlet localMIDlet = (MIDlet)localClass.newInstance();
      currentMidlet = localMIDlet.getMidletAccess();
      FeatureManager.resumeFeatures();
      stopped = false;
    }
    catch (Exception localException)
    {
      Log.w("JAM", localException.toString());
      host.showToast("", 0);
    }
    startMidlet(currentMidlet);
  }
  
  public final String getManifestAttribute(String paramString)
  {
    return (String)manifestAttributes.get(paramString);
  }
  
  public final void setConnectionHandler(UrlOpener paramUrlConnectionHandler)
  {
    connectionHandler = paramUrlConnectionHandler;
  }
  
  public final void setHost(YiCaiGameActivity paramHost)
  {
    host = paramHost;
  }
  
  public final void setHelper(GameConnectionHelper helper)
  {
	this.helper = helper;
  }

  public final void readManifest()
  {
    InputStream localInputStream = null;
    try
    {
      AssetManager localAssetManager = host.getActivity().getAssets();
      localInputStream = localAssetManager.open("META-INF/MANIFEST.MF");
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, "UTF-8"));
      Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");
      String str1;
      while ((str1 = localBufferedReader.readLine()) != null)
      {
        str1.trim();
        int i = str1.indexOf(58);
        if (i < 0)
          continue;
        String str2 = str1.substring(0, i).trim();
        String str3 = str1.substring(i + 1).trim();
        if (Pattern.compile("\\bMIDlet-\\d").matcher(str1).find())
        {
          int j = str3.indexOf(',');
          int k = str3.lastIndexOf(',');
          if ((j < 0) || (k < 0))
          {
            Log.w("JAM", "The midlet " + str2 + ":" + str3 + " where p1=" + j + " p2=" + k);
            continue;
          }
          String str4 = str3.substring(0, j).trim();
          String str5 = str3.substring(j + 1, k).trim();
          String str6 = str3.substring(k + 1).trim();
          midlets.put(str4, str6);
          Log.d("JAM", "The midlet " + str1 + " has added.");
          continue;
        }
        manifestAttributes.put(str2, str3);
      }
    }
    catch (IOException localIOException)
    {
      Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
      host.showToast("", 2000);
      return;
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    if (midlets.isEmpty())
    {
      Log.w("JAM", "No midlets found in MANIFEST.MF.");
      Toast.makeText(host.getActivity(), "", 1).show();
      return;
    }
    if (midlets.size() != 1)
    {
      String[] arrayOfString = new String[midlets.keySet().size()];
      midlets.keySet().toArray(arrayOfString);
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(host.getActivity());
      localBuilder.setTitle("");
      localBuilder.setItems(arrayOfString, new MidletSelectListener(this, arrayOfString));
      localBuilder.create().show();
      return;
    }
    selectedClassName = (String)midlets.values().toArray()[0];
    if (autoStart)
      launchMidlet(selectedClassName);
  }

  public final boolean openConnection(String paramString)
    throws ConnectionNotFoundException
  {
    if (connectionHandler != null)
      return connectionHandler.openUrl(paramString);
    return false;
  }

  public final void destroyApp()
  {
    try
    {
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
    catch (MIDletStateChangeException localMIDletStateChangeException)
    {
      localMIDletStateChangeException.printStackTrace();
      Log.w("JAM", localMIDletStateChangeException.toString());
      return;
    }
  }

  public final void shutdownHost()
  {
    host.exitApp();
  }

  public final void pauseApp()
  {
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
    if ((currentMidlet != null) && (paused))
    {
      paused = false;
      FeatureManager.resumeFeatures();
      Displayable localDisplayable = NativeInput.plugin.getCurrent();
      if ((localDisplayable != null) && (localDisplayable.getView() != null))
      {
         localDisplayable.getView().requestFocus();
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
