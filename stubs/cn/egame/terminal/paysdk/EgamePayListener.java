package cn.egame.terminal.paysdk;

import java.util.Map;

/** Stand-in for the billing SDK's payment callback (cn.egame.terminal.paysdk.EgamePayListener). */
public interface EgamePayListener {
    void paySuccess(Map payInfo);

    void payFailed(Map payInfo, int errorCode);

    void payCancel(Map payInfo);
}
