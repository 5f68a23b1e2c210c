package javax.wireless.messaging;

import java.util.Date;

/**
 * The <code>GameCurTips</code> interface represents the general game tips message.
 *
 */
public interface GameCurTips {

	/**
	 * Gets the address of the destination for the game tips message.
	 *
	 * @return destination address
	 */
	String getAddress();

	/**
	 * Gets the send or receive timestamp on the game tips message.
	 *
	 * @return the timestamp value.
	 */
	Date getTimestamp();

	/**
	 * Sets the destination address for the game tips message.
	 *
	 * @param addr
	 *            the destination address.
	 */
	void setAddress(String addr);
}
