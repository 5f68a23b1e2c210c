/*
 * Plays a sequence of text passages, each one optionally drawn over a picture loaded as "CG/" plus
 * its id. init reads the passage count, the string table and the picture ids from attrs. enter
 * starts playback once per introDone cycle. Each render call draws the current passage and moves
 * it up one pixel. Once the text has passed a limit based on its length, render fades out, calls
 * advanceLine, and fades in. After the last passage it sets flag 8192, clears flag 8 and resets
 * introDone, so a later enter starts over.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import app.core.Strings;
import ui.bitmap.ImageHolder;

public final class ScrollCredits extends Actor {
    int padding;
    public int tableId;
    public String[] lines;
    public int[] imageIds;
    public ImageHolder image;
    public int lineIndex;
    public int lineCount;
    public int scrollY;
    /**
     * Taken from attrs[15] in init; it bounds lineIndex and sizes lines and imageIds.
     */
    private int totalLines;
    private boolean started;
    private boolean fadingIn;
    private boolean fadingOut;
    public boolean finished;
    /**
     * Cover opacity from 0 to 255; alpha << 24 places it in the top byte of the colour passed to
     * fillRectColor.
     */
    private int alpha;
    /**
     * Set by enter and cleared when the sequence ends, so enter restarts playback only after a
     * finished run.
     */
    public static boolean introDone;
    public static ScrollCredits instance;
    public static int checksum;
    public static int index;
    public static boolean skipRequested;
    static int timer;

    /**
     * Breaks s into lines at each '&' and wherever the running character width exceeds width. Each
     * line is drawn centred at x + width / 2, and the next line starts font height + 3 lower. The
     * return value is the total height drawn; an empty string returns 0.
     */
    private static int drawWrappedText(final Graphics g, final String s, final int x, final int y, final int width) {
        String line = null;
        int lineWidth = 0;
        int lineY = y;
        int bottom = 0;
        int start = 0;
        for (int i = 0; i < s.length(); ++i) {
            lineWidth += g.getFont().charWidth(s.charAt(i));
            // The '&' ends the line and is not drawn; the substring stops just before it.
            if (s.charAt(i) == '&') {
                line = s.substring(start, i - 1 + 1);
                lineWidth = 0;
                start = i + 1;
            }
            else if (lineWidth > width) {
                // step back so the overflowing character starts the next line
                --i;
                line = s.substring(start, i + 1);
                lineWidth = 0;
                start = i + 1;
            }
            else if (i == s.length() - 1) {
                line = s.substring(start, i + 1);
                lineWidth = 0;
            }
            if (line != null) {
                // Anchor 17 is HCENTER | TOP, and 16777215 is white (0xFFFFFF).
                TextRenderer.drawOutlinedText(g, line, x + (width >> 1), lineY + 0, 17, 16777215, -1);
                lineY = g.getFont().getHeight() + 3 + lineY;
                line = null;
                bottom = lineY;
            }
        }
        return bottom - y;
    }

    @Override
    public final void update() {
    }

    /**
     * Frees any held picture first, so at most one picture is held at a time. If loading fails,
     * fadingIn is cleared, and the passage is then shown in the text-only layout.
     */
    private void loadCurrentImage() {
        if (image != null) {
            ImageHolder.free(image);
            image = null;
        }
        if (lineIndex < totalLines) {
            image = ImageHolder.create("CG/" + ScrollCredits.instance.imageIds[lineIndex]);
            if (image == null) {
                fadingIn = false;
            }
        }
        else {
            ImageHolder.free(image);
            image = null;
        }
    }

    /**
     * Past the last passage with no fade-in pending, this finishes the sequence the same way
     * render's end branch does. Otherwise it loads the next picture, which loadCurrentImage frees
     * when the index is out of range.
     */
    private void advanceLine() {
        scrollY = 0;
        ++lineIndex;
        if (lineIndex >= totalLines && !fadingIn) {
            ScrollCredits.introDone = false;
            setFlag(8192);
            clearFlag(8);
            image = null;
        }
        else {
            loadCurrentImage();
        }
    }

    public final void render(final Graphics g) {
        if (lineIndex >= totalLines && !fadingIn) {
            finished = false;
            ScrollCredits.introDone = false;
            setFlag(8192);
            clearFlag(8);
            image = null;
        }
        else {
            // While UiController is opening or busy, nothing is drawn and neither the scroll nor
            // the fades advance.
            if (UiController.opening || UiController.isBusy()) {
                return;
            }
            // The box holds x, y, width and height. Text starts at y 384 plus scrollY, while the
            // clip top is fixed at 342.
            final short[] imageBox = { 100, 384, 600, 200 };
            if (image != null) {
                Game.drawBackground(g, 0);
                // Centres the picture on an 800-pixel-wide screen: a 300-wide image is drawn at x
                // 250.
                ImageHolder.draw(g, image, 400 - image.getWidth() / 2, 20, 0);
                GameUtil.fillRectColor(g, 0, 0, 800, 480, alpha << 24);
                g.setClip(imageBox[0], 342, imageBox[2], imageBox[3]);
                if (lineIndex < totalLines) {
                    drawWrappedText(g, lines[lineIndex], imageBox[0], imageBox[1] + scrollY, imageBox[2]);
                    --scrollY;
                    Game.resetClip(g);
                    // The scroll limit grows with text length. For a 60-character passage, 60 * 20
                    // / 600 = 2, then (2 + 1) * 20 + 50 = 110, so the fade-out starts once scrollY
                    // passes -110.
                    if (scrollY < -((lines[lineIndex].length() * 20 / imageBox[2] + 1) * 20 + 50)) {
                        fadingOut = true;
                    }
                }
            }
            else {
                if (!fadingOut && !fadingIn) {
                    // With no fade running, the text-only layout keeps the black cover fully
                    // opaque behind the text.
                    alpha = 255;
                }
                final short[] textBox = { 66, 331, 500, 200 };
                GameUtil.fillRectColor(g, 0, 0, 800, 480, alpha << 24);
                g.setClip(textBox[0], 126, textBox[2], 100);
                if (lineIndex < totalLines) {
                    drawWrappedText(g, lines[lineIndex], textBox[0], textBox[1] + scrollY, textBox[2]);
                    --scrollY;
                    Game.resetClip(g);
                    // For the text-only layout, a 60-character passage gives 60 * 18 / 500 = 2,
                    // then (2 + 1) * 20 + 100 = 160 pixels before the fade-out.
                    if (scrollY < -((lines[lineIndex].length() * 18 / textBox[2] + 1) * 20 + 100)) {
                        fadingOut = true;
                    }
                }
            }
            // At 15 per frame, a fade-in from 255 clears in 17 frames.
            if (fadingIn) {
                alpha -= 15;
                if (alpha <= 0) {
                    alpha = 0;
                    fadingIn = false;
                }
            }
            // At full cover the fade-out turns into a fade-in and advances, so each new passage
            // appears behind full black and then fades in.
            if (fadingOut) {
                alpha += 15;
                if (alpha >= 255) {
                    alpha = 255;
                    fadingOut = false;
                    fadingIn = true;
                    advanceLine();
                }
            }
            g.setColor(16776960);
            // Draws the skip label in yellow (16776960 is 0xFFFF00) at the lower right.
            g.drawString("跳过", 750, 450, 0);
        }
    }

    /**
     * The actor is stored as the static instance before loadCurrentImage runs, because that method
     * reads instance.imageIds.
     */
    public final void enter(final Actor instance) {
        ScrollCredits.instance = (ScrollCredits)instance;
        if (!ScrollCredits.introDone) {
            ScrollCredits.introDone = true;
            lineCount = 0;
            lineIndex = 0;
            alpha = 255;
            started = true;
            fadingIn = true;
            loadCurrentImage();
        }
    }

    @Override
    public final void init() {
        // attrs layout: [15] is the passage count, [16] the string table id, and [17] onward one
        // picture id per passage.
        totalLines = attrs[15];
        tableId = attrs[16];
        imageIds = new int[totalLines];
        for (int i = 0; i < totalLines; ++i) {
            imageIds[i] = attrs[i + 17];
        }
        lines = new String[totalLines];
        final String[] textArray = Game.loadStrings(Strings.stringFile, tableId);
        int lineEnd = 0;
        // Scans the table to its first null or empty entry. For {"a","b",""} the loop leaves
        // lineEnd at 2.
        while (textArray[lineEnd] != null || !textArray[lineEnd].equals("")) {
            ++lineEnd;
            if (textArray[lineEnd] == null || textArray[lineEnd].equals("")) {
                break;
            }
        }
        // Treats the last non-empty entry as a comma-separated list and takes the two characters
        // before each comma. For "ab,cd," this makes 6 / 3 = 2 slots holding "ab" and "cd".
        final String lastLine = textArray[lineEnd - 1];
        final String[] codes = new String[lastLine.length() / 3];
        int codeCount = 0;
        for (int i = 0; i < lastLine.length(); ++i) {
            if (lastLine.charAt(i) == ',') {
                codes[codeCount] = lastLine.substring(i - 2, i);
                ++codeCount;
            }
        }
        // Copies the entries before lineEnd into lines; lines has totalLines slots, so the table
        // must not hold more entries than that.
        for (int j = 0; j < lineEnd; ++j) {
            if (textArray[j] == null || textArray[j].equals("")) {
                break;
            }
            lines[j] = textArray[j];
        }
    }

    @Override
    public final byte[][] getData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    public ScrollCredits() {
        padding = 0;
    }

    /**
     * Jumps straight to the next passage. It sets full cover and a pending fade-in so the jump
     * looks like the end of a fade-out. It does nothing once all passages have been shown.
     */
    public final void skipLine() {
        if (lineIndex < totalLines) {
            alpha = 255;
            fadingOut = false;
            fadingIn = true;
            advanceLine();
        }
    }

    static {
        // A default instance exists from class load until enter replaces it.
        ScrollCredits.instance = new ScrollCredits();
        ScrollCredits.checksum = 3143407;
        ScrollCredits.index = 0;
        ScrollCredits.skipRequested = false;
        ScrollCredits.timer = 0;
    }
}
