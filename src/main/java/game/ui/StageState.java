/*
 * Acts as a stage trigger. runState switches the game to the level named by attrs[1] when the
 * hero's point lies inside this actor's bounds, or once after force(). Before the switch it resets
 * the previous stage's track index and flags.
 */
package game.ui;

public final class StageState extends Actor {

	private boolean forced;

	@Override
	public final void update() {
	}

	@Override
	public final void init() {
	}

	@Override
	public final boolean runState() {
		if (Game.currentStage == this) {
			return false;
		}
		Hero player = Game.hero;
		short[] triggerBounds = getBounds();
		// The forced flag skips the bounds test for one successful switch. It is cleared at the
		// end of that switch.
		if (!forced && !GameUtil.containsPoint(player.attrs[8], player.attrs[9], triggerBounds)) {
			return false;
		}
		if (Game.currentStage != null && Game.currentStage != this) {
			Game.currentStage.trackIndex = -1;
			Game.currentStage.hasFlag(8192);
			Game.currentStage.clearFlag(8);
			Game.currentStage.clearFlag(16);
		}
		Game.currentLevel = Game.loadLevel(this.attrs[1]);
		Game.currentStage = this;
		forced = false;
		return true;
	}

	@Override
	public final byte[][] getData() {
		return new byte[][] { Actor.skipTypes, new byte[0] };
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	public final void force() {
		forced = true;
	}
}
