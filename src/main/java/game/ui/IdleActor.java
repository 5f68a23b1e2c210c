/*
 * Takes an actor slot with no frame, setup or data, never counts as alive, and each tick only
 * calls interact.
 */
package game.ui;

public final class IdleActor extends Actor {
	@Override
	public final void update() {}
	@Override
	public final void init() {}
  @Override
  public final byte[][] getData() { return null; }
  @Override
  public final boolean isAlive() { return false; }
  @Override
  public final boolean runState() { interact();return false; }
}
