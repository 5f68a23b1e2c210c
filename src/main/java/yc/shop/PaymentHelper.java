/*
 * Starts an SMS-priority EgamePay payment for a pay code and opens the more-games page. Each
 * payment gets a new PayListener, whose callbacks set the static payStatus that callers poll
 * through getPayStatus.
 */
package yc.shop;

import android.app.Activity;
import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.HashMap;

import yc.djqczxykd.appyd.GameActivity;

/**
 * 支付助手
 * 与 EgamePay sdk 相关的调用都写在该类中
 */
public final class PaymentHelper {

	/**支付状态:
	 * 0: 空闲
	 * 50: 支付中
	 * 100: 支付成功
	 * -1: 支付失败
	 */
	public static byte payStatus = 0;

	public static byte getPayStatus() {
		return payStatus;
	}

	// 计费入口点：启动支付界面
	public static void startPay(Activity activity, String payCode) {
		// 硬编码：支付界面传参
		HashMap<String, String> payInfo = new HashMap<String, String>();
		// The pay code serves as both price and alias, and PayListener reads it back as toolsPrice
		// for its messages.
		payInfo.put("toolsPrice", payCode);
		payInfo.put("toolsAlias", payCode);
		payInfo.put("priority", "sms");
		payInfo.put("useSmsPay", "true");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// 创建支付页面
		EgamePay.pay(activity, payInfo, new PayListener(builder, activity));

	}

	public static void openMoreGame() {
		// 跳转到更多游戏
		EgamePay.moreGame(GameActivity.activityInstance);
	}
}
