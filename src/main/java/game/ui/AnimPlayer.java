/*
 * Plays one animation from the shared Game.animations sheets. Each render draws the current frame,
 * lets the sheet advance the two-entry frames cursor, and counts a finished cycle whenever the
 * cursor reads all zero.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class AnimPlayer {
	public short[] frames = new short[2];
	short sheetId = 0;
	short animId = 0;
	int offsetX = -100;
	int offsetY = -100;
	int opacity = 0;
	int dx = 0;
	int dy = 0;
	boolean fixedPosition;
	public int loops;
	public AnimPlayer(short _sheet_id, short _anim_id, int _number_of_cycles) {
		sheetId = _sheet_id;
		animId = _anim_id;
		clearFrames();
		offsetX = 0;
		offsetY = 0;
		dx = 0;
		dy = 0;
		fixedPosition = false;
		loops = _number_of_cycles;
		opacity = 100;
	}
	private void clearFrames() {
		frames[1] = frames[0] = 0;
	}
	/**
	 * Reuses the player for animation 51 of the given sheet for one cycle. The (120, 160) offsets
	 * only matter when fixedPosition is true, and dx, dy and opacity keep their values.
	 */
	public final void restart(short pSheetId) {
		sheetId = pSheetId;
		animId = 51;
		clearFrames();
		offsetX = 120;
		offsetY = 160;
		fixedPosition = false;
		loops = 1;
	}
	public final boolean isFinished() {
		return frames[0] == 0 && frames[1] == 0;
	}
	/**
	 * Returns true once loops is zero or the last cycle has just ended. A loops value of -1 never
	 * counts down, and any opacity other than 100 skips drawing and returns false.
	 */
	public final boolean render(Graphics _g, int _x, int _y) {
		boolean result = true;
		boolean done = false;
		if (loops != 0) {
			LevelData sheet;
			if (opacity == 100) {
				sheet = Game.animations[sheetId];
				if (fixedPosition) {
					if (sheet != null) {
						sheet.drawParts(_g, animId, frames[0], offsetX - Game.cameraX, offsetY - Game.cameraY, false);
					}
				} else {
					if (sheet != null) {
						sheet.drawParts(_g, animId, frames[0], _x + dx, _y + dy, false);
					}
				}
				if (sheet != null) {
					sheet.advanceFrame(animId, frames);
				}
				if (isFinished()) {
					if (loops != -1) {
						loops--;
					}
					if (loops == 0) {
						done = true;
					}
				}
			}
			result = done;
		}
		return result;
	}
}
