/*
 * Runs a two-phase switch between panel states and, while moving is set, animates three cells of
 * group 14 and their labels out to targets and back. A caller posts a target through requestState.
 * Each paint call then, while progress flag 66 is 1, first steps TextRenderer.slideEntityAxes for
 * groups 13 and 14 with the last flag true until both return true on the same frame. It then calls
 * loadLayout for the target and steps the same calls with the flag false until both return true
 * again, and only then commits the target. The static fields carry this state between frames, so
 * paint must run once per frame for a switch to finish.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import yc.shop.ItemShop;

public final class ScreenTransition {

    /**
     * State being shown: only 0 draws anything, and 1 never starts an outgoing phase.
     */
    public static int currentState;
    public static int pendingState;
    /**
     * Set by requestState and cleared only when the second phase completes; transitionStarted
     * marks that loadLayout has already run for pendingState.
     */
    public static boolean transitionPending;
    public static boolean transitionStarted;
    /**
     * Recomputed each second-phase frame while pendingState is 0 or 1; once true, the switch is
     * committed.
     */
    public static boolean transitionDone;
    /**
     * Rects of group-14 cells 10-12 (tilesA) and 5-7 (tilesB), filled by loadLayout(0).
     */
    public static short[][] tilesA;
    public static short[][] tilesB;
    /**
     * Targets for group-14 cells 10-12 (posA) and 5-7 (posB), taken as 800 and 480 minus each
     * cell's offset when the layout was loaded.
     */
    public static short[][] posA;
    public static short[][] posB;
    /**
     * While true, drawLayer runs the slide: movingIn eases the cells to posA/posB, then movingOut
     * eases them back to zero offset, and moving clears once they are back.
     */
    public static boolean moving;
    static boolean movingIn;
    static boolean movingOut;

    public static void requestState(int state) {
        // Asking for the state already shown is ignored. A second request before the first ends
        // just replaces pendingState, and the second phase then uses the new value.
        if (state != currentState) {
            transitionPending = true;
            pendingState = state;
        }
    }

    public static void paint(Graphics g) {
        // Nothing, not even the background, is drawn until progress flag 66 is 1.
        if (Game.progressValues[66] == 1) {
            Game.drawBackground(g);

            if (transitionPending) {
                boolean requested;
                boolean occupied;

                if (!transitionStarted) {

                    switch (currentState) {
                        case 0:
                            // Both slides are stepped every frame, even after one has returned
                            // true, and the switch starts only when both return true on the same
                            // frame.
                            requested = TextRenderer.slideEntityAxes(13, false, true, true);

                            occupied = TextRenderer.slideEntityAxes(14, false, true, true);

                           
                            drawLayer(g);
                            Game.drawOverlay(g);
                            transitionStarted = requested && occupied;
                            break;
                        case 1:
                            // State 1 has no outgoing phase, so a switch requested from it stays
                            // pending.
                            transitionStarted = false;
                            break;
                    }

                    if (transitionStarted) {
                        // Runs once, on the frame the first phase ends, so the target's positions
                        // are set before its second phase begins.
                        loadLayout(pendingState);
                    }
                } else {
  
                    switch (pendingState) {
                        case 0:
                            // The same two calls with the last argument false; while they run,
                            // group 14's UiController layer is drawn on top of the panel.
                            requested = TextRenderer.slideEntityAxes(13, false, true, false);

                            occupied = TextRenderer.slideEntityAxes(14, false, true, false);
                            drawLayer(g);
                            Game.drawOverlay(g);
                            UiController.drawLayer(g, 14);
                            transitionDone = requested && occupied;
                            break;
                        case 1:
                            transitionDone = false;
                            break;
                    }

                    // Clearing both flags and copying pendingState sends the next frame to the
                    // idle branch below.
                    if (transitionDone) {
                        transitionPending = false;
                        transitionStarted = false;
                        currentState = pendingState;
                    }
                }
            } else {
                switch (currentState) {
                    case 0:
                        drawLayer(g);
                        break;
                }

            }
        }
    }

    private static void drawIf(Graphics g, int group, int cell, boolean cond) {
        if (cond) {
            TileMap2.drawLabelAt(g, group, cell);
        }
    }

    /**
     * Layout 0 allocates fresh arrays, so calling it again discards earlier targets and rects.
     */
    public static void loadLayout(int layout) {
        switch (layout) {
            case 0:
             
                tilesA = new short[3][2];
                tilesB = new short[3][2];
                posA = new short[3][2];
                posB = new short[3][2];
                
                for (int index = 0; index < tilesA.length; ++index) {
                    short[] labelOffset = TileMap2.getCellRectOffset(14, index + 10);
                    // A cell offset of (120, 40) gives the target (680, 440).
                    posA[index] = new short[]{(short) (800 - labelOffset[0]), (short) (480 - labelOffset[1])};
                    short[] cellOffset = TileMap2.getCellRectOffset(14, index + 5);
                    posB[index] = new short[]{(short) (800 - cellOffset[0]), (short) (480 - cellOffset[1])};
                }
                
                // The targets above are read before these slideSprite calls, and the rects below
                // after them.
                TextRenderer.slideSprite(13, 3);
                TextRenderer.slideSprite(14, 2);
                
                for (int index = 0; index < tilesA.length; ++index) {
                    // Replaces the rows allocated above with the arrays returned by getCellRect.
                    tilesA[index] = TileMap2.getCellRect(14, index + 10);
                    tilesB[index] = TileMap2.getCellRect(14, index + 5);
                }
                break;
            case 1:
                // Layout 1 only calls slideSprite for group 13 and leaves the arrays from any
                // earlier load in place.
                TextRenderer.slideSprite(13, 3);
        }

    }

    /**
     * Draws the state-0 panel and advances the slide by one frame. Paint calls it on every branch
     * that shows state 0, so the slide keeps moving during a switch too.
     */
    private static void drawLayer(Graphics g) {
        drawIf(g, 13, 1, true);
        drawIf(g, 13, 2, true);
        drawIf(g, 13, 12, true);
        // Cells 3-6 of group 13 each show only while their progress flag, 62 to 65, is 1.
        drawIf(g, 13, 3, Game.progressValues[62] == 1);
        drawIf(g, 13, 4, Game.progressValues[63] == 1);
        drawIf(g, 13, 5, Game.progressValues[64] == 1);
        drawIf(g, 13, 6, Game.progressValues[65] == 1);
        // Cell 14 and its number also need the shop's unlockable-level flag; the inner test
        // repeats the outer one, so here it always draws.
        if (Game.progressValues[64] == 1 && ItemShop.hasUnlockableLevel) {
            drawIf(g, 13, 14, Game.progressValues[64] == 1);
            TileMap2.drawCellNumber(g, 13, 14);
        }
        int settled;
        if (moving) {
            if (movingIn) {
                settled = 1;
                
                // ease the cells and labels a quarter of the way towards their targets (applied twice per frame)
                for (int index = 0; index < 3; ++index) {
                    int deltaX = posB[index][0] - TileMap2.cellOffsets[14][index + 5].dx;
                    int deltaY = posB[index][1] - TileMap2.cellOffsets[14][index + 5].dy;
                    CellOffset offset = TileMap2.cellOffsets[14][index + 5];
                    // The gap is measured once at the top of the loop and a quarter of it is added
                    // twice. A gap of 10 moves 3 twice, leaving 4. A gap of -10 uses (d - 3) >> 2
                    // and moves -4 twice, leaving -2.
                    offset.dx += deltaX > 0 ? deltaX + 3 >> 2 : deltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dy += deltaY > 0 ? deltaY + 3 >> 2 : deltaY - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dx += deltaX > 0 ? deltaX + 3 >> 2 : deltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dy += deltaY > 0 ? deltaY + 3 >> 2 : deltaY - 3 >> 2;
                    int labelDeltaX = posA[index][0] - TileMap2.cellOffsets[14][index + 10].dx;
                    int labelDeltaY = posA[index][1] - TileMap2.cellOffsets[14][index + 10].dy;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dx += labelDeltaX > 0 ? labelDeltaX + 3 >> 2 : labelDeltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dy += labelDeltaY > 0 ? labelDeltaY + 3 >> 2 : labelDeltaY - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dx += labelDeltaX > 0 ? labelDeltaX + 3 >> 2 : labelDeltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dy += labelDeltaY > 0 ? labelDeltaY + 3 >> 2 : labelDeltaY - 3 >> 2;
                    // Only the x gaps decide settling: once every cell and label is within 5 in x
                    // the phase ends, even if y still differs.
                    if(Math.abs(posB[index][0] - TileMap2.cellOffsets[14][index + 5].dx) > 5 || Math.abs(posA[index][0] - TileMap2.cellOffsets[14][index + 10].dx) > 5) {
                        settled = 0;
                    }
                }

                if(settled != 0) {
                    movingIn = false;
                    movingOut = true;
                    // Reaching the targets flips Hero.skillIndex between 0 and 1, which picks the
                    // pathTable row used for slots 5-7 in the menu below. Because movingIn is now
                    // false, the return leg starts on this same frame.
                    Hero.skillIndex = Hero.skillIndex == 0 ? 1 : 0;
                }
            }

            if(!movingIn && movingOut) {
                settled = 1;
                
                for (int index = 0; index < 3; ++index) {
                    // The return leg eases toward zero offset with the same rounding and the same
                    // x-only settle test.
                    int deltaX = 0 - TileMap2.cellOffsets[14][index + 5].dx;
                    int deltaY = 0 - TileMap2.cellOffsets[14][index + 5].dy;
                    CellOffset offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dx += deltaX > 0 ? deltaX + 3 >> 2 : deltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dy += deltaY > 0 ? deltaY + 3 >> 2 : deltaY - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dx += deltaX > 0 ? deltaX + 3 >> 2 : deltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 5];
                    offset.dy += deltaY > 0 ? deltaY + 3 >> 2 : deltaY - 3 >> 2;
                    int labelDeltaX = 0 - TileMap2.cellOffsets[14][index + 10].dx;
                    int labelDeltaY = 0 - TileMap2.cellOffsets[14][index + 10].dy;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dx += labelDeltaX > 0 ? labelDeltaX + 3 >> 2 : labelDeltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dy += labelDeltaY > 0 ? labelDeltaY + 3 >> 2 : labelDeltaY - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dx += labelDeltaX > 0 ? labelDeltaX + 3 >> 2 : labelDeltaX - 3 >> 2;
                    offset = TileMap2.cellOffsets[14][index + 10];
                    offset.dy += labelDeltaY > 0 ? labelDeltaY + 3 >> 2 : labelDeltaY - 3 >> 2;
                    if(Math.abs(0 - TileMap2.cellOffsets[14][index + 5].dx) > 5 || Math.abs(0 - TileMap2.cellOffsets[14][index + 10].dx) > 5) {
                        settled = 0;
                    }
                }

                if(settled != 0) {
                    // Clearing moving stops both legs on later frames; movingIn is already false
                    // here.
                    moving = false;
                }
            }
        }

        // Cells 5-7 are among those drawn here, after their offsets were updated, so this frame
        // shows the moved positions.
        for (int cell = 3; cell < 10; ++cell) {
            drawIf(g, 14, cell, true);
        }

        Game.drawOverlay(g);
        Game.drawHud(g);
        // Hover numbers appear only while the menu is open and Game.currentState is neither 17 nor
        // 9.
        if(Game.menuOpen && Game.currentState != 17 && Game.currentState != 9) {
            drawIfVisible(g, 13, 3, Game.progressValues[62] == 1);
            drawIfVisible(g, 13, 4, Game.progressValues[63] == 1);
            drawIfVisible(g, 13, 5, Game.progressValues[64] == 1);
            drawIfVisible(g, 13, 6, Game.progressValues[65] == 1);
            drawIfVisible(g, 14, 2, true);
            drawIfVisible(g, 14, 3, true);
            drawIfVisible(g, 14, 4, true);
            drawIfVisible(g, 14, 8, true);
            drawIfVisible(g, 14, 9, true);

            for (int slot = 0; slot < 3; ++slot) {
                // A -1 entry marks an empty slot, and testing it first keeps the skills array from
                // being indexed with -1.
                boolean learned = Game.heroes[0].pathTable[Hero.skillIndex][slot] != -1
                        && Game.heroes[0].skills[Game.heroes[0].pathTable[Hero.skillIndex][slot]].isLearned();
                drawIfVisible(g, 14, slot + 5, learned);
            }
        }

    }

    /**
     * Draws the cell's number only when cond holds and the pointer position from UiController hits
     * that cell.
     */
    private static void drawIfVisible(Graphics g, int group, int cell, boolean cond) {
        if (cond && MapOverlay.hitTestTutorialCell(group, cell, UiController.pointerX, UiController.pointerY)) {
            TileMap2.drawCellNumber(g, group, cell);
        }

    }

}
