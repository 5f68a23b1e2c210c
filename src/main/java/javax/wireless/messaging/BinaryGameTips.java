package javax.wireless.messaging;

/**
 * The <code>BinaryGameTips</code> interface represents a binary game tips message.
 *
 */
public interface BinaryGameTips extends GameCurTips {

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
