/*
 * Draws the main-menu intro animations on RenderConfig.canvas, one frame per step call, each step
 * returning true when its animation has finished. stepFade fades in the woman image, slideStep
 * slides in the man image, zoomStep shrinks the title and updateWave pops the buttons in one after
 * another. Each step reads static state that its setup method must prepare first: reset before
 * stepFade, initPositions before slideStep, resetScale before zoomStep and initWave before
 * updateWave.
 */
package ui.effect;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.yc.framework.plugin.data.ImageWrapper;

import game.ui.MainMenu;
import app.core.RenderConfig;

public final class TransitionEffects {

    public static Paint fadePaint = new Paint();
    public static Paint scalePaint = new Paint();
    public static float scale = 5.0f;
    public static float scaleSpeed = 0.0f;

    /**
     * Current alpha of the fade, raised by 15 on each stepFade call and capped at 255.
     */
    static int frame;
    /**
     * Per-button scale, growth speed and started flag for the pop-in, indexed like
     * MainMenu.buttonImages.
     */
    static float[] offsets = new float[7];
    static float[] speeds = new float[7];
    static boolean[] started = new boolean[7];

    /** Resets the fade-in alpha. */
    public static void reset() {
        frame = 0;
        fadePaint.reset();
        fadePaint.setAlpha(0);
    }

    /** Fade-in step of the woman image. Returns true when fully opaque. */
    public static boolean stepFade() {
        Bitmap bmp = ((ImageWrapper) MainMenu.womanImage).getBitmap();
        RenderConfig.canvas.save();
        // The bitmap is drawn with the alpha from the previous call, so the first frame after
        // reset is fully transparent. Seventeen calls raise frame to 255 (17 × 15), and that last
        // call still draws at 240.
        RenderConfig.canvas.drawBitmap(bmp, 251.0f, 0.0f, fadePaint);
        boolean done = false;
        frame += 15;
        if (frame >= 255) { frame = 255; done = true; }
        fadePaint.setAlpha(frame);
        RenderConfig.canvas.restore();
        return done;
    }

    /** Sets the start and target positions of the slide-in. */
    public static void initPositions() {
        // The man image starts at x = width + 800 and ends at 800 - width, so a width of 200
        // slides it from 1000 to 600. The woman's start equals its target.
        MainMenu.slidePositions = new int[][]{
            {MainMenu.manImage.getWidth() + 800, 480 - MainMenu.manImage.getHeight()},
            {251, 480 - MainMenu.womanImage.getHeight()}
        };
        MainMenu.slideTargets = new int[][]{
            {800 - MainMenu.manImage.getWidth(), 480 - MainMenu.manImage.getHeight()},
            {251, 480 - MainMenu.womanImage.getHeight()}
        };
    }

    /** Slide-in step of the man image. Returns true when it has settled. */
    public static boolean slideStep() {
        Bitmap bmp = ((ImageWrapper) MainMenu.manImage).getBitmap();
        int delta0 = MainMenu.slideTargets[0][0] - MainMenu.slidePositions[0][0];
        // Moves a quarter of the remaining distance, rounded away from zero by adding ±3 before
        // the arithmetic shift. A delta of -400 gives (-403 >> 2) = -101, and a delta of 2 still
        // moves 1.
        MainMenu.slidePositions[0][0] += ((delta0 > 0) ? (delta0 + 3 >> 2) : (delta0 - 3 >> 2)) / 1;

        boolean done = false;
        // The distance tested is the one measured before this frame's move, so the image snaps to
        // the target once that distance was under 5 pixels.
        if (Math.abs(delta0) < 5) {
            MainMenu.slidePositions[0][0] = MainMenu.slideTargets[0][0];
            MainMenu.slidePositions[0][1] = MainMenu.slideTargets[0][1];
            done = true;
        }
        RenderConfig.canvas.drawBitmap(bmp, (float) MainMenu.slidePositions[0][0], (float) MainMenu.slidePositions[0][1], null);
        return done;
    }

    /** Scale reset. */
    public static void resetScale() {
        scale = 5.0f;
        scaleSpeed = 0.0f;
    }

    /** Scale-down zoom step of the title. Returns true when scale reaches 1. */
    public static boolean zoomStep() {
        Bitmap bmp = ((ImageWrapper) MainMenu.titleImage).getBitmap();
        RenderConfig.canvas.save();
        // Each frame shrinks the scale by 0.08 plus an amount that grows by 0.02, so the steps run
        // 0.08, 0.10, 0.12 and so on. After 16 frames the scale is about 1.32, and the 17th drops
        // it below 1, where it is clamped.
        scale -= (0.08 + scaleSpeed);
        scaleSpeed += 0.02;
        boolean done = false;
        if (scale < 1.0f) { scale = 1.0f; done = true; }
        // Scaling about the origin keeps the title's top-left corner fixed at (0, 0).
        RenderConfig.canvas.scale(scale, scale, 0.0f, 0.0f);
        RenderConfig.canvas.drawBitmap(bmp, 0.0f, 0.0f, scalePaint);
        RenderConfig.canvas.restore();
        return done;
    }

    /** Button pop-in init; only the first button starts. */
    public static void initWave() {
        speeds = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
        offsets = new float[7];
        started = new boolean[7];
        // Only button 0 starts here; each later button starts when the one before it reaches full
        // size.
        started[0] = true;
    }

    /** Button pop-in step. Returns true when every drawn button has started. */
    public static boolean updateWave() {
        boolean allDone = true;
        for (int i = 0; i < MainMenu.normalButtons.length; i++) {
            if (started[i]) {
                speeds[i] += 0.005f;
                // The speed grows before it is used, so a button's scale goes 0.205, 0.415, 0.63,
                // 0.85, then past 1 on its fifth frame. There it is clamped and the next button
                // starts.
                offsets[i] += 0.1f + speeds[i];
                if (offsets[i] >= 1.0f) {
                    offsets[i] = 1.0f;
                    // The next button is flagged inside the same loop, so it also advances in this
                    // frame when its index is reached.
                    if (i < started.length - 1) started[i + 1] = true;
                }
            }
            // Without a save, button 5 is not drawn and is left out of the completion check,
            // though its scale still advances.
            if (!MainMenu.hasSave && i == 5) continue;
            Bitmap bmp = ((ImageWrapper) MainMenu.buttonImages[i]).getBitmap();
            RenderConfig.canvas.save();
            // Scaling about the button's top-left corner makes it grow out from that corner.
            RenderConfig.canvas.scale(offsets[i], offsets[i],
                    (float) MainMenu.buttonRects[i][0], (float) MainMenu.buttonRects[i][1]);
            RenderConfig.canvas.drawBitmap(bmp, (float) MainMenu.buttonRects[i][0],
                    (float) MainMenu.buttonRects[i][1], null);
            RenderConfig.canvas.restore();
            // Only the started flags are checked, so the result can be true while the last button
            // is still growing.
            if (!started[i]) allDone = false;
        }
        return allDone;
    }
}
