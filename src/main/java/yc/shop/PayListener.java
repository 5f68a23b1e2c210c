/*
 * Handles the EgamePay result callbacks for one payment. Each callback puts the outcome in a
 * dialog from the given builder, logs an EgameAgent event and stores a result code in
 * PaymentHelper.payStatus, which the game reads back.
 */
package yc.shop;

import android.app.Activity;
import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import java.util.HashMap;
import java.util.Map;

final class PayListener implements EgamePayListener {
  private final AlertDialog.Builder builder;
  private final Activity activity;
  PayListener(AlertDialog.Builder builder, Activity activity) {
    this.builder = builder;
    this.activity = activity;
  }

  @Override
  // 支付界面被关闭：取消按钮
  public final void payCancel(Map payInfo) {
    this.builder.setMessage("道具支付已取消");
    this.builder.show();
    EgameAgent.onEvent(this.activity, "payment cancelled");
    PaymentHelper.payStatus = 0;
  }

  @Override
  // 支付界面被关闭：支付失败按钮
  public final void payFailed(Map payInfo, int errorCode) {
    // toolsPrice holds the pay code that PaymentHelper.startPay put in; the error code is also
    // logged as a string under errorInt.
    this.builder.setMessage("道具" + (String) payInfo.get("toolsPrice") + "支付失败：错误代码：" + errorCode);
    this.builder.show();
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("errorInt", "" + errorCode);
    EgameAgent.onEvent(this.activity, "errorInt", map);
    PaymentHelper.payStatus = -1;
  }

  @Override
  // 支付界面被关闭：支付成功按钮（成功提示由游戏内显示，此处不弹出对话框）
  public final void paySuccess(Map payInfo) {
    // The message is set but show is never called, so no dialog appears on success.
    this.builder.setMessage("道具" + (String) payInfo.get("toolsPrice") + "支付成功");
    EgameAgent.onEvent(this.activity, "payment success");
    PaymentHelper.payStatus = 100;
  }
}
