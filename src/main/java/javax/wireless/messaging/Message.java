package javax.wireless.messaging;

import java.util.Date;

/**
 * The <code>Message</code> interface represents the general message.
 *
 */
public interface Message {

	/**
	 * Gets the address of the destination for the message.
	 *
	 * @return destination address
	 */
	String getAddress();

	/**
	 * Gets the send or receive timestamp on the message.
	 *
	 * @return the timestamp value.
	 */
	Date getTimestamp();

	/**
	 * Sets the destination address for the message.
	 *
	 * @param addr
	 *            the destination address.
	 */
	void setAddress(String addr);
}
