/*
 * Rolls two reward choices at init into the static choiceKinds and choiceValues, which all
 * instances share, so the latest init wins. Ids 0 to 37 with a positive count in attrs[15 + id]
 * are pooled as kind 0 (ids 0 to 29) or kind 1 (ids 30 to 37); kind 2 offers only attrs[53]. The
 * last three attrs give the weights, summed into cumulative thresholds.
 */
package game.ui;

public final class LootRoller extends Actor {

    public static int[] choiceKinds = new int[2];
    public static int[] choiceValues = new int[2];

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void init() {
        stats = new int[42];
        // Rows are sized stats.length, 42, which is room for all 38 ids in one row.
        short[][] pool = new short[3][stats.length];
        short[] counts = new short[3];
        for (int id = 0; id < 38; id++) {
            if (attrs[15 + id] > 0) {
                int bucket = -1;
                if (id < 30) {
                    bucket = 0;
                }
                if (id >= 30 && id < 38) {
                    bucket = 1;
                }
                if (id == 38) {
                    bucket = 2;
                }
                pool[bucket][counts[bucket]++] = (short) id;
            }
        }
        short[][] cleaned = new short[3][];
        for (int i = 0; i < 3; i++) {
            cleaned[i] = new short[counts[i]];
            System.arraycopy(pool[i], 0, cleaned[i], 0, counts[i]);
        }
        cleaned[2] = new short[1];
        cleaned[2][0] = attrs[53];
        short[] thresholds = new short[3];
        thresholds[0] = attrs[attrs.length - 3];
        // Example: last three attrs 50, 30 and 20 give thresholds 50, 80 and 100.
        thresholds[1] = (short) (attrs[attrs.length - 2] + attrs[attrs.length - 3]);
        thresholds[2] = (short) (attrs[attrs.length - 1] + thresholds[1]);
        // If no threshold passes, choiceKinds[j] keeps its value from an earlier init.
        for (int j = 0; j < 2; j++) {
            int roll = GameUtil.randomRange(0, 100);
            if (GameUtil.rollChance(thresholds[0], roll)) {
                choiceKinds[j] = 0;
            } else if (GameUtil.rollChance(thresholds[1], roll)) {
                choiceKinds[j] = 1;
            } else if (GameUtil.rollChance(thresholds[2], roll)) {
                choiceKinds[j] = 2;
            }
            switch (choiceKinds[j]) {
                case 0:
                    int idx0 = GameUtil.randomRange(0, cleaned[0].length - 1);
                    choiceValues[j] = cleaned[0][idx0];
                    break;
                case 1:
                    int idx1 = GameUtil.randomRange(0, cleaned[1].length - 1);
                    // Kind 1 ids 30 to 37 are rebased to 0 to 7.
                    choiceValues[j] = cleaned[1][idx1] - 30;
                    break;
                case 2:
                    choiceValues[j] = cleaned[2][0];
                    break;
            }
        }
    }
}
