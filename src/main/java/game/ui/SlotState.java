/*
 * Holds static progress state shared as globals: achievement flags, a death counter, per-level
 * counts, and two flag arrays that run parallel to slotIds. reset clears the progress fields, and
 * each mark method sets one flag.
 */
package game.ui;

public final class SlotState {
    public static boolean[] achievedFlags = new boolean[17];
    public static int deathCount = 0;
    public static int currentIndex = 0;
    public static int[][] levelCounts = new int[6][2];
    public static boolean[] enabledFlags = new boolean[10];
    public static int[] slotValues = new int[10];
    public static int[] slotLimits = new int[10];
    public static int lastIndex = -1;
    public static final int[] slotIds = {6, 8, 10, 12, 14, 17, 18, 20, 22, 24, 25, 26, 27, 30, 32, 34, 36, 53, 38, 40, 42, 43, 46, 48, 51};
    public static boolean[] activatedSlots = new boolean[slotIds.length];
    public static boolean[] triggeredSlots = new boolean[slotIds.length];

    /**
     * Leaves enabledFlags, slotValues, slotLimits and lastIndex unchanged; the new 25-entry arrays
     * match slotIds.length.
     */
    public static void reset() {
        achievedFlags = new boolean[17];
        deathCount = 0;
        levelCounts = new int[6][2];
        activatedSlots = new boolean[25];
        triggeredSlots = new boolean[25];
        currentIndex = -1;
    }

    public static void markTriggered(int index) {
        // Out-of-range indexes, such as -1, are ignored without error.
        if (index >= 0 && index < triggeredSlots.length) {
            triggeredSlots[index] = true;
        }
    }

    public static void markActivated(int index) {
        if (index >= 0 && index < activatedSlots.length) {
            activatedSlots[index] = true;
        }
    }
}
