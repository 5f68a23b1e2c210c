/*
 * Plain mutable holder of two integer offsets and a boolean flag, with no behavior.
 */
package game.ui;

final class MapLayer
{
	public int offsetX;
	public int offsetY;
	public boolean visible;
}
