/*
 * Holds one process-wide, static list of InputCallback listeners, newest first, with an emptiness
 * check and a reset that empties both vectors.
 */
package com.yc.framework.core;

import com.yc.framework.host.InputCallback;

import java.util.Vector;

public final class ListenerRegistry {

	private static final Vector listeners = new Vector();
	private static final Vector m_vecAddList = new Vector();
	
	public static void addListener(InputCallback callback) {
		// Skips a callback already present by equals; others go to index 0, so the latest addition
		// comes first.
		if (!listeners.contains(callback))
		    listeners.insertElementAt(callback, 0); 
	}

	public static boolean hasNoListeners() {
		return listeners.isEmpty();
	}
	
	public static void clear() {
		listeners.removeAllElements();
		m_vecAddList.removeAllElements();
	}

}
