/*
 * Holds a per-cell pixel shift; TileMap2 adds dx and dy to cell rectangles.
 */
package game.ui;

final class CellOffset
{
	public int dx;
	public int dy;
	public int targetDx;
	public int targetDy;
	public int flags;
}
