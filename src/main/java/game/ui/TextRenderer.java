/*
 * Text and animation helpers on a MIDP Graphics. Wrapped text breaks at '&' or at the width limit
 * and may start with an '@n' or '#n' colour marker. Outlined text is drawn either through
 * BitmapFont or as four 1 px shifted copies under the main text. A marquee scrolls one string at a
 * time. TileMap2 cell groups slide in steps by changing their cellOffsets. Shared static state
 * includes a single saved clip rectangle, the current textColor and the marquee position, so calls
 * that use them must not be interleaved.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

/** English: Static text rendering helper that handles scrolling, wrapping and centered drawing, plus cell group slide steps.
 * 中文：静态文本渲染工具，处理滚动、折行和居中绘制，以及格子组的滑动步进。
 */
public final class TextRenderer {
    /** 当前文字颜色，由 '@n' 标记或调用者给出的颜色设置 */
    public static int textColor;
    public static byte state = 0;
    private static short[] buffer = new short[40];
    /**
     * When true, drawText and drawOutlinedText draw through BitmapFont instead of
     * Graphics.drawString.
     */
    public static boolean useBitmapFont = false;
    /**
     * Taken from Theme when the class loads and narrowed to a byte.
     */
    public static final byte defaultCharWidth = (byte)Theme.charWidth;
    public static final byte defaultFontHeight = (byte)Theme.fontHeight;

    /**
     * <pre>
     * 绘制一段自动换行文字
     * '&' 强制换行，'@n' 取第 n 个调色板的最后一个颜色，'#n' 切换为固定颜色（1 白色，2 红色）
     * </pre>
     * @return 绘制的总高度
     */
    public static int drawWrappedText(Graphics g, String text, int yOffset, int x, int top, int maxWidth, int maxHeight) {
        // 保存裁切区
        saveClip(g);
        int index = 0;
        String s = null;
        int width = 0;
        int color = -1;
        int y = top;
        int bottom = 0;
        // Character widths add up until a line ends, in one of three ways: at '&', when the width
        // passes maxWidth, or at the final character.
        for (int i = 0; i < text.length(); ++i) {
            width += g.getFont().charWidth(text.charAt(i));
            // The '&' itself is left out of both the emitted line and the next one.
            if (text.charAt(i) == '&') {
                s = text.substring(index, i - 1 + 1);
                index = i + 1;
                width = 0;
            } else if (width > maxWidth) {
                s = text.substring(index, i - 1 + 1);
                index = i--;
                width = 0;
            } else if (i == text.length() - 1) {
                s = text.substring(index, i + 1);
                width = 0;
            }
            if (s != null) {
                int j;
                // The clip is set again for every line, so lines below top + maxHeight are still
                // processed and advance y, but are cut off when drawn.
                g.setClip(x, top, maxWidth, maxHeight);
                // A fixed colour chosen by an earlier '#1' or '#2' line carries over to the
                // following lines.
                if (color != -1) {
                    textColor = color;
                }
                // The marker is read as a prefix: the palette digit comes from the second
                // character and the first two characters are removed before drawing.
                if (s.indexOf("@") != -1) {
                    j = Integer.parseInt(s.substring(1, 2), 10);
                    int palette = Theme.palettes[j][Theme.palettes[j].length - 1];
                    s = s.substring(2);
                    textColor = palette;
                } else if (s.indexOf("#") != -1) {
                    j = Integer.parseInt(s.substring(1, 2), 10);
                    s = s.substring(2);
                    switch (j) {
                        case 0: {
                            TextRenderer.drawOutlinedText(g, s, x, y + yOffset, 20, color, -1);
                            break;
                        }
                        case 1: {
                            color = 0xFFFFFF;
                            TextRenderer.drawOutlinedText(g, s, x, y + yOffset, 20, 0xFFFFFF, -1);
                            break;
                        }
                        case 2: {
                            color = 0xFF0000;
                            TextRenderer.drawOutlinedText(g, s, x, y + yOffset, 20, 0xFF0000, -1);
                        }
                    }
                }
                // With no fixed colour in effect, the line uses textColor, which a preceding '@n'
                // line may have set.
                if (color == -1) {
                    TextRenderer.drawOutlinedText(g, s, x, y + yOffset, 20, textColor, -1);
                } else {
                    TextRenderer.drawOutlinedText(g, s, x, y + yOffset, 20, color, -1);
                }
                s = null;
                // Each line advances by the font height plus 3 px of spacing, and the total height
                // returned is measured from top to the last line's bottom.
                bottom = g.getFont().getHeight() + 3 + y;
                y = bottom;
            }
        }
        restoreClip(g);
        return bottom - top;
    }

    /**
     * <pre>
     * 按对齐方式绘制自动换行文字
     * 17 为水平居中，20 为左上对齐并支持 '@n' / '#n' 颜色标记
     * </pre>
     * @return 绘制的总高度
     */
    public static int drawWrappedTextAligned(Graphics g, String text, int yOffset, int left, int top, int maxWidth, int maxHeight, int alignFlags, int defaultTextColor, int outlineColor) {
        // 保存裁切区
        saveClip(g);
        int y = top;
        String s = null;
        int col = defaultTextColor;
        int width = 0;
        int start = 0;
        int bottom = 0;
        int x = left;
        // Breaks lines exactly like drawWrappedText; only how each line is coloured and positioned
        // differs.
        for (int si = 0; si < text.length(); ++si) {
            width += g.getFont().charWidth(text.charAt(si));
            if (text.charAt(si) == '&') {
                s = text.substring(start, si - 1 + 1);
                start = si + 1;
                width = 0;
            } else if (width > maxWidth) {
                s = text.substring(start, si - 1 + 1);
                start = si--;
                width = 0;
            } else if (si == text.length() - 1) {
                s = text.substring(start, si + 1);
                width = 0;
            }
            if (s != null) {
                g.setClip(left, top, maxWidth, maxHeight);
                // Align values other than 17 and 20 draw nothing, but y still advances for every
                // line.
                switch (alignFlags) {
                    // Centred lines ignore colour markers and always use the caller's colour and
                    // outline. For example, left 20 with maxWidth 780 puts the centre at x 410.
                    case 17: {
                        x = left + (maxWidth >> 1);
                        TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, defaultTextColor, outlineColor);
                        break;
                    }
                    // Left-aligned lines stay at x = left and honour '@n' and '#n' prefixes, which
                    // work as in drawWrappedText.
                    case 20: {
                        // textColor goes back to the current default at the start of each line, so
                        // an '@n' colour lasts only for its own line.
                        TextRenderer.textColor = col;
                        if (s.indexOf("@") != -1) {
                            int palIdx = Integer.parseInt(s.substring(1, 2), 10);
                            int palette = Theme.palettes[palIdx][Theme.palettes[palIdx].length - 1];
                            s = s.substring(2);
                            TextRenderer.textColor = palette;
                        } else if (s.indexOf("#") != -1) {
                            int colIdx = Integer.parseInt(s.substring(1, 2), 10);
                            s = s.substring(2);
                            switch (colIdx) {
                                case 0: {
                                    TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, col, outlineColor);
                                    break;
                                }
                                case 1: {
                                    col = 0xFFFFFF;
                                    TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, 0xFFFFFF, outlineColor);
                                    break;
                                }
                                case 2: {
                                    col = 0xFF0000;
                                    TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, 0xFF0000, outlineColor);
                                }
                            }
                        }
                        // A default colour of -1 lets the palette colour from '@n' take effect.
                        // Otherwise the default, or a colour fixed by '#1' or '#2', is used.
                        if (col == -1) {
                            TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, TextRenderer.textColor, outlineColor);
                            break;
                        }
                        TextRenderer.drawOutlinedText(g, s, x, y + yOffset, alignFlags, col, outlineColor);
                        break;
                    }
                }
                s = null;
                bottom = g.getFont().getHeight() + 3 + y;
                y = bottom;
            }
        }
        restoreClip(g);
        return bottom - top;
    }

    /**
     * <pre>
     * 把 cellGroup 中所有小块的当前偏移和目标偏移设为格子尺寸的 1.2 倍
     * </pre>
     * @param group
     * @param mode 0 水平正方向，1 水平负方向，2 垂直正方向，3 垂直负方向
     */
    public static void slideSprite(int group, int mode) {
        int i;
        // Every cell in the group uses the size of cell 1.
        int count = TileMap2.cells[group].length;
        short[] temp = TileMap2.getCellRect(group, 1);
        // Integer 1.2 times the size; for example, a width of 50 becomes 60.
        temp[2] += temp[2] / 5;
        temp[3] += temp[3] / 5;
        // Each mode sets both current and target offset on one axis only. Modes 1 and 3 use
        // negative values, modes 0 and 2 positive ones, and any other mode changes nothing.
        if (mode == 1) {
            for (i = 0; i < count; ++i) {
                TileMap2.cellOffsets[group][i].dx = -temp[2];
                TileMap2.cellOffsets[group][i].targetDx = -temp[2];
            }
        }
        if (mode == 0) {
            for (i = 0; i < count; ++i) {
                TileMap2.cellOffsets[group][i].dx = temp[2];
                TileMap2.cellOffsets[group][i].targetDx = temp[2];
            }
        }
        if (mode == 3) {
            for (i = 0; i < count; ++i) {
                TileMap2.cellOffsets[group][i].dy = -temp[3];
                TileMap2.cellOffsets[group][i].targetDy = -temp[3];
            }
        }
        if (mode == 2) {
            for (i = 0; i < count; ++i) {
                TileMap2.cellOffsets[group][i].dy = temp[3];
                TileMap2.cellOffsets[group][i].targetDy = temp[3];
            }
        }
    }

    /** English: Store current clip rectangle in static fields for later restore.
     * 中文：保存当前裁切区，供后续恢复调用使用。
     */
    private static void saveClip(Graphics g) {
        // There is only one saved slot, so a second saveClip before restoreClip overwrites the
        // first clip.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Marquee state shared by all drawScrollingText calls; passing a different string restarts the
     * scroll.
     */
    private static short scrollOffset = 0;
    private static String scrollText = "";

    /**
     * 实现 文字滚动 功能
     */
    final public static void drawScrollingText(Graphics g, String text, Rect2 clipRect, int color, int outlineColor) {
        if (text == null || text == "") {
            return;
        }
        // A new string starts half the box width to the right of the left edge. For example, with
        // a 100 px box the text first appears at clipRect.x + 51.
        if (!scrollText.equals(text)) {
            scrollOffset = (short) (-(clipRect.width / 2));
            scrollText = text;
        }
        saveClip(g);
        // The clip is 3 px narrower than the box on the right side.
        g.setClip(clipRect.x, clipRect.y, clipRect.width - 3, clipRect.height);
        // Each call moves the text 3 px to the left, because scrollOffset grows by 3.
        TextRenderer.drawOutlinedText(g, text, clipRect.x - scrollOffset + 1, clipRect.y, 20, color, outlineColor);
        // The text's width is always measured with BitmapFont. Once the text has scrolled past its
        // own width, it restarts a full box width to the right, entering from the right edge.
        if ((scrollOffset += 3) > BitmapFont.stringWidth(text)) {
            scrollOffset = (short) (-clipRect.width);
        }
        restoreClip(g);
    }

    /**
     * <pre>
     * 把一个小块的偏移按步长移动一次
     * outward 为真时向目标偏移移动，否则向 0 移动，越过时停在终点
     * </pre>
     * @return 是否已到达终点
     */
    private static boolean stepPart(int group, int part, int stepX, int stepY, boolean outward) {
        // The clamp follows the step's sign: a non-negative step stops at or above the target, a
        // negative step at or below it.
        if (outward) {
            TileMap2.cellOffsets[group][part].dx += stepX;
            TileMap2.cellOffsets[group][part].dy += stepY;
            if (stepX >= 0) {
                if (TileMap2.cellOffsets[group][part].dx >= TileMap2.cellOffsets[group][part].targetDx) {
                    TileMap2.cellOffsets[group][part].dx = TileMap2.cellOffsets[group][part].targetDx;
                }
            } else if (TileMap2.cellOffsets[group][part].dx <= TileMap2.cellOffsets[group][part].targetDx) {
                TileMap2.cellOffsets[group][part].dx = TileMap2.cellOffsets[group][part].targetDx;
            }
            if (stepY >= 0) {
                if (TileMap2.cellOffsets[group][part].dy >= TileMap2.cellOffsets[group][part].targetDy) {
                    TileMap2.cellOffsets[group][part].dy = TileMap2.cellOffsets[group][part].targetDy;
                }
            } else if (TileMap2.cellOffsets[group][part].dy <= TileMap2.cellOffsets[group][part].targetDy) {
                TileMap2.cellOffsets[group][part].dy = TileMap2.cellOffsets[group][part].targetDy;
            }
            // The part has arrived only when both axes equal their targets exactly.
            return TileMap2.cellOffsets[group][part].dx == TileMap2.cellOffsets[group][part].targetDx && TileMap2.cellOffsets[group][part].dy == TileMap2.cellOffsets[group][part].targetDy;
        }
        // The inward case works the same way but clamps at 0, the part's resting position.
        TileMap2.cellOffsets[group][part].dx += stepX;
        TileMap2.cellOffsets[group][part].dy += stepY;
        if (stepX >= 0) {
            if (TileMap2.cellOffsets[group][part].dx >= 0) {
                TileMap2.cellOffsets[group][part].dx = 0;
            }
        } else if (TileMap2.cellOffsets[group][part].dx <= 0) {
            TileMap2.cellOffsets[group][part].dx = 0;
        }
        if (stepY >= 0) {
            if (TileMap2.cellOffsets[group][part].dy >= 0) {
                TileMap2.cellOffsets[group][part].dy = 0;
            }
        } else if (TileMap2.cellOffsets[group][part].dy <= 0) {
            TileMap2.cellOffsets[group][part].dy = 0;
        }
        return TileMap2.cellOffsets[group][part].dx == 0 && TileMap2.cellOffsets[group][part].dy == 0;
    }

    /**
     * 按方向把 cellGroup 中的所有小块移动一步
     * @param group
     * @param direction 0、1 水平移动，2、3 垂直移动
     * @param outward 为真时移向目标偏移，否则移回原位
     * @return 最后一个小块是否已到达终点
     */
    public static boolean slideEntity(int group, int direction, boolean outward) {
        boolean finished = false;
        int count = TileMap2.cells[group].length;
        int dx = 0;
        int dy = 0;
        // The step direction is taken from the last part: toward its target when outward, or back
        // toward 0 from its current offset otherwise.
        if (outward) {
            dx += TileMap2.cellOffsets[group][count - 1].targetDx;
            dy += TileMap2.cellOffsets[group][count - 1].targetDy;
        } else {
            dx += 0 - TileMap2.cellOffsets[group][count - 1].dx;
            dy += 0 - TileMap2.cellOffsets[group][count - 1].dy;
        }
        short[] rect = TileMap2.getCellRect(group, 1);
        // The last part's flags grow by 15 on each step and are cleared when the slide finishes.
        TileMap2.cellOffsets[group][count - 1].flags += 15;
        boolean horizontal = false;
        boolean vertical = false;
        // Directions 0 and 1 both mean horizontal, and 2 and 3 both mean vertical. The sign of the
        // movement comes from the offsets, not from the direction.
        if (direction == 0) {
            horizontal = true;
        }
        if (direction == 1) {
            horizontal = true;
        }
        if (direction == 2) {
            vertical = true;
        }
        if (direction == 3) {
            vertical = true;
        }
        int stepX = 0;
        int stepY = 0;
        // Adding 3 away from zero and shifting right by 2 only fixes the sign; the size of the
        // step is replaced next by a fraction of the cell size.
        if (horizontal) {
            if (dx > 0) {
                dx += 3;
            } else {
                dx -= 3;
            }
            stepX = dx >> 2;
        }
        if (vertical) {
            if (dy > 0) {
                dy += 3;
            } else {
                dy -= 3;
            }
            stepY = dy >> 2;
        }
        // Steps are one third of the cell width horizontally and one quarter of its height
        // vertically. For example, with width 50 and targetDx 60 the step is 16, so outward goes
        // 16, 32, 48, then clamps at 60. Inward from 60 goes -63>>2 = -16, giving 44, 28, 12, then
        // clamps at 0.
        if (stepX < 0) {
            stepX = -rect[2] / 3;
        } else if (stepX > 0) {
            stepX = rect[2] / 3;
        }
        if (stepY < 0) {
            stepY = -rect[3] / 4;
        } else if (stepY > 0) {
            stepY = rect[3] / 4;
        }
        int i = 0;
        // Every part moves by the same step, but finished only holds the result for the last part.
        while (i < count) {
            finished = stepPart(group, i, stepX, stepY, outward);
            ++i;
        }
        if (finished) {
            TileMap2.cellOffsets[group][count - 1].flags = 0;
        }
        return finished;
    }

    /**
     * 按指定轴把 cellGroup 中的所有小块移动一步
     *
     * @param group
     * @param horizontal 为真时水平移动
     * @param vertical 为真时垂直移动
     * @param outward 为真时移向目标偏移，否则移回原位
     * @return 最后一个小块是否已到达终点
     */
    public static boolean slideEntityAxes(int group, boolean horizontal, boolean vertical, boolean outward) {
        // Same step calculation as slideEntity, except the caller chooses the axes directly, and
        // both may be set at once.
        boolean finished = false;
        int part_count = TileMap2.cells[group].length;
        int dx = 0;
        int dy = 0;
        // As in slideEntity, the sign of each axis step comes from the last part's target, or from
        // its current offset when moving back.
        if (outward) {
            dx += TileMap2.cellOffsets[group][part_count - 1].targetDx;
            dy += TileMap2.cellOffsets[group][part_count - 1].targetDy;
        } else {
            dx += 0 - TileMap2.cellOffsets[group][part_count - 1].dx;
            dy += 0 - TileMap2.cellOffsets[group][part_count - 1].dy;
        }
        short[] rect = TileMap2.getCellRect(group, 1);
        TileMap2.cellOffsets[group][part_count - 1].flags += 15;
        int ddx = 0;
        int ddy = 0;
        if (horizontal) {
            if (dx > 0) {
                dx += 3;
            } else {
                dx -= 3;
            }
            ddx = dx >> 2;
        }
        if (vertical) {
            if (dy > 0) {
                dy += 3;
            } else {
                dy -= 3;
            }
            ddy = dy >> 2;
        }
        // Horizontal steps are a third of cell 1's width and vertical steps a quarter of its
        // height, whatever the distance left.
        if (ddx < 0) {
            ddx = -rect[2] / 3;
        } else if (ddx > 0) {
            ddx = rect[2] / 3;
        }
        if (ddy < 0) {
            ddy = -rect[3] / 4;
        } else if (ddy > 0) {
            ddy = rect[3] / 4;
        }
        // finished ends up holding only the last part's result, so the other parts are assumed to
        // share its offsets.
        int part_idx = 0;
        while (part_idx < part_count) {
            finished = stepPart(group, part_idx, ddx, ddy, outward);
            ++part_idx;
        }
        if (finished) {
            TileMap2.cellOffsets[group][part_count - 1].flags = 0;
        }
        return finished;
    }

    /**
     * 返回短整型二元组
     */
    public static short[] copyPair(short[] arr) {
        // Builds a new two-element array from the first two entries, so arr needs at least two
        // elements.
        return new short[]{
            arr[0], arr[1]
        };
    }

    // 还原 裁切区域
    private static void restoreClip(Graphics g) {
        // Restores whatever the latest saveClip recorded.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawText(Graphics g, String text, int x, int y, int align, int color) {
        // The bitmap path gets no outline (-1 with mode 0) and receives the anchor unchanged.
        if (useBitmapFont) {
            BitmapFont.drawString(g, text, x, y, align, color, -1, (byte)0);
        } else {
            g.setColor(color);
            // vertically centered anchors are emulated by shifting up half a line
            switch (align) {
                // Graphics.drawString in MIDP rejects VCENTER anchors. So 3 (HCENTER|VCENTER), 6
                // (LEFT|VCENTER) and 10 (RIGHT|VCENTER) become the matching TOP anchors 17, 20 and
                // 24.
                case 3:
                    y -= Theme.fontHeight / 2;
                    align = 17;
                    break;
                case 6:
                    y -= Theme.fontHeight / 2;
                    align = 20;
                    break;
                case 10:
                    y -= Theme.fontHeight / 2;
                    align = 24;
                    break;
            }
            // Any other anchor is passed through unchanged.
            g.drawString(text, x, y, align);
        }
    }

    /**
     * Draws text with an optional 1 px outline in the given outline colour.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int color, int outlineColor) {
        if (useBitmapFont) {
            // The bitmap font's outline mode is 1 whenever outlineColor is not -1.
            BitmapFont.drawString(g, text, x, y, align, color, outlineColor, outlineColor == -1 ? (byte)0 : (byte)1);
        } else {
            // A negative outline colour skips the outline. Otherwise four copies are drawn shifted
            // 1 px right, left, down and up.
            if (outlineColor >= 0) {
                drawText(g, text, x + 1, y, align, outlineColor);
                drawText(g, text, x - 1, y, align, outlineColor);
                drawText(g, text, x, y + 1, align, outlineColor);
                drawText(g, text, x, y - 1, align, outlineColor);
            }
            // The main text is drawn last so it sits on top of the outline copies.
            drawText(g, text, x, y, align, color);
        }
    }
}
