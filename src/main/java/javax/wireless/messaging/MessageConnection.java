package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * The <code>MessageConnection</code> interface represents a connection
 * endpoint intended for messaging. A <tt>MessageConnection</tt> can be used
 * to send <tt>Message</tt> objects to a receiver, or to receive <tt>Message</tt> objects sent by
 * other senders.
 *
 */
public interface MessageConnection extends Connection {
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
	 * Creates a new {@link Message} object. The type of the {@link Message} may be
	 * {@link #TEXT_MESSAGE} or {@link #BINARY_MESSAGE}.
	 *
	 * @param type
	 *            of the message.
	 *
	 * @return the new message.
	 *
	 */
	Message newMessage(String type);

	/**
	 * Creates a new {@link Message} object with a specific destination address.
	 *
	 * @param type
	 *            of the message.
	 * @param addr
	 *            the message destination address.
	 *
	 * @return the new message.
	 */
	Message newMessage(String type, String addr);

	/**
	 * Return the number of segments needed to transmit this
	 * {@link Message} message.
	 *
	 * @param msg message to be sent.
	 *
	 * @return      the number of segments that this message is sent in
	 *
	 */
	int numberOfSegments(Message msg);

	/**
	 * Waits for a {@link Message} to arrive and returns it.
	 *
	 * @return a {@link Message} object containing the message payload.
	 *
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 * @exception java.io.InterruptedIOException
	 *                if another thread interrupts the connection.
	 */
	Message receive() throws IOException, InterruptedIOException;

	/**
	 * Sends a {@link Message} object.
	 *
	 * @param msg
	 *            the message to be sent.
	 *
	 * @throws java.io.IOException
	 * @throws java.io.InterruptedIOException
	 */
	void send(Message msg) throws IOException, InterruptedIOException;

	/**
	 * Registers a message listener.
	 *
	 * @throws IOException
	 */
	void setMessageListener(MessageListener listener) throws IOException;
}
