/*
 * An Actor that draws its current animation and does nothing on update, facing changes or
 * direction saves. init sets the drawing variant attrs[7] from a progress value, and runState only
 * calls interact and reports false.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Actor
{
	boolean active = false;

	public Creature() {}
	public Creature(byte type) {
		active = false;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void paint(Graphics g, int x, int z) {
		// Draws nothing when the object's type code is 12 and the game state is 8 or 9.
		if ((12 == Game.objectTypes[attrs[0]]) && ((Game.currentState == 8) || (Game.currentState == 9))) return;
		LevelData data = getAnimation();
		if (data != null) {
			data.drawParts(g, attrs[7], animStateArr[0], x, z, hasFlag(1));
			if (!hasFlag(8192)) drawEffect(g, x, z - 50);
			if ((!hasFlag(8)) && (!hasFlag(4))) playAnim();
		}
	}

	@Override
	public final void setFacing(short facing) {
	}

	@Override
	public final void init()
	{
		if (16 == Game.objectTypes[attrs[0]]) {
			short progress = Game.progressValues[8];
			short required = attrs[15];
			// Compares progress to the required value: equal gives variant 1, above gives 2, below
			// gives 0; for example progress 5 and required 3 select variant 2.
			if (progress == required) attrs[7] = 1;
			else if (progress > required) attrs[7] = 2;
			else attrs[7] = 0;
		}
	}

	@Override
	public final boolean runState() {
		interact();
		return false;
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final void saveDirection() {
	}

	@Override
	public final byte[][] getData() {
		return null;
	}
}
