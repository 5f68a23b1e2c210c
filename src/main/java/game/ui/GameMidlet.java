/*
 * MIDlet entry point that shares itself and one lazily created Game through static fields, shows
 * that Game on each start, forwards pauses to it, and clears both fields on destroy.
 */
package game.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
	public static Game game;
	public static GameMidlet midlet;

	public GameMidlet()
	{
		midlet = this;
	}

	@Override
	public final void destroyApp(boolean unconditional)
	{
		midlet.notifyDestroyed();
		midlet = null;
		game = null;
	}

	@Override
	public final void pauseApp()
	{
		game.hideNotify();
	}

	@Override
	public final void startApp()
	{
		// Only the first start creates the Game, so a resume after pause shows the same instance
		// and keeps its state.
		if (game == null)
		{
			game = new Game();
		}
		Display.getDisplay(midlet).setCurrent(game);
	}
}
