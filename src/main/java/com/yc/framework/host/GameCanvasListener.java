/*
 * Callback interface through which canvas events reach a game: touches for a first and second
 * pointer, key press, release and repeat, show and hide notices, and repaint requests.
 */
package com.yc.framework.host;

import javax.microedition.lcdui.Displayable;

/**
 * LCDUI canvas interface.
 */
public interface GameCanvasListener {
	public Displayable getCurrent();

	public void showNotify();

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public void pointerDragged(int x, int y);

	public void repaint();

	// 用于两根手指
	public void pointer2Pressed(int x, int y);

	public void pointer2Released(int x, int y);

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void keyRepeated(int keyCode);

	public void hideNotify();
}
