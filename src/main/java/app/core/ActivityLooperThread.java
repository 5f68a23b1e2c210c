/*
 * Runs exitGame on a thread with its own Looper, then loops it to handle posted messages.
 */
package app.core;

import android.os.Looper;

import com.yc.framework.core.YiCaiGameActivity;

final class ActivityLooperThread extends Thread {
	@Override
	public final void run() {
		// 准备Looper
		Looper.prepare();
		((YiCaiGameActivity)YiCaiGameActivity.activityInstance).exitGame();
		// Loops the Looper.
		Looper.loop();
	}
}
