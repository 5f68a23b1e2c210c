package javax.wireless.messaging;

/**
 * The <code>MessageListener</code> interface is used for asynchronous notification
 * of incoming messages.
 *
 */
public interface MessageListener {
	/**
	 * Notifies the message listener that the message is ready to be
	 * received from the connection specified by the connection parameter.
	 *
	 * @param conn the connection generating this event.
	 * @see MessageConnection#setMessageListener
	 *
	 */
	void notifyIncomingMessage(MessageConnection conn);
}
