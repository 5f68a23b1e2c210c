package game.ui;

import static org.junit.Assert.*;

import app.core.NumberFont;
import app.core.Strings;
import com.yc.framework.core.AppContext;
import com.yc.framework.core.J2meTestRunner;
import com.yc.framework.core.NativeInput;
import com.yc.framework.plugin.PluginHost;
import com.yc.framework.plugin.dialog.MidpDevice;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.function.UnaryOperator;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import yc.djqczxykd.appyd.GameActivity;

/** The shipped data files (tools/gen_data.py) load through the game's own readers and hold what the jobs use. */
@RunWith(J2meTestRunner.class)
public class DataFilesTest {

    @Before
    public void openAssets() {
        // Each test starts with a fresh device, because wrapStreams replaces NativeInput.plugin
        // and tests then put a plain one back.
        AppContext.getInstance().setHost(Robolectric.buildActivity(GameActivity.class).get());
        NativeInput.plugin = new MidpDevice();
    }

    @Test
    public void menuPackHoldsTheActionsTheMainMenuPlays() {
        // The index array picks which slots are filled. new int[1] asks only for entry 0.
        LevelData[] levels = new LevelData[35];
        PaletteSprite[] sprites = new PaletteSprite[35];
        Game.loadResources(Strings.animationFile, new int[1], levels, sprites);
        assertTrue(levels[0].actionCount > 10);
        assertEquals(2, levels[0].actionLengths[9]);
        assertEquals(3, levels[0].getFrameFlags(4, 1)); // the hit frame attacks wait for
        assertNotNull(sprites[0]);
        assertNotNull(sprites[1]);
    }

    @Test
    public void uiFormPlacesTheSettingsCellsBesideTheMenuButtons() {
        // Cleared so this test does not rely on statics an earlier test left behind.
        TileMap2.contexts = null;
        new TileMap2(Strings.uiformFile, Strings.uiresFile);
        assertEquals(44, TileMap2.cells.length);
        assertEquals(37, TileMap2.cells[42].length);
        short[] on = TileMap2.getCellRectOffset(16, 3);
        // This is the centre of the cell's (x, y, w, h) rectangle, and it must lie on the 800×480
        // screen.
        int x = on[0] + on[2] / 2, y = on[1] + on[3] / 2;
        assertTrue(x < 800 && y < 480);
        for (short[] b : MainMenu.buttonRects) { // MainMenu hit-tests its buttons first: the panel's cells lie beside them
            // Each menu button is taken as a 200×59 box from its corner.
            assertFalse(GameUtil.containsPoint(x, y, new short[] {b[0], b[1], (short) (b[0] + 200), (short) (b[1] + 59)}));
        }
        // [3] is an action index, so it must be below the first context's action count.
        assertTrue(TileMap2.cells[16][3][3] < TileMap2.contexts[0].actionCount);
        assertNotNull(TileMap2.images[0]);
    }

    @Test
    public void theHudsButtonsShowEachItsOwnWordAndItsEmptyCellsNone() {
        TileMap2.contexts = null;
        new TileMap2(Strings.uiformFile, Strings.uiresFile);
        int menu = TileMap2.cells[13][2][3], tasks = TileMap2.cells[13][12][3], empty = TileMap2.cells[13][7][3];
        assertTrue(menu != tasks && menu != empty && tasks != empty); // the three cells have one size: one box
        assertTrue(Math.max(menu, tasks) < TileMap2.contexts[0].actionCount);
        assertNotNull(TileMap2.images[2]); // the words
    }

    @Test
    public void gameTablesHoldTheHeroClassSkillsAndTheShopsGoods() {
        DataTables.loadData(Strings.gameDataFile);
        assertArrayEquals(new short[] {0, 1, 2, 3}, DataTables.shopEquipment[0]);
        assertArrayEquals(new short[] {0, 1, 2, 3, 4, 5}, DataTables.shopTools[0]);
        assertEquals("小还丹", Equipment.create((short) 0, (short) 0).getName());
        assertEquals(48, DataTables.equipTexts.length);
        assertEquals(25, DataTables.skillTexts.length);
        assertEquals(12, DataTables.curves[0].length);
        assertEquals(16, DataTables.roleSkills[0].length);
    }

    @Test
    public void mapAndTaskLoad() throws Exception {
        TileMap.loadedMask = null;
        // Sized to Game.entryCount so every sprite the map names has a slot.
        TileMap.sprites = new PaletteSprite[Game.entryCount];
        TileMap map = new TileMap();
        map.loadMap(0, Strings.mapFile);
        assertEquals(1200, map.getScaledWidth());
        // In map 0, point (100, 100) is blocked and (100, 300) is walkable.
        assertTrue(map.isBlocked(100, 100));
        assertFalse(map.isBlocked(100, 300));
        Task.readTasks(GameUtil.openDataStream(Strings.questVarFile));
        assertEquals("初入江湖", Task.tasks[0].title);
    }

    /** Each resource stream the game opens from here on is what wrap makes of the device's stream. */
    private static void wrapStreams(UnaryOperator<InputStream> wrap) {
        // Keeps the real device. The proxy passes every call on and wraps only openStream's
        // result, so the caller must restore NativeInput.plugin.
        PluginHost device = NativeInput.plugin;
        NativeInput.plugin = (PluginHost) Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class<?>[] {PluginHost.class},
                (proxy, method, args) -> {
                    // A failure inside the device reaches the caller wrapped by reflection, not as
                    // its own type.
                    Object result = method.invoke(device, args);
                    return method.getName().equals("openStream") ? wrap.apply((InputStream) result) : result;
                });
    }

    @Test
    public void packsAndMapsReadTheSameFromAStreamThatSkipsInShortSteps() {
        // Entry 85 is read first without the wrapper, as the reference the skipping stream must
        // match.
        RenderContext plain = RenderContext.loadAll(Strings.animationFile, new int[] {85}, new RenderContext[90], new PaletteSprite[2])[85];
        wrapStreams(in -> new FilterInputStream(in) { // skip may pass over fewer bytes than asked
            @Override
            public long skip(long n) throws IOException {
                // At most 16 bytes pass per call, so a reader that assumes skip passed n bytes
                // loses its place.
                return super.skip(Math.min(n, 16));
            }
        });
        try {
            RenderContext boss = RenderContext.loadAll(Strings.animationFile, new int[] {85}, new RenderContext[90], new PaletteSprite[2])[85];
            assertArrayEquals(plain.parts, boss.parts);
            assertArrayEquals(plain.steps, boss.steps);
            LevelData[] levels = new LevelData[90];
            Game.loadResources(Strings.animationFile, new int[] {85}, levels, new PaletteSprite[2]);
            assertEquals(2, levels[85].actionLengths[9]);
            TileMap.loadedMask = null;
            TileMap.sprites = new PaletteSprite[Game.entryCount];
            TileMap map = new TileMap();
            map.loadMap(1, Strings.mapFile);
            assertEquals(800, map.getScaledWidth());
            assertNotNull(TileMap.sprites[0]);
        } finally {
            // A plain device goes back so later tests do not read through the wrapper.
            NativeInput.plugin = new MidpDevice();
        }
    }

    @Test
    public void aStatRecordShorterThanTwelveLoadsAndTheTablesAfterItToo() throws Exception {
        // Builds a minimal game data file in memory, field by field in the order loadData reads.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0); // one offset
        out.writeInt(0);
        out.write(new byte[] {1, 0, 0, 0, 0}); // version; no stat labels, tags, notes or regions
        out.writeByte(1); // one skill level: names, 12 values, no cells
        out.writeUTF("技能1");
        out.writeUTF("");
        out.writeUTF("");
        // 24 zero bytes are the 12 short values (12 × 2), and 1 more byte says no cells.
        out.write(new byte[24 + 1]);
        out.writeByte(10); // its stats: ten, up to the power [4] and MP cost [9] that Skill reads
        for (int i = 0; i < 10; i++) {
            out.writeShort(i + 1);
        }
        out.write(new byte[1 + 6]); // no pairs; no equipment, tools, classes, curves, shops or quests
        // Every stream opened from now yields these bytes, whatever file is asked for.
        wrapStreams(in -> new ByteArrayInputStream(bytes.toByteArray()));
        try {
            DataTables.loadData(Strings.gameDataFile);
            // The ten stored values come back as 1..10, and the remaining slot holds 0.
            assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0}, DataTables.skillStats[0]);
            assertEquals(0, DataTables.questTexts.length);
        } finally {
            NativeInput.plugin = new MidpDevice();
            // The shipped tables are reloaded so later tests see the real data again.
            DataTables.loadData(Strings.gameDataFile);
        }
    }

    @Test
    public void theMapOfTheScreensWidthScalesAndAPointOnTheMapsBottomEdgeIsQueried() {
        TileMap.loadedMask = null;
        TileMap.sprites = new PaletteSprite[Game.entryCount];
        TileMap.releaseBuffer(); // an earlier test's buffer went with that test's canvases
        TileMap map = new TileMap();
        map.loadMap(1, Strings.mapFile);
        Game.flags = 2; // a scene that scales its map
        TileMap.updateScaling();
        // Flags and scaling are static, so they are restored even if updateView throws.
        try {
            map.updateView(0, 0, true);
        } finally {
            Game.flags = 0;
            TileMap.updateScaling();
        }
        assertEquals(-1, map.getObjectAt(100, 480)); // as an actor standing on the edge asks before it moves
    }

    @Test
    public void placeholderImagesHaveTheSizesTheCodeDividesBy() {
        Image digits = NumberFont.digitImages[8];
        // Digit strips are cut into 17-pixel cells, so the width must be a whole multiple and
        // wider than one cell.
        assertEquals(0, digits.getWidth() % 17);
        assertTrue(digits.getWidth() > 17);
        // The image must be at least 14 × 13 = 182 pixels tall.
        assertTrue(GameUtil.loadImage("tishiwenzi").getHeight() >= 14 * 13);
        assertEquals(130, GameUtil.loadImage("suzi").getWidth());
        assertEquals(40, GameUtil.loadImage("gamecg/4/tips1").getHeight());
    }
}
