package game.ui;

final class CellOffset
{
	public int dx;
	public int dy;
	public int unitW;
	public int unitH;
	public int flags;
}
