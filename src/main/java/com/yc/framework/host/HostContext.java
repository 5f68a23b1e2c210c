package com.yc.framework.host;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * Services that the hosting activity provides to the game, such as system
 * managers, toasts, views and exiting the application.
 */
public interface HostContext {

    void addEditText(EditText editText);

    void showToast(String msg, int duration);

    void exitApp();

    AudioManager getAudioManager();

    TelephonyManager getTelephonyManager();

    NotificationManager getNotificationManager();

    LocationManager getLocationManager();

    ConnectivityManager getConnectivityManager();

    Activity getActivity();

    View getContentView();

    Handler getHandler();

    void showView(View content);
}
