package yc.core;

/** Build switches read by the in-game screens. */
public final class Config {
	/** Show the item's name and description and wait for a confirm tap before a paid purchase starts. */
	public static boolean confirmPurchases = true;
}
