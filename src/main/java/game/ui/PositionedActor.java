/*
 * Places an actor at the centre of a tile-map cell given by attrs[16] and attrs[17], draws it
 * offset by the camera, and marks that cell as the highlight rectangle; update, getData, isAlive
 * and runState do no work.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class PositionedActor extends Actor {
  	short[] screenPos;
	short tileFlag = 0;

	@Override
	public final void update() {}
    @Override
    public final void paint(Graphics graphics, int x, int y) {
    	super.paint(graphics, Game.cameraX + x, Game.cameraY + y);
    	Game.highlightRect = TileMap2.getCellRect(stats[15], stats[16]);
    }
    @Override
    public final void setState(short newState) { super.setState(newState); }
    @Override
    public final void setPos(short x, short y) { super.setPos(x, y); }
    @Override
    public final void onCharge() {
      	clearFlag(16);
      	clearFlag(8);
      	setFlag(8192);
    }
    @Override
    public final void init() {
    	// init must run before paint, which reads stats[15] and stats[16].
    	stats = new int[17];
    	stats[14] = attrs[15];
    	stats[15] = attrs[16];
    	stats[16] = attrs[17];
    	screenPos = TileMap2.getCellRectOffset(stats[15], stats[16]);
    	// center of the cell
    	screenPos[0] += screenPos[2] / 2;
    	screenPos[1] += screenPos[3] / 2;
    	super.setPos(screenPos[0], screenPos[1]);
    }
  	@Override
  	public final byte[][] getData() { return null; }
  	@Override
  	public final boolean isAlive() { return false; }
  	@Override
  	public final boolean runState() { return false; }
}
