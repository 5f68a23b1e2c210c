package javax.wireless.messaging;

/**
 * The <code>GameTipsListener</code> interface is used for asynchronous notification
 * of incoming game tips messages.
 *
 */
public interface GameTipsListener {
	/**
	 * Notifies the message listener that the game tips message is ready to be
	 * received from the connection specified by the connection parameter.
	 *
	 * @param conn the connection generating this event.
	 * @see GameTipsConnection#setMessageListener
	 *
	 */
	void notifyIncomingMessage(GameTipsConnection conn);
}
