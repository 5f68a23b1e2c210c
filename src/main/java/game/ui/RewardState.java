/*
 * Holds a shared coin balance, which resetBalance sets to 7500, and fixed reward messages.
 */
package game.ui;

public final class RewardState {
    public static long coinBalance = 0L;
    public static final String[] rewardMessages = {
        "\u83b7\u5f975\u70b9\u4f53\u529b", "\u83b7\u5f97 ", "\u83b7\u5f97"
    };

    public static void resetBalance() {
        coinBalance = 7500L;
    }
}
