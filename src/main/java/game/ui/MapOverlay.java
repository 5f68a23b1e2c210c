/*
 * Draws map overlays on top of TileMap2: equipment icons over a backing image chosen by item
 * level, action effects at cell centres, and a full-width banner that opens outward from the
 * screen centre before its text appears. Cell rectangles come from TileMap2.getCellRect in map
 * coordinates and are shifted by TileMap2.offsetX/offsetY into screen space, the same way for
 * drawing and for touch hit tests. When Walker2 is loaded, hit tests accept only the walker's
 * current target cell, and hitTestCell also advances that target. Banner progress is kept in
 * static fields, so reset() must run before a new banner for it to open again from collapsed.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import yc.sound.SoundIds;
import yc.sound.SoundManager;

/** 游戏覆盖层
 * 地图格子上的物品、特效绘制与触摸命中检测
 * 以及横幅文字的展开显示
 */
public final class MapOverlay {
    /**
     * Becomes true on the drawScrollBanner call that brings bannerOffset to 0; only reset() clears
     * it.
     */
    public static boolean scrollFinished;
    static LevelData iconRenderer;
    /**
     * Scratch rectangle {x, y, width, height} in map coordinates, overwritten by each cell draw
     * call.
     */
    static short[] cellRect;
    static Image[] cellImages;
    public static short originX;
    /**
     * Pixels still to open at each banner edge; 20 means fully collapsed, 0 means fully open.
     */
    public static short bannerOffset;
    /**
     * Half the banner's full height in pixels, recomputed each frame from the number of wrapped
     * lines.
     */
    public static short bannerHeight;
    private static short[] slotData;
    public static int[] cellX;
    public static int[] cellY;
    public static int posX;
    public static int posY;
    private static int tickCount;
    private static int frameIndex;
    private static int tileCount;
    private static int pauseTicks;
    private static int lastTick;
    private static int mapBound;
    private static int marginX;
    private static int marginY;
    private static boolean active;
    private static short scrollPhase;
    private static String currentText;

    /**
     * Puts the banner back to its collapsed start (offset 20) and drops the wrapped lines, so the
     * next drawScrollBanner call opens it from the centre again.
     */
    public static void reset() {
        bannerOffset = 20;
        bannerHeight = 20;
        scrollFinished = false;
        Game.bannerLines = null;
    }

    /**
     * An itemKey of -1 means the cell is empty; any other key is looked up as a string in the
     * first hero's inventory.
     */
    public static void drawCellItem(Graphics g, int group, int cell, int itemKey) {
        if (itemKey == -1) {
            return;
        }
        Equipment item = (Equipment) Game.heroes[0].inventory.get(String.valueOf(itemKey));
        MapOverlay.drawItemAtCell(g, group, cell, item);
    }

    /**
     * Returns without drawing when there is no equipment or its icon id is -1.
     */
    public static void drawItemAtCell(Graphics g, int group, int cell, Equipment eq) {
        if (eq == null) {
            return;
        }
        short base = eq.getIconId();
        if (base == -1) {
            return;
        }
        cellRect = TileMap2.getCellRect(group, cell);
        int centerX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
        int centerY = cellRect[1] + cellRect[3] / 2 - TileMap2.offsetY;
        // The backing image is picked by item level and placed 10 px up and left of the cell's
        // top-left corner in screen space.
        g.drawImage(UiController.itemBackImages[eq.getLevel()], cellRect[0] - TileMap2.offsetX - 10, cellRect[1] - TileMap2.offsetY - 10, 0);
        // The icon itself is anchored at the cell centre.
        iconRenderer.draw(g, base, 0, centerX + 0, centerY + 0, false);
    }

    /**
     * Draws at a given screen point rather than at a map cell, so no TileMap2 offset is applied.
     */
    public static void drawItemSprite(Graphics g, Equipment eq, int x, int y) {
        if (eq == null) {
            return;
        }
        short base = eq.getIconId();
        if (base == -1) {
            return;
        }
        // Both the backing image and the icon are centred 5 px left of x, and the backing image
        // sits 3 px lower than y.
        int localX = x - 5;
        g.drawImage(UiController.itemBackImages[eq.getLevel()], localX - UiController.itemBackImages[eq.getLevel()].getWidth() / 2, y - UiController.itemBackImages[eq.getLevel()].getHeight() / 2 + 3, 0);
        iconRenderer.draw(g, base, 0, localX, y, false);
    }

    /** 覆盖层横幅文字：横幅先逐帧展开，完全展开后绘制文字
     */
    public static void drawScrollBanner(Graphics g, String text) {
        // Shrinks the offset by 5 each frame, so from 20 the banner is fully open on the fourth
        // call (15, 10, 5, 0).
        if ((bannerOffset = (short) (bannerOffset - 5)) <= 0) {
            bannerOffset = 0;
            scrollFinished = true;
        }
        // The text is split again on every frame, with a limit of 775 in wide-text mode and 705
        // otherwise.
        if (Game.wideText) {
            Game.bannerLines = GameUtil.splitText(text, 775);
        } else {
            Game.bannerLines = GameUtil.splitText(text, 705);
        }
        // A single line gives a half-height of 20, so the fully open banner spans y 220 to 260;
        // each extra line adds one line height.
        bannerHeight = (short) ((Game.wideText ? Theme.fontHeight : Theme.fontBoldSmall.getHeight() - 1 - 8) * (Game.bannerLines.length - 1) + 20);
        // The fill starts at the centre line with height 0 while the offset is 20, then grows by
        // 10 px per frame, 5 px at each edge.
        GameUtil.fillRectColor(g, 0, 240 - bannerHeight + bannerOffset, 800, bannerHeight * 2 - bannerOffset * 2, -802610135);
        // Each edge is drawn as three lines: one in this colour with a line of the second colour
        // directly above and below it.
        g.setColor(11265340);
        g.drawLine(0, 240 - bannerHeight + bannerOffset, 800, 240 - bannerHeight + bannerOffset);
        g.setColor(65280);
        g.drawLine(0, 240 - bannerHeight - 1 + bannerOffset, 800, 240 - bannerHeight - 1 + bannerOffset);
        g.drawLine(0, 240 - bannerHeight + 1 + bannerOffset, 800, 240 - bannerHeight + 1 + bannerOffset);
        g.setColor(11265340);
        g.drawLine(0, 240 + bannerHeight - bannerOffset, 800, 240 + bannerHeight - bannerOffset);
        g.setColor(65280);
        g.drawLine(0, 240 + bannerHeight - 1 - bannerOffset, 800, 240 + bannerHeight - 1 - bannerOffset);
        g.drawLine(0, 240 + bannerHeight + 1 - bannerOffset, 800, 240 + bannerHeight + 1 - bannerOffset);
        // Text appears only after the banner is fully open.
        if (bannerOffset != 0) {
            return;
        }
        for (int i = 0; i < Game.bannerLines.length; ++i) {
            if (Game.wideText) {
                // The lines are centred on x 400 and on the banner's middle. For example, 3 lines
                // with a font height of 20 are drawn at y 220, 240 and 260.
                TextRenderer.drawText(g, Game.bannerLines[i], 400, 240 - (Theme.fontHeight >> 1) * (Game.bannerLines.length - 1) + Theme.fontHeight * i, 3, 0x00FFCC77);
                continue;
            }
            g.setColor(0x00FFCC77);
            // Narrow mode centres each line within an 780 px wide area starting at x 20, and
            // places it a fixed line height below the banner's top edge plus 8 px.
            TextRenderer.drawWrappedTextAligned(g, Game.bannerLines[i], 0, 20, 240 - bannerHeight + 8 + (Theme.fontBoldSmall.getHeight() - 1) * i, 780, 100, 17, -1, 0xFF0000);
        }
    }

    /**
     * Tests whether a touch point lies in the cell's screen rectangle. Under an active Walker2 a
     * hit counts only on the current target while the walker is idle, and a hit advances the
     * target index, marks the walker as moving and plays the select sound.
     */
    public static boolean hitTestCell(int group, int cell, int touchX, int touchY) {
        boolean flag = false;
        short[] cellRect = TileMap2.getCellRect(group, cell);
        // The cell rectangle is converted to screen space by subtracting the map offset, then
        // passed as left, top, right, bottom.
        flag = GameUtil.withinBounds(touchX, touchY, cellRect[0] - TileMap2.offsetX, cellRect[1] - TileMap2.offsetY, cellRect[2] + cellRect[0] - TileMap2.offsetX, cellRect[1] + cellRect[3] - TileMap2.offsetY);
        if (Walker2.loaded && flag) {
            // A second touch on the same target is rejected while moving is true. A touch after
            // the last target, or on any other cell, also turns the hit into a miss.
            if (Walker2.current.index < Walker2.current.targets.length && group == Walker2.current.targets[Walker2.current.index][0] && cell == Walker2.current.targets[Walker2.current.index][1] && !Walker2.current.moving) {
                Walker2.current.index++;
                Walker2.current.moving = true;
                SoundManager.effects.play(SoundIds.EFFECT_SELECT);
            } else {
                flag = false;
            }
        }
        return flag;
    }

    public static void drawCellEffect(Graphics g, int group, int cell, int action) {
        if (action == -1) {
            return;
        }
        cellRect = TileMap2.getCellRect(group, cell);
        int localX = cellRect[0] + cellRect[2] / 2 - TileMap2.offsetX;
        int centerY = cellRect[1] + cellRect[3] / 2 - TileMap2.offsetY;
        MapOverlay.iconRenderer.draw(g, action, 0, localX, centerY, false);
    }

    /**
     * Runs the same checks as hitTestCell but leaves the walker unchanged, so it can test a touch
     * without using up the target.
     */
    public static boolean hitTestTutorialCell(int group, int cell, int px, int py) {
        boolean flag = false;
        short[] cellRect = TileMap2.getCellRect(group, cell);
        flag = GameUtil.withinBounds(px, py, cellRect[0] - TileMap2.offsetX, cellRect[1] - TileMap2.offsetY, cellRect[2] + cellRect[0] - TileMap2.offsetX, cellRect[1] + cellRect[3] - TileMap2.offsetY);
        if (Walker2.loaded && flag) {
            if (Walker2.current.index < Walker2.current.targets.length) {
                if (group != Walker2.current.targets[Walker2.current.index][0] || cell != Walker2.current.targets[Walker2.current.index][1] || Walker2.current.moving) {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Coordinates are passed to the renderer as given, with no map offset applied; -1 means no
     * effect.
     */
    public static void drawEffectAt(Graphics g, int worldX, int worldY, int action) {
        if (action == -1) {
            return;
        }
        MapOverlay.iconRenderer.draw(g, action, 0, worldX, worldY, false);
    }

    static {
        // The renderer is bound once, when the class loads, to the animation set of the level
        // current at that moment.
        MapOverlay.iconRenderer = Game.animations[Game.levelIndex];
        MapOverlay.cellRect = new short[4];
        MapOverlay.cellImages = new Image[4];
        MapOverlay.originX = 0;
        MapOverlay.bannerOffset = 20;
        MapOverlay.bannerHeight = 20;
        MapOverlay.slotData = new short[55];
        MapOverlay.cellX = new int[4];
        MapOverlay.cellY = new int[4];
        MapOverlay.posX = 0;
        MapOverlay.posY = 0;
        MapOverlay.tickCount = 0;
        MapOverlay.frameIndex = 0;
        MapOverlay.tileCount = 0;
        MapOverlay.pauseTicks = 0;
        MapOverlay.lastTick = 0;
        MapOverlay.mapBound = 0;
        MapOverlay.marginX = 10;
        MapOverlay.marginY = 10;
        MapOverlay.active = true;
        MapOverlay.scrollPhase = 0;
        MapOverlay.currentText = "";
    }
}
