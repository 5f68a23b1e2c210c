package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;

/**
 * Stand-in for China Telecom's billing SDK (cn.egame.terminal.paysdk.EgamePay), which can't be had here.
 * It shows the SDK's exit dialog (exit / cancel), answers every payment as not paid unless a test's own call to
 * {@link #answerNextPaid()} says otherwise, and opens no "more games" page.
 */
public final class EgamePay {
    private static boolean nextPaid;

    /** Test hook: the next payment is answered as paid. Only tests call this. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public static void pay(Activity activity, final HashMap<String, String> payInfo, final EgamePayListener listener) {
        final boolean paid = nextPaid;
        nextPaid = false;
        activity.runOnUiThread(() -> {
            if (paid) {
                listener.paySuccess(payInfo);
            } else {
                listener.payFailed(payInfo, -1);
            }
        });
    }

    public static void exit(final Activity activity, final EgameExitListener listener) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> listener.exit())
                .setNegativeButton("取消", (dialog, which) -> listener.cancel()).show());
    }

    /** Test hook: the activity of the last "more games" call. */
    public static Activity moreGameFrom;

    public static void moreGame(Activity activity) {
        moreGameFrom = activity;
    }
}
