package javax.wireless.messaging;

/**
 * The <code>BinaryMessage</code> interface represents a binary message.
 *
 */
public interface BinaryMessage extends Message {

	/**
	 * Retrieves the binary message payload buffer.
	 *
	 * @return binary message payload.
	 */
	byte[] getPayloadData();

	/**
	 * Sets the binary message payload.
	 *
	 * @param buffer
	 *            the binary message payload.
	 */
	void setPayloadData(byte[] buffer);

}
