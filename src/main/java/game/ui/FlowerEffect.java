/*
 * Animates six petals drifting up and to the left, each cycling through eight images. The first
 * draw call loads the images if needed and spawns every petal through resetPetal. Each later call
 * draws each petal, moves it, advances its image, and respawns any petal that crosses the left or
 * top edge. Positions and velocities share one fixed-point scale, so one addition per axis moves a
 * petal. release drops the images and, if they were loaded, clears initialized so the next draw
 * reloads them.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlowerEffect {
    public static Image[] flowerImages = null;
    public static int frameCount = 0;
    /**
     * Image number of each petal, kept in the range 0 to 7 by draw.
     */
    public static int[] frameIndex = new int[6];
    // positions and velocities are fixed-point values with 8 fractional bits
    public static int[][] petalPositions = new int[6][2];
    public static int[][] petalVelocities = new int[6][2];
    public static int[][] petalOffsets = new int[6][2];
    public static boolean initialized = false;

    public static void release() {
        if (flowerImages != null) {
            for (int i = 0; i < flowerImages.length; i++) {
                flowerImages[i] = null;
            }
            initialized = false;
            flowerImages = null;
        }
    }

    /**
     * Respawns a petal on the bottom or right edge with a random image, moving up and left at 2 to
     * 8 pixels per frame on each axis (512 to 2048 in fixed point).
     */
    private static void resetPetal(int index) {
        frameIndex[index] = GameUtil.randomRange(0, 7);
        if (GameUtil.randomRange(1, 2) % 2 == 0) {
            petalPositions[index][0] = GameUtil.randomRange(0, 800) << 8;
            // 122880 is 480 << 8, so the petal starts at y = 480 pixels.
            petalPositions[index][1] = 122880;
            petalVelocities[index][0] = -GameUtil.randomRange(512, 2048);
            petalVelocities[index][1] = -GameUtil.randomRange(512, 2048);
        } else {
            // 204800 is 800 << 8, so the petal starts at x = 800 pixels.
            petalPositions[index][0] = 204800;
            petalPositions[index][1] = GameUtil.randomRange(0, 480) << 8;
            petalVelocities[index][0] = -GameUtil.randomRange(512, 2048);
            petalVelocities[index][1] = -GameUtil.randomRange(512, 2048);
        }
    }

    public static void draw(Graphics graphics) {
        if (!initialized) {
            initialized = true;
            // Images are kept until release nulls the array.
            if (flowerImages == null) {
                flowerImages = new Image[8];
                for (int i = 0; i < flowerImages.length; i++) {
                    flowerImages[i] = GameUtil.loadImage(new StringBuilder("flower/").append(i).toString());
                }
            }
            for (int i = 0; i < 6; i++) {
                int[] position = petalPositions[i];
                petalPositions[i][1] = 0;
                position[0] = 0;
                int[] velocity = petalVelocities[i];
                petalVelocities[i][1] = 0;
                velocity[0] = 0;
                int[] offset = petalOffsets[i];
                petalOffsets[i][1] = 0;
                offset[0] = 0;
                frameIndex[i] = GameUtil.randomRange(0, 7);
            }
            for (int i = 0; i < 6; i++) {
                resetPetal(i);
            }
        }
        for (int i = 0; i < 6; i++) {
            // The petal is drawn at its position before this frame's move; >> 8 drops the
            // fraction, so 122880 becomes 480.
            graphics.drawImage(flowerImages[frameIndex[i]], petalPositions[i][0] >> 8, petalPositions[i][1] >> 8, 0);
            petalPositions[i][0] += petalVelocities[i][0];
            petalPositions[i][1] += petalVelocities[i][1];
            // Both velocity components are negative, so a petal can only leave through the left or
            // top edge.
            if (petalPositions[i][0] < 0 || petalPositions[i][1] < 0) {
                resetPetal(i);
            }
            frameIndex[i]++;
            if (frameIndex[i] >= 8) {
                frameIndex[i] = 0;
            }
        }
        frameCount++;
    }
}
