/*
 * Abstract base that pairs a MIDlet with the start, pause and destroy actions that subclasses
 * implement, each of which may throw MIDletStateChangeException, and holds a GameCanvasListener
 * given through setListener.
 */
package com.yc.framework.host;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Define the actions of MIDlet 
 */
public abstract class MidletController {

	private GameCanvasListener listener;
	/**
	 * Public, so callers can reach the MIDlet directly.
	 */
	public MIDlet midlet;

	public MidletController(MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void startApp() throws MIDletStateChangeException;

	public void setListener(GameCanvasListener listener) {
		this.listener = listener;
	}

	public abstract void pauseApp() throws MIDletStateChangeException;

	public abstract void destroyApp() throws MIDletStateChangeException;

}
