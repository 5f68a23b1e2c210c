package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * The <code>GameTipsConnection</code> interface represents a connection
 * endpoint intended for game tips communications. A <tt>GameTipsConnection</tt> can be used
 * to send <tt>Game tips</tt> objects to a receiver, or to receive <tt>Game tips</tt> objects sent by
 * other senders.
 *
 */
public interface GameTipsConnection extends Connection {
	/**
	 * Text messages containing characters.
	 *
	 */
	String TEXT_MESSAGE = "text";

	/**
	 * Binary messages containing arrays of bytes.
	 *
	 */
	String BINARY_MESSAGE = "binary";

	/**
	 * Creates a new {@link GameCurTips} object. The type of the {@link GameCurTips} may be
	 * {@link #TEXT_MESSAGE} or {@link #BINARY_MESSAGE}.
	 *
	 * @param type
	 *            of the message.
	 *
	 * @return the new message.
	 *
	 */
	GameCurTips newMessage(String type);

	/**
	 * Creates a new {@link GameCurTips} object with a specific destination address.
	 *
	 * @param type
	 *            of the message.
	 * @param addr
	 *            the message destination address.
	 *
	 * @return the new message.
	 */
	GameCurTips newMessage(String type, String addr);

	/**
	 * Return the number of segments needed to transmit this
	 * {@link GameCurTips} message.
	 *
	 * @param msg message to be sent.
	 *
	 * @return      the number of segments that this message is sent in
	 *
	 */
	int numberOfSegments(GameCurTips msg);

	/**
	 * Waits for a {@link GameCurTips} to arrive and returns it.
	 *
	 * @return a {@link GameCurTips} object containing the message payload.
	 *
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 * @exception java.io.InterruptedIOException
	 *                if another thread interrupts the connection.
	 */
	GameCurTips receive() throws IOException, InterruptedIOException;

	/**
	 * Sends a {@link GameCurTips} object.
	 *
	 * @param msg
	 *            the message to be sent.
	 *
	 * @throws java.io.IOException
	 * @throws java.io.InterruptedIOException
	 */
	void send(GameCurTips msg) throws IOException, InterruptedIOException;

	/**
	 * Registers a message listener.
	 *
	 * @throws IOException
	 */
	void setMessageListener(GameTipsListener listener) throws IOException;
}
