/*
 * Loads a UI layout resource into static tables (a string table with tile lists, and groups of
 * 18-short cells) and draws animated labels and text into those cells. The constructor loads the
 * form and builds the animation cursors once; a non-null contexts array stops any later load.
 * Drawing converts layout coordinates to screen coordinates by adding the cell's CellOffset shift
 * and subtracting offsetX/offsetY. Text cells dispatch on word [14]: 0 scrolls, 1 wraps and
 * scrolls upward after a delay, anything else is drawn as outlined text. Because one label cursor
 * serves every cell, its animation progress is saved per cell in labelCache.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class TileMap2
{
	public static String formPath;
	public static String resPath;

	/**
	 * Subtracted from every cell x; the constructor sets -280, so a cell at layout x 0 draws at
	 * screen x 280.
	 */
	public static int offsetX;

	public static int offsetY;

	// per cell 18 shorts: [2] visible, [3] label frame, [9..12] rect, [14] text kind, [16] number frame
	public static short[][][] cells;
	/**
	 * Filled in the same loop as stringTable, so entry i here belongs to string i.
	 */
	public static short[][] tileLists;
	public static RenderContext[] contexts;
	public static PaletteSprite[] images;

	/**
	 * Same shape as cells; readCells starts every dx and dy at zero.
	 */
	public static CellOffset[][] cellOffsets;
	/**
	 * One empty MapLayer per group; readCells reads nothing from the stream into it.
	 */
	public static MapLayer[] groupInfos;
	public static MenuPanel mainCursor;
	public static RenderContext renderCtx;
	/**
	 * Written as a side effect with the frame read from word [3] or [16] of the last drawn cell.
	 */
	public static short curFrame;
	// animation state per "frame|group|index", stored as "count|extra"
	public static Hashtable labelCache;
	/**
	 * Time of the last text change; kind-1 scrolling starts scrollDelay milliseconds after it.
	 */
	public static long lastScrollTime;
	private static String[] stringTable;
	private static MenuPanel labelCursor;
	private static MenuPanel[] cursorPool;
	public static int shiftX = 0;
	public static int shiftY = 0; 
	/**
	 * Vertical offset of kind-1 wrapped text, shared by every such cell; it drops by one per draw
	 * while scrolling.
	 */
	public static int scrollPos = 0; 
	/**
	 * Any nonzero value freezes kind-1 scrolling.
	 */
	public static int noScroll = 0;   
	public static int scrollDelay = 1500;
	/**
	 * A different text resets scrollPos and the scroll timer.
	 */
	public static String lastText = "";
	static long scrollDelayLong = 1500L;

	public TileMap2(String formPath, String resPath)
	{
		TileMap2.formPath = formPath;
		TileMap2.resPath = resPath;
		// loadForm must run before initCursors, which reads contexts[0] from the array loadForm
		// allocates.
		loadForm(TileMap2.formPath);
		initCursors();
		labelCache = new Hashtable();
		offsetX = -280;
		offsetY = -80;
	}

	/**
	 * Both steps return at once while contexts is loaded, so this reads the form again only after
	 * contexts has been cleared.
	 */
	public static void reload() {
		loadForm(formPath);
		initCursors();
	}

	/**
	 * Format: entry count, then for each entry a length, that many shorts, and a UTF string; a
	 * count of 0 leaves both arrays empty.
	 */
	private static void readStringTable(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		stringTable = new String[count];
		tileLists = new short[count][];
		for (int i = 0; i < count; i++) {
			short length = stream.readShort();
			tileLists[i] = new short[length];
			for (int j = 0; j < length; j++) {
				tileLists[i][j] = stream.readShort();
			}
			String text = stream.readUTF();
			stringTable[i] = text;
		}
	}

	private static void loadForm(String path) {
		// Arrays are allocated before reading, so a failed read still blocks later loads.
		if (contexts != null) return;
		contexts = new RenderContext[300];
		images = new PaletteSprite[300];
		try {
			DataInputStream stream = new DataInputStream(GameUtil.openResource(path));
			// The string table comes first in the stream, then the cells.
			readStringTable(stream);
			readCells(stream);
			stream.close();
		}
		catch (Exception e) {
			// Errors are printed and swallowed, which can leave cells or tileLists null.
			e.printStackTrace();
		}
	}

	public static void drawLabelAt(Graphics graphics, int group, int index) {
		// An index of -1 marks UI data that was logically deleted; a message is printed and
		// nothing is drawn.
		if (index == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		// A negative word [2] hides the cell.
		if (cells[group][index][2] < 0) return;
		RenderContext.pool = images;
		// The main cursor is painted and advanced on every call, even when the cell has no label
		// frame.
		mainCursor.paint(graphics);
		mainCursor.advance();
		if ((curFrame = cells[group][index][3]) >= 0) {
			short[] cellRect = getCellRect(group, index);
			// Centre of the cell on screen: rect (100, 40, 60, 20) with offsets -280 and -80 gives
			// (410, 130).
			int x = cellRect[0] + cellRect[2] / 2 - offsetX;
			int y = cellRect[1] + cellRect[3] / 2 - offsetY;
			labelCursor.setSelected(x);
			labelCursor.setScroll(y);
			String key = curFrame + "|" + group + "|" + index;
			// The cursor restarts only when switching frames; the cached "count|extra" such as
			// "3|7" then restores sequenceIndex 3 and tick 7, so the animation resumes where this
			// cell left it.
			if (labelCursor.actionId != curFrame) {
				labelCursor.start(curFrame);
				if (labelCache.get(key) != null) {
					String s = (String)labelCache.get(key);
					labelCursor.sequenceIndex = Integer.parseInt(s.substring(0, s.indexOf("|")));
					labelCursor.tick = Integer.parseInt(s.substring(s.indexOf("|") + 1, s.length()));
				}
			}
			RenderContext.pool = images;
			labelCursor.paint(graphics);
			labelCursor.advance();
			// Saved after advancing, so the next draw of this cell continues from the following
			// step.
			labelCache.put(key, new StringBuilder(String.valueOf(labelCursor.sequenceIndex)).append("|").append(labelCursor.tick).toString());
			if (labelCursor.sequenceIndex != 0) return;
			int ext = labelCursor.tick;
		}
	}

	public static void drawMessage(Graphics g, String text)
	{
		// Always draws into cell 25 of group 34, with default colours and align 20.
		short[] rect = getCellRect(34, 25);
		switch (getCellKind(34, 25))
		{
		case 0:
			TextRenderer.drawScrollingText(g, text,
				new Rect2(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]),
				-1, -1);
			break;
		case 1:
			if (!lastText.equals(text)) {
				scrollPos = 0;
				lastText = text;
				TileMap2.lastScrollTime = System.currentTimeMillis();
			}
			// scrollPos shifts the text vertically; the returned value is the full height of the
			// wrapped text.
			int textHeight = TextRenderer.drawWrappedText(g, text, scrollPos, rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]);
			// Scrolls only after the delay, only when the text is taller than the box, and only
			// while noScroll is 0.
			if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
				if (textHeight > rect[3]) {
					if (noScroll == 0)
						scrollPos--;
				}
			}
			// Once the text has scrolled fully above the box, it restarts from the bottom edge:
			// with box height 20 and text height 50, scrollPos -51 becomes 20.
			if (-scrollPos > textHeight) {
				scrollPos = rect[3];
			}
			break;
		default:
			drawStyledText(g, text, 34, 25, 20, -1, -1);
		}
	}

	public static void drawCenteredText(Graphics graphics, String text, int group, int index) {
		short[] rect = getCellRect(group, index);

		int x = rect[0] + rect[2] / 2 - offsetX;
		int y = rect[1] - offsetY;

		// Four copies shifted one pixel in colour 255 form an outline, and the white copy on top
		// is the text itself; y sits 7 pixels below the cell top.
		TextRenderer.drawText(graphics, text, x + 1 + shiftX + 0, y + shiftY + 7, 17, 255);
		TextRenderer.drawText(graphics, text, x - 1 + shiftX + 0, y + shiftY + 7, 17, 255);
		TextRenderer.drawText(graphics, text, shiftX + x + 0, y + 1 + shiftY + 7, 17, 255);
		TextRenderer.drawText(graphics, text, shiftX + x + 0, y - 1 + shiftY + 7, 17, 255);
		TextRenderer.drawText(graphics, text, shiftX + x + 0, y + shiftY + 7, 17, 16777215);
	}

	/**
	 * Same three-way dispatch as drawMessage, but the caller picks the cell, alignment and
	 * colours.
	 */
	public static final void drawText(Graphics g, String text, int groupIndex, int cellIndex, int align, int fgColor, int bgColor)
	{
		short[] rect = getCellRect(groupIndex, cellIndex);

		switch (getCellKind(groupIndex, cellIndex))
		{
		case 0:
			TextRenderer.drawScrollingText(g, text,
				new Rect2(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]),
				fgColor, bgColor);
			break;
		case 1:
			if (!lastText.equals(text)) {
				scrollPos = 0;
				lastText = text;
				TileMap2.lastScrollTime = System.currentTimeMillis();
			}
			int textHeight = TextRenderer.drawWrappedTextAligned(g, text, scrollPos, rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3], align, fgColor, bgColor);
			if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
				if (textHeight > rect[3]) {
					if (noScroll == 0)
						scrollPos--;
				}
			}
			if (-scrollPos > textHeight) {
				scrollPos = rect[3];
			}
			break;
		default:
			drawStyledText(g, text, groupIndex, cellIndex, align, fgColor, bgColor);
		}
	}

	/**
	 * Returns a new array of words [9..12] (x, y, width, height) with the cell shift added, still
	 * in layout coordinates; the short cast wraps on overflow.
	 */
	public static short[] getCellRect(int groupIndex, int cellIndex)
	{
		short[] result = new short[4];
		System.arraycopy(cells[groupIndex][cellIndex], 9, result, 0, 4);

		result[0] = (short)(result[0] + cellOffsets[groupIndex][cellIndex].dx);
		result[1] = (short)(result[1] + cellOffsets[groupIndex][cellIndex].dy);
		return result;
	}

	private static void initCursors() {
		// contexts[0] set means the cursors were already built.
		if (contexts[0] != null) return;
		renderCtx = new RenderContext();
		// Fills contexts and images from resPath; every cursor is built on the first context.
		RenderContext.loadAll(resPath, new int[1], contexts, images);
		mainCursor = new MenuPanel(contexts[0]);
		labelCursor = new MenuPanel(contexts[0]);
		cursorPool = new MenuPanel[5];
		for (int i = 0; i < cursorPool.length; i++)
			cursorPool[i] = new MenuPanel(contexts[0]);
	}

	/**
	 * Format: group count, then per group a cell count followed by 18 shorts per cell.
	 */
	private static void readCells(DataInputStream stream)
		throws IOException
	{
		short count = stream.readShort();
		cells = new short[count][][];
		cellOffsets = new CellOffset[count][];
		groupInfos = new MapLayer[count];
		for (int i = 0; i < count; i++)
		{
			short cellCount = stream.readShort();
			cells[i] = new short[cellCount][];
			cellOffsets[i] = new CellOffset[cellCount];
			groupInfos[i] = new MapLayer();
			for (int j = 0; j < cellCount; j++)
			{
				cellOffsets[i][j] = new CellOffset();
				cellOffsets[i][j].dx = 0;
				cellOffsets[i][j].dy = 0;

				cells[i][j] = new short[18];
				for (int k = 0; k < 18; k++)
				{
					cells[i][j][k] = stream.readShort();
				}
			}
		}
	}

	public static void drawCellNumber(Graphics graphics, int group, int index) {
		// Uses frame word [16] instead of [3] and skips the visibility check and main cursor; the
		// frame is part of the cache key, so a cell's number and label keep separate progress.
		if ((curFrame = cells[group][index][16]) < 0) return;
		short[] cellRect = getCellRect(group, index);
		int x = cellRect[0] + cellRect[2] / 2 - offsetX;
		int y = cellRect[1] + cellRect[3] / 2 - offsetY;
		labelCursor.setSelected(x);
		labelCursor.setScroll(y);
		String key = curFrame + "|" + group + "|" + index;
		if (labelCursor.actionId != curFrame) {
			labelCursor.start(curFrame);
			if (labelCache.get(key) != null) {
				String str = (String)labelCache.get(key);
				labelCursor.sequenceIndex = Integer.parseInt(str.substring(0, str.indexOf("|")));
				labelCursor.tick = Integer.parseInt(str.substring(str.indexOf("|") + 1, str.length()));
			}
		}
		RenderContext.pool = images;
		labelCursor.paint(graphics);
		labelCursor.advance();
		labelCache.put(key, new StringBuilder(String.valueOf(labelCursor.sequenceIndex)).append("|").append(labelCursor.tick).toString());
		if (labelCursor.sequenceIndex == 0) {
			int ext = labelCursor.tick;
		}
	}

	// quality mark (itemback/z<quality>) after an item name in a trade screen cell
	public static void drawQualityMark(Graphics g, int quality, int cellIndex, int offsetX) {
		// Always uses group 42; the offsetX parameter shadows the static field, which is why the
		// field is named through the class.
		short[] rect = getCellRect(42, cellIndex);
		g.drawImage(UiController.itemBackZImages[quality], rect[0] - TileMap2.offsetX + offsetX, rect[1] - TileMap2.offsetY, 0);
	}

	/**
	 * The extra offsetX parameter shifts text only in the kind-1 case; kinds 0 and other ignore
	 * it.
	 */
	public static final void drawTextAt(Graphics g, String text, int cellIndex, int offsetX)
	{
		short[] rect = getCellRect(42, cellIndex);
		switch (getCellKind(42, cellIndex))
		{
		case 0:
			TextRenderer.drawScrollingText(g, text,
				new Rect2(rect[0] - TileMap2.offsetX, rect[1] - TileMap2.offsetY, rect[2], rect[3]),
				-1, -1);
			break;
		case 1:
			if (!lastText.equals(text)) {
				scrollPos = 0;
				lastText = text;
				TileMap2.lastScrollTime = System.currentTimeMillis();
			}
			int textHeight = TextRenderer.drawWrappedTextAligned(g, text, scrollPos, rect[0] - TileMap2.offsetX + offsetX, rect[1] - TileMap2.offsetY + 0, rect[2], rect[3], 20, -1, -1);
			if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
				if (textHeight > rect[3]) {
					if (noScroll == 0)
						scrollPos--;
				}
			}
			if (-scrollPos > textHeight) {
				scrollPos = rect[3];
			}
			break;
		default:
			drawStyledText(g, text, 42, cellIndex, 20, -1, -1);
		}
	}

	private static void drawStyledText(Graphics g, String text, int groupIndex, int cellIndex, int align, int fgColor, int bgColor)
	{
		short[] rect = getCellRect(groupIndex, cellIndex);
		int x;
		int y;
		// Align 17 anchors x at the cell's horizontal centre; any other value uses the left edge.
		if (align == 17) {
			x = rect[0] + rect[2] / 2 - offsetX;
			y = rect[1] - offsetY;
		}
		else {
			x = rect[0] - offsetX;
			y = rect[1] - offsetY;
		}
		// A negative background colour skips the four-copy outline.
		if (bgColor >= 0)
		{
			TextRenderer.drawText(g, text, x + 1 + shiftX, y + shiftY, align, bgColor);
			TextRenderer.drawText(g, text, x - 1 + shiftX, y + shiftY, align, bgColor);
			TextRenderer.drawText(g, text, x + shiftX, y + 1 + shiftY, align, bgColor);
			TextRenderer.drawText(g, text, x + shiftX, y - 1 + shiftY, align, bgColor);
		}
		TextRenderer.drawText(g, text, x + shiftX, y + shiftY, align, fgColor);
	}

	/**
	 * Screen-space version of getCellRect: layout (100, 40) with offsets -280 and -80 and no shift
	 * gives (380, 120).
	 */
	public static short[] getCellRectOffset(int groupIndex, int cellIndex)
	{
		short[] result = new short[4];
		System.arraycopy(cells[groupIndex][cellIndex], 9, result, 0, 4);

		result[0] = (short)(result[0] - offsetX);
		result[1] = (short)(result[1] - offsetY);

		result[0] = (short)(result[0] + cellOffsets[groupIndex][cellIndex].dx);
		result[1] = (short)(result[1] + cellOffsets[groupIndex][cellIndex].dy);
		return result;
	}

	/**
	 * Word [14] selects how text in the cell is drawn.
	 */
	private static int getCellKind(int groupIndex, int cellIndex) {
		return cells[groupIndex][cellIndex][14];
	}
}
