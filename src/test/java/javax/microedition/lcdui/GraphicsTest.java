package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.yc.framework.core.AppContext;
import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.data.ImageWrapper;
import com.yc.framework.plugin.data.MutableImage;
import com.yc.framework.plugin.dialog.MidpDevice;

import javax.microedition.lcdui.game.Sprite;

import app.core.Strings;
import game.ui.Game;
import game.ui.PaletteSprite;
import game.ui.RenderContext;
import game.ui.SpriteAnimator;
import game.ui.TextRenderer;
import game.ui.TileMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import yc.djqczxykd.appyd.GameActivity;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    /**
     * Opaque ARGB colours as Bitmap.getPixel returns them.
     */
    private static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff, W = 0xffffffff;

    private MutableImage dest;
    private Graphics g;

    @Before
    public void setUp() {
        // A white 10x10 target, so any pixel nothing was drawn on reads W.
        dest = new MutableImage(10, 10, false, 0xffffff);
        g = dest.getGraphics();
    }

    private int at(int x, int y) {
        return dest.getBitmap().getPixel(x, y);
    }

    /** A 2x2 image: red green / blue white. */
    private static Image quad() {
        // The bottom-right pixel is left as the white background.
        MutableImage img = new MutableImage(2, 2, false, 0xffffff);
        Graphics q = img.getGraphics();
        q.setColor(0xff0000);
        q.fillRect(0, 0, 1, 1);
        q.setColor(0x00ff00);
        q.fillRect(1, 0, 1, 1);
        q.setColor(0x0000ff);
        q.fillRect(0, 1, 1, 1);
        return img;
    }

    @Test
    public void anchorPlacesTheImage() {
        // BOTTOM|RIGHT at (5, 5) covers (3, 3) to (4, 4). (5, 5) itself is left untouched.
        g.drawImage(quad(), 5, 5, Graphics.BOTTOM | Graphics.RIGHT);
        assertEquals(R, at(3, 3));
        assertEquals(W, at(4, 4));
        assertEquals(W, at(5, 5));
        // A 2 px image centred on 5 starts at 5 - 1 = 4.
        g.drawImage(quad(), 5, 5, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(R, at(4, 4));
        // Anchor 0 places the image like TOP|LEFT.
        g.drawImage(quad(), 7, 7, 0);
        assertEquals(R, at(7, 7));
    }

    @Test
    public void clipLimitsDrawingAndSetClipReplacesIt() {
        g.setClip(2, 2, 3, 3);
        // The second clip replaces the first rather than being intersected with it.
        g.setClip(0, 0, 4, 4);
        // The top byte of setColor is ignored: 0x80 still paints opaque red.
        g.setColor(0x80ff0000);
        g.fillRect(0, 0, 10, 10);
        assertEquals(R, at(0, 0));
        assertEquals(R, at(3, 3));
        assertEquals(W, at(4, 4));
        assertEquals(4, g.getClipWidth());
    }

    @Test
    public void mirroredRegion() {
        g.drawRegion(quad(), 0, 0, 2, 2, Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Mirroring swaps the columns: green red / white blue.
        assertEquals(G, at(0, 0));
        assertEquals(R, at(1, 0));
        assertEquals(W, at(0, 1));
        assertEquals(B, at(1, 1));
    }

    @Test
    public void rotatedRegionIsAnchoredAfterTurning() {
        // the 2x1 top row of the quad turned clockwise stands 1x2 with red on top; its bottom right corner at (10, 10)
        g.drawRegion(quad(), 0, 0, 2, 1, Sprite.TRANS_ROT90, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
        assertEquals(R, at(9, 8));
        assertEquals(G, at(9, 9));
        assertEquals(W, at(8, 9));
        assertEquals(W, at(9, 7));
    }

    /** The first row from the top with a pixel that is not white, or -1. */
    private static int topRow(MutableImage img) {
        // Rows are scanned from the top and columns left to right. The first non-white pixel ends
        // the scan.
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (img.getBitmap().getPixel(x, y) != W) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void outlinedTextWithACentredAnchorStandsWhereThePlainTextDoes() {
        MutableImage plain = new MutableImage(80, 80, false, 0xffffff), outlined = new MutableImage(80, 80, false, 0xffffff);
        TextRenderer.drawText(plain.getGraphics(), "W", 40, 40, Graphics.HCENTER | Graphics.VCENTER, 0);
        TextRenderer.drawOutlinedText(outlined.getGraphics(), "W", 40, 40, Graphics.HCENTER | Graphics.VCENTER, 0, -1);
        assertTrue(topRow(plain) >= 0);
        // The outline must not move the centred text up or down.
        assertEquals(topRow(plain), topRow(outlined));
    }

    private static void openAssets() {
        // A host activity for asset loading, and a device plugin for drawing.
        AppContext.getInstance().setHost(Robolectric.buildActivity(GameActivity.class).get());
        NativeInput.plugin = new MidpDevice();
    }

    @Test
    public void theMapViewDrawsTheCellsOfTheScreenAndNoMore() {
        openAssets();
        TileMap.loadedMask = null;
        TileMap.sprites = new PaletteSprite[Game.entryCount];
        // Released here because the buffer went with the earlier test's canvases.
        TileMap.releaseBuffer(); // an earlier test's buffer went with that test's canvases
        TileMap map = new TileMap();
        map.loadMap(0, Strings.mapFile); // 30 x 12 cells of 40 px
        TileMap.updateScaling(); // a scene that does not scale its map
        // 30 cells of 40 px make 1200 px, so this image holds the whole map. Only the 800 px
        // screen plus one partial cell, up to 840, may be drawn.
        MutableImage wide = new MutableImage(1200, 480, false, 0xffffff);
        map.drawView(wide.getGraphics(), 0, 0);
        assertNotEquals(W, wide.getBitmap().getPixel(400, 300)); // the floor
        assertEquals(W, wide.getBitmap().getPixel(1000, 300)); // past the screen and the cell it may show in part
    }

    @Test
    public void directPixelsAreTurnedAndTheirAlphaBitMakesThemOpaque() {
        NativeInput.plugin = new MidpDevice();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // 565 red then green, as given and flipped left to right
        short[] redGreen = { (short) 0xf800, 0x07e0 };
        dg.drawPixels(redGreen, false, 0, 2, 0, 0, 2, 1, 0, DirectGraphics.TYPE_USHORT_565_RGB);
        dg.drawPixels(redGreen, false, 0, 2, 0, 1, 2, 1, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.TYPE_USHORT_565_RGB);
        assertNotEquals(at(0, 0), at(1, 0));
        // The flipped row holds the same two colours swapped.
        assertEquals(at(1, 0), at(0, 1));
        assertEquals(at(0, 0), at(1, 1));
        // 1555 red with its alpha bit set
        dg.drawPixels(new short[] { (short) 0xfc00 }, true, 0, 1, 0, 2, 1, 1, 0, DirectGraphics.TYPE_USHORT_1555_ARGB);
        // Red's five bits 11111 become 0xf8, shifted left by three with zero low bits. The set
        // alpha bit gives 0xff.
        assertEquals(0xfff80000, at(0, 2));
    }

    @Test
    public void directOutlinesTakeTheirColorAndThePolygonItsOffsetAndCount() {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setColor(0x0000ff);
        // The outline uses its own colour argument, not the blue from setColor.
        dg.drawTriangle(0, 0, 4, 0, 0, 4, R);
        assertEquals(R, at(2, 0));
        // three points from index 1: (5, 5) (9, 5) (5, 9), closed back to (5, 5); the last point is not one of them
        dg.drawPolygon(new int[] { 0, 5, 9, 5, 9 }, 1, new int[] { 0, 5, 5, 9, 9 }, 1, 3, G);
        assertEquals(G, at(7, 5));
        assertEquals(G, at(5, 7));
        assertEquals(W, at(7, 9));
    }

    @Test
    public void aLoopingActionPlayedBackwardsComesBackToItsLastFrame() {
        openAssets();
        // Only animation 85 is loaded. The array has 90 places so index 85 fits.
        RenderContext boss = RenderContext.loadAll(Strings.animationFile, new int[] {85}, new RenderContext[90], new PaletteSprite[2])[85];
        SpriteAnimator player = new SpriteAnimator(boss) {
        };
        player.flags = 2; // backwards
        player.start(4); // a strike: two frames
        // Played backwards, a two-frame action starts at its last frame, index 1.
        assertEquals(1, player.sequenceIndex);
        // Capped at ten steps, so a flag that never comes cannot hang the test.
        for (int i = 0; i < 10 && (player.flags & 4) == 0; i++) { // until the first frame has been shown
            player.advance();
        }
        assertEquals(1, player.sequenceIndex);
    }

    @Test
    public void imageLoadsFromAnAssetByName() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        AppContext.getInstance().setHost(activity);
        NativeInput.plugin = new MidpDevice();
        // The leading slash is a resource path. It maps to the asset "bin/gift.png".
        Image img = Image.createImage("/bin/gift.png");
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("bin/gift.png"));
        // An image loaded from an asset is immutable.
        assertFalse(img.isMutable());
        assertEquals(asset.getWidth(), img.getWidth());
        assertEquals(asset.getHeight(), img.getHeight());
        assertEquals(asset.getPixel(1, 1), ((ImageWrapper) img).getBitmap().getPixel(1, 1));
    }
}
