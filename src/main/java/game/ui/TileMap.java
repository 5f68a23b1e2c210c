/*
 * Holds one tile map loaded from a packed resource: per-cell ground, object, collision and misc
 * byte layers, plus lookup tables that turn a cell's tile id into a sprite and frame. loadMap
 * reads the chosen map and its ground and object tile sets. It compares a bitmask of needed sprite
 * entries with those already loaded, so it releases unused sprites and parses only new ones, then
 * sizes a shared off-screen buffer. updateView paints that buffer as a wrap-around ring and
 * redraws only the rows or columns that newly come into view, while drawView paints tiles straight
 * onto a supplied Graphics for the 800x480 screen. loadMap must run first, because every layer
 * array and both tile sizes come from it; sprites, the buffer and the last painted bounds are
 * static and shared by all instances.
 */
package game.ui;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map layer: tile ids, ground/object tile sets and view scrolling.
 */
public final class TileMap {
	/**
	 * Indexed by sprite entry id; loadMap stores and releases entries here but never allocates the
	 * array, so it must exist before the first load.
	 */
	public static PaletteSprite[] sprites;
	public static byte tileFlags[] = new byte[326];
	/**
	 * One bit per sprite entry, 64 per long, set while that entry is loaded; for example entry 70
	 * is word 1, bit 6.
	 */
	public static long loadedMask[];
	public static short tileIndices[] = new short[1630];
	public static short tileOffsets[] = new short[326];

	private static int indexTable[] = new int[45];
	private static short widthTable[] = new short[325];
	private static short heightTable[] = new short[325];

	/**
	 * A size of zero means no buffer; loadMap compares the size it needs with these to decide
	 * whether to reallocate.
	 */
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;
	public static int viewWidth;
	public static int viewHeight;

	public static Image cachedImage;
	/**
	 * Tile bounds last painted into the buffer, so updateView can work out which strip is newly
	 * exposed.
	 */
	private static int lastLeft;
	private static int lastRight;
	private static int lastTop;
	private static int lastBottom;
	/**
	 * Added to by 40 on each drawView during a fade and used as the fill's alpha byte; after three
	 * frames it is 120, giving 0x78000000.
	 */
	public static int shakeOffset = 0;

	public static boolean useScaling = true;
	public static boolean layersVisible = true;
	public static boolean showDebug = false;

	public static byte LAYER_GROUND = 0;
	public static byte LAYER_OBJECT = 1;
	public static byte LAYER_COLLISION = 2;

	public static byte layerMode;

	/**
	 * Each layer holds one byte per cell in row-major order, index mapCols*row+col.
	 */
	private byte tileGround[];
	private byte tileObject[];
	private byte misc[];
	private byte collision[];

	/**
	 * Sprite entry ids used by the ground set; loadMap sets their bits in the required mask.
	 */
	private short groundIds[];
	private short groundLists[][];
	private byte groundSprites[];
	/**
	 * Pairs of (frame index, draw flags) per tile id; the frame index then selects a (sprite id,
	 * frame) pair in groundSprites.
	 */
	private byte groundFrames[];
	private byte groundCount;

	private short objectIds[];
	private short objectLists[][];
	private byte objectSprites[];
	private byte objectFrames[];
	private byte objectCount;

	private int mapCols;
	private int mapRows;
	public int mapPixelWidth;
	public int mapPixelHeight;
	private byte tileWidth;
	private byte tileHeight;
	private short scaledWidth;
	private short scaledHeight;
	private static byte cacheCols;
	private static byte cacheRows;
	private static Image bufferImage;
	private static Graphics bufferGraphics;

	/**
	 * Layers 0 to 3 select ground, object, collision and misc; any other value changes nothing.
	 */
	private void setLayerValue(byte layer, byte value, int index) {
		switch (layer) {
			case 0 : {
				tileGround[index] = value;
				break;
			}
			case 1 : {
				tileObject[index] = value;
				break;
			}
			case 2 : {
				collision[index] = value;
				break;
			}
			case 3 : {
				misc[index] = value;
				break;
			}
		}
	}

	/**
	 * Clamps the range to the map, then paints each cell at its pixel position modulo the buffer
	 * size, which makes the buffer a ring; with 16-pixel tiles and an 832-wide buffer, column 60
	 * lands at x 128.
	 */
	private void drawRegion(int startX, int startY, int endX, int endY) {
		int canvasX;
		int canvasY;
		int tileId = 0;
		if (startX < 0) {
			startX = 0;
		}
		if (startY < 0) {
			startY = 0;
		}
		if (endX >= mapCols) {
			endX = mapCols - 1;
		}
		if (endY >= mapRows) {
			endY = mapRows - 1;
		}
		canvasY = (tileHeight * startY) % bufferHeight;
		for (int row = startY; row <= endY; ++row) {
			canvasX = (tileWidth * startX) % bufferWidth;
			for (int col = startX; col <= endX; ++col) {
				int cellIndex = (mapCols * row) + col;
				// Layer 2 reaches neither draw branch, so collision is never painted here.
				for (int layer = 0; layer < 3; ++layer) {
					if (layer == LAYER_GROUND) {
						tileId = tileGround[cellIndex];
						// Stored bytes below -1 are ids 128 to 254; masking restores them (-56
						// becomes 200), and -1 stays as the empty marker.
						if (tileId < -1) {
							tileId &= 255;
						}
					} else if (layer == LAYER_OBJECT) {
						tileId = tileObject[cellIndex];
						if (tileId < -1) {
							tileId &= 255;
						}
					}
					if (tileId < 0) {
						continue;
					}
					if (layer == LAYER_GROUND) {
						// A failed ground draw is reported and skipped, so one bad index does not
						// stop the rest of the region; object draws have no such guard.
						try {
							int frameIdx = groundFrames[tileId << 1] & 255;
							byte flags = groundFrames[(tileId << 1) + 1];
							int spriteId = groundSprites[frameIdx << 1];
							int frameOffset = groundSprites[(frameIdx << 1) + 1] & 255;
							sprites[spriteId].draw(bufferGraphics, frameOffset, canvasX, canvasY, flags);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if (layer == LAYER_OBJECT && !useScaling) {
						int frameIdx = objectFrames[tileId << 1] & 255;
						byte flags = objectFrames[(tileId << 1) + 1];
						int spriteId = objectSprites[frameIdx << 1];
						int frameOffset = objectSprites[(frameIdx << 1) + 1] & 255;
						sprites[spriteId].draw(bufferGraphics, frameOffset, canvasX, canvasY, flags);
					}
				}
				// Stepping and wrapping keeps canvasX inside the ring without redoing the modulo.
				canvasX += tileWidth;
				if (canvasX >= bufferWidth) {
					canvasX -= bufferWidth;
				}
			}
			canvasY += tileHeight;
			if (canvasY >= bufferHeight) {
				canvasY -= bufferHeight;
			}
		}
	}

	public static boolean hasFlag(byte flag) {
		return ((Game.flags) & flag) != 0;
	}

	/**
	 * Bit 2 or bit 4 of Game.flags turns scaling on with a fixed 464x320 view that updateView and
	 * drawView map positions into.
	 */
	public static void updateScaling() {
		if (hasFlag((byte) 2) || hasFlag((byte) 4)) {
			useScaling = true;
			viewWidth = 414 + 50;
			viewHeight = 320;
		} else {
			useScaling = false;
			cachedImage = null;
		}
	}

	/**
	 * Takes fresh Graphics from bufferImage and blacks the whole buffer, so bufferImage must
	 * already exist.
	 */
	public static void clearBuffer() {
		bufferGraphics = bufferImage.getGraphics();
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
	}

	/**
	 * Zeroing the size makes the next loadMap see a mismatch and create a new buffer.
	 */
	public static void releaseBuffer() {
		bufferHeight = 0;
		bufferWidth = 0;
		bufferGraphics = null;
		bufferImage = null;
		if (Game.surface != null) {
			bufferImage = null;
			bufferGraphics = null;
		}
	}

	/**
	 * Clamping acts on the linear index, so a point past the right edge reads a cell on the next
	 * row: with 20 columns of 16 pixels, px 336 at py 0 gives index 21, which is row 1, column 1.
	 */
	public final int getObjectAt(int px, int py) {
		int index = (py / tileHeight) * mapCols + (px / tileWidth);
		if (index < 0) {
			index = 0;
		}
		if (index >= tileObject.length) {
			index = tileObject.length - 1;
		}
		return tileObject[index];
	}

	/**
	 * The clamp uses the ground length, which equals every layer's length because loadMap sizes
	 * them all as mapCols*mapRows.
	 */
	public final short setTileAtPixel(byte layer, int px, int py, byte tile) {
		int index = (py / tileHeight) * mapCols + (px / tileWidth);
		if (index < 0) {
			index = 0;
		}
		if (index >= tileGround.length) {
			index = tileGround.length - 1;
		}
		setLayerValue(layer, tile, index);
		return (short) index;
	}

	/**
	 * Drops only per-map arrays; the static sprites and buffer stay for the next map.
	 */
	public final void unload() {
		tileGround = null;
		tileObject = null;
		misc = null;
		collision = null;
		groundIds = null;
		groundLists = null;
		groundSprites = null;
		groundFrames = null;
		objectIds = null;
		objectLists = null;
		objectSprites = null;
		objectFrames = null;
	}

	/**
	 * Without scaling, 16-pixel tiles and px 100 give columns 6 to 56 (6 + 815/16), and py 0 gives
	 * rows 0 to 31.
	 */
	public final void updateView(int px, int py, boolean redraw) {
		if (useScaling) {
			px = (viewWidth - 800) * px / ((mapPixelWidth + 1) - 800);
			py = (viewHeight - 480) * py / ((mapPixelHeight + 1) - 480);
		}
		int left = px / tileWidth;
		int right = left + ((tileWidth + 800) - 1) / tileWidth;
		int top = py / tileHeight;
		int bottom = 480 / tileHeight + top + 1;
		// A full redraw also resets the last bounds, so the incremental steps below find nothing
		// to add.
		if (redraw) {
			drawRegion(left, top, right, bottom);
			lastLeft = left;
			lastTop = top;
			lastRight = right;
			lastBottom = bottom;
		}
		int newLeft;
		int newRight;
		// Only the columns between the old and new edge are painted: moving from 6..56 to 8..58
		// paints 57..58, and moving back paints 6..7.
		if (lastLeft != left || lastRight != right) {
			if (lastLeft < left) {

				newLeft = lastRight + 1;
				newRight = right;
			} else {

				newLeft = left;
				newRight = lastLeft - 1;
			}
			drawRegion(newLeft, top, newRight, bottom);
			lastLeft = left;
			lastRight = right;
		}
		int newTop;
		int newBottom;
		// Vertical strips span the already updated column range.
		if (lastTop != top || lastBottom != bottom) {
			if (lastTop < top) {

				newTop = lastBottom + 1;
				newBottom = bottom;
			} else {

				newTop = top;
				newBottom = lastTop - 1;
			}
			drawRegion(left, newTop, right, newBottom);
			lastTop = top;
			lastBottom = bottom;
		}
	}

	/**
	 * Each section has an offset table, and the code skips to the chosen entry, reads it, then
	 * skips the rest. This relies on an entry's data filling exactly the gap to the next offset.
	 */
	public final void loadMap(int mapIdx, String mapName) {
		try {
			if (loadedMask == null) {
				loadedMask = new long[Game.entryCount / 64 + 1];
			}
			// sprites needed by this map; compared with loadedMask to find what to add and remove
			long required[];
			long add[];  long remove[];
			required = new long[loadedMask.length];
			remove = new long[loadedMask.length];
			add = new long[loadedMask.length];
			DataInputStream dis = new DataInputStream(GameUtil.openResource(mapName));
			int headerRegion[] = new int[dis.readByte() + 1];
			for (int n = 0; n < headerRegion.length; ++n) {
				headerRegion[n] = dis.readInt();
			}
			byte mapCount = dis.readByte();
			int mapRegion[] = new int[mapCount + 1];
			for (int n = 0; n < mapRegion.length; ++n) {
				mapRegion[n] = dis.readInt();
			}
			dis.skipBytes(mapRegion[mapIdx]);
			// Sizes arrive as shorts but only the low 8 bits are kept, so a map spans at most 255
			// cells each way.
			mapCols = dis.readShort() & 255;
			mapRows = dis.readShort() & 255;
			tileWidth = dis.readByte();
			tileHeight = dis.readByte();
			scaledWidth = (short) (mapCols * tileWidth);
			scaledHeight = (short) (mapRows * tileHeight);
			mapPixelWidth = (short) (mapCols * tileWidth);
			mapPixelHeight = (short) (mapRows * tileHeight);
			byte groundIdx = dis.readByte();
			byte objectIdx = dis.readByte();
			tileGround = new byte[mapCols * mapRows];
			dis.readFully(tileGround);
			tileObject = new byte[mapCols * mapRows];
			dis.readFully(tileObject);
			collision = new byte[mapCols * mapRows];
			dis.readFully(collision);
			misc = new byte[collision.length];
			dis.skipBytes(mapRegion[mapCount] - mapRegion[mapIdx + 1]);
			int groundSetCount = dis.readByte() & 255;
			int groundRegion[] = new int[groundSetCount + 1];
			for (int objId = 0; objId < groundRegion.length; ++objId) {
				groundRegion[objId] = dis.readInt();
			}
			dis.skipBytes(groundRegion[groundIdx]);
			groundCount = dis.readByte();
			groundIds = new short[groundCount];
			groundLists = new short[groundCount][];
			short listLen;
			for (int objId = 0; objId < groundCount; ++objId) {
				groundIds[objId] = dis.readShort();
				required[groundIds[objId] / 64] |= 1L << groundIds[objId] % 64;
			}
			for (int objId = 0; objId < groundCount; ++objId) {
				listLen = dis.readShort();
				groundLists[objId] = new short[listLen];
				for (int entry = 0; entry < listLen; ++entry) {
					groundLists[objId][entry] = dis.readShort();
				}
			}
			// The count byte is unsigned and counts pairs, so a count of 3 gives a 6-byte array.
			groundSprites = new byte[(dis.readByte() & 255) << 1];
			dis.readFully(groundSprites);
			groundFrames = new byte[(dis.readByte() & 255) << 1];
			dis.readFully(groundFrames);
			dis.skipBytes(groundRegion[groundSetCount] - groundRegion[groundIdx + 1]);
			int objectSetCount = dis.readByte() & 255;
			int objectRegion[] = new int[objectSetCount + 1];
			for (int objId = 0; objId < objectRegion.length; ++objId) {
				objectRegion[objId] = dis.readInt();
			}
			dis.skipBytes(objectRegion[objectIdx]);
			objectCount = dis.readByte();
			objectIds = new short[objectCount];
			objectLists = new short[objectCount][];
			for (int objId = 0; objId < objectCount; ++objId) {
				objectIds[objId] = dis.readShort();
				required[objectIds[objId] / 64] |= 1L << objectIds[objId] % 64;
			}
			for (int objId = 0; objId < objectCount; ++objId) {
				listLen = dis.readShort();
				objectLists[objId] = new short[listLen];
				for (int entry = 0; entry < listLen; ++entry) {
					objectLists[objId][entry] = dis.readShort();
				}
			}
			objectSprites = new byte[(dis.readByte() & 255) << 1];
			dis.readFully(objectSprites);
			objectFrames = new byte[(dis.readByte() & 255) << 1];
			dis.readFully(objectFrames);
			dis.skipBytes(objectRegion[objectSetCount] - objectRegion[objectIdx + 1]);
			int spriteRegion[] = new int[Game.entryCount + 1];
			for (int objId = 0; objId < spriteRegion.length; ++objId) {
				spriteRegion[objId] = dis.readInt();
			}
			// remove holds bits loaded but not needed, add holds bits needed but not loaded;
			// loaded 0110 with required 0011 gives remove 0100, add 0001, and a new mask of 0011.
			for (int t = 0; t < loadedMask.length; ++t) {
				remove[t] = (loadedMask[t] ^ required[t]) & loadedMask[t];
				add[t]    = (loadedMask[t] ^ required[t]) & required[t];
				loadedMask[t] |= add[t];
				loadedMask[t] &= ~remove[t];
			}
			for (int t = 0; t < Game.entryCount; ++t) {
				if ((remove[t / 64] & (1L << t % 64)) != 0L) {
					sprites[t].release();
				}
			}
			// Sprite data lies in entry order, so each entry is parsed or skipped by its offset
			// length; load must consume exactly that length, or every later entry is misread.
			for (int t = 0; t < Game.entryCount; ++t) {
				if ((add[t / 64] & (1L << t % 64)) != 0L) {
					sprites[t] = PaletteSprite.load(dis);
					if (Game.eagerFrames) {
						sprites[t].buildFrames();
					}
					continue;
				}
				dis.skipBytes(spriteRegion[t + 1] - spriteRegion[t]);
			}
			dis.close();
			// The count of tiles covering 800 pixels, plus one for a partial tile at each side:
			// 16-pixel tiles give 51, 24-pixel tiles give 35.
			cacheCols = (byte) (800 / tileWidth);
			cacheRows = (byte) (480 / tileHeight);
			if (800 % tileWidth != 0) {
				++cacheCols;
			}
			if (480 % tileHeight != 0) {
				++cacheRows;
			}
			++cacheCols;
			++cacheRows;
			// The buffer covers the screen plus spare tiles: 16-pixel tiles give 816x512, and
			// 24-pixel tiles give 840x528.
			int canvasW = 0;
			int canvasH = 0;
			if (800 % tileWidth == 0) {
				canvasW = 800 + tileWidth;
			} else {
				canvasW = (800 / tileWidth + 2) * tileWidth;
			}
			if (480 % tileHeight == 0) {
				canvasH = 480 + tileHeight * 2;
			} else {
				canvasH = (480 / tileHeight + 2) * tileHeight;
			}
			// If the size is unchanged, the old buffer is kept without clearing.
			if (canvasW == bufferWidth && canvasH == bufferHeight) {
				return;
			}
			bufferWidth = canvasW;
			bufferHeight = canvasH;
			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			clearBuffer();
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Paints onto g rather than the buffer, shifted by the remainder inside a tile: px 100 with
	 * 16-pixel tiles starts at column 6 drawn at x -4.
	 */
	public final void drawView(Graphics g, int px, int py) {
		int sy = useScaling ? (viewHeight - 480) * py
				/ ((mapPixelHeight + 1) - 480) : py;
		if (layersVisible) { // the debug marks below need showDebug, the map does not
			int baseRow = (short) (py / tileHeight);
			int baseCol = (short) (px / tileWidth);
			int offsetY = (byte) (py % tileHeight);
			int offsetX = (byte) (px % tileWidth);
			int offscreenRows = 480 % tileHeight == 0 ? 480
					: (480 / tileHeight + 1) * tileHeight;
			int offscreenCols = 800 % tileWidth == 0 ? 800
					: (800 / tileWidth + 1) * tileWidth;
			int endCol = baseCol + offscreenCols / tileWidth;
			int endRow = baseRow + offscreenRows / tileHeight;
			for (int row = baseRow; row <= endRow; ++row) {
				if (row < 0) {
					continue;
				}
				if (row >= mapRows) {
					break;
				}
				for (int col = baseCol; col <= endCol; ++col) {
					if (col < 0) {
						continue;
					}
					if (col >= mapCols) {
						break;
					}
					int drawX = (col - baseCol) * tileWidth - offsetX;
					int drawY = (row - baseRow) * tileHeight - offsetY;
					int tileId = tileGround[mapCols * row + col];
					// Masking leaves only -1 as the empty marker; -2 to -128 become 254 to 128.
					if (tileId != -1) {
						tileId &= 255;
					}
					if (!useScaling && tileId >= 0) {
						int frameIdx = groundFrames[tileId << 1] & 255;
						byte flags = groundFrames[(tileId << 1) + 1];
						int spriteId = groundSprites[frameIdx << 1];
						int frameOffset = groundSprites[(frameIdx << 1) + 1] & 255;
						sprites[spriteId].draw(g, frameOffset, drawX, drawY, flags);
					}
					tileId = tileObject[mapCols * row + col];
					if (tileId != -1) {
						tileId &= 255;
					}
					if (tileId >= 0) {
						int frameIdx = objectFrames[tileId << 1] & 255;
						byte flags = objectFrames[(tileId << 1) + 1];
						int spriteId = objectSprites[frameIdx << 1];
						int frameOffset = objectSprites[(frameIdx << 1) + 1] & 255;
						sprites[spriteId].draw(g, frameOffset, drawX, drawY, flags);
					}
					// Cells with a positive collision value get a 16x16 square in 0x00FFFF,
					// whatever the tile size.
					if (!showDebug) {
						continue;
					}
					if (collision[mapCols * row + col] <= 0) {
						continue;
					}
					g.setColor(65535);
					g.fillRect(drawX, drawY, 16, 16);
				}
			}
		}
		// Drawn after the tiles with a full-screen clip, so it hides the whole map.
		if (Actor.blackout) {
			g.setColor(0);
			g.setClip(0, 0, 800, 480);
			g.fillRect(0, 0, 800, 480);
		}
		if (Actor.flagX) {
			boolean flagVal = Game.pendingFlag;
		}
		if (Actor.fadeOut) {
			shakeOffset += 40;
			GameUtil.fillRectColor(g, 0, 0, 800, 480, shakeOffset << 24);
		}
	}

	/**
	 * There is no bounds check; out-of-range cells throw ArrayIndexOutOfBoundsException.
	 */
	public final short setTileAtCell(byte layer, int mapX, int mapY, byte tileId) {
		int index = mapCols * mapY + mapX;
		setLayerValue(layer, tileId, index);
		return (short) index;
	}

	/**
	 * Points off the map count as blocked, but only the value 1 blocks. Integer division truncates
	 * toward zero, so px -5 still maps to column 0.
	 */
	public final boolean isBlocked(int px, int py) {
		int index = (py / tileHeight) * mapCols + (px / tileWidth);
		return index < 0 || index >= tileGround.length
				|| collision[index] == 1;
	}

	/**
	 * This is mapCols*tileWidth stored as a short at load time.
	 */
	public final int getScaledWidth() {
		return scaledWidth;
	}

	public final int getScaledHeight() {
		return scaledHeight;
	}

	public final int getTileWidth() {
		return tileWidth;
	}

	public final int getTileHeight() {
		return tileHeight;
	}
}
