package cn.egame.terminal.sdk.log;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the billing SDK's analytics (cn.egame.terminal.sdk.log.EgameAgent): records nothing. */
public final class EgameAgent {
    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, HashMap<String, String> params) {
    }
}
