package cn.egame.terminal.paysdk;

/** Stand-in for the billing SDK's exit dialog callback (cn.egame.terminal.paysdk.EgameExitListener). */
public interface EgameExitListener {
    void exit();

    void cancel();
}
