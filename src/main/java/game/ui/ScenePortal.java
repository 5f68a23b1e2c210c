/*
 * Actor that returns null data, reports itself dead and does nothing per frame; init copies attrs
 * 15–23 into stats 14–22 and may load a scene image.
 */
package game.ui;

import ui.bitmap.ImageHolder;

public final class ScenePortal extends Actor {

    /**
     * Static, so the most recent init of any instance sets it.
     */
    public static int sceneId;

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
    public final boolean runState() {
        return false;
    }

    @Override
    public final void init() {
        stats = new int[24];
        stats[14] = attrs[15];
        stats[15] = attrs[16];
        stats[16] = attrs[17];
        stats[17] = attrs[18];
        stats[18] = attrs[19];
        stats[19] = attrs[20];
        stats[20] = attrs[21];
        stats[21] = attrs[22];
        stats[22] = attrs[23];
        sceneId = stats[22];
        clearFlag(16);

        // A negative index skips loading and leaves Game.sceneImage as it was.
        if (stats[21] >= 0) {
            Game.sceneImage = ImageHolder.create("scene/" + stats[21]);
        }
    }
}
