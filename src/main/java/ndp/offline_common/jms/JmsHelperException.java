package ndp.offline_common.jms;

/**
 * This class defines JMS helper exceptions.
 */
public class JmsHelperException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public JmsHelperException() {
		// The default message names the consumer helper even when the exception is thrown by the
		// producer or base helper.
		super("JMS consumer helper failed.");
	}

	/**
	 * Constructor.
	 * 
	 * @param szMsg
	 *            - exception message
	 */
	public JmsHelperException(String szMsg) {
		super(szMsg);
	}

	/**
	 * Constructor.
	 * 
	 * @param t
	 *            cause of the exception
	 */
	public JmsHelperException(Throwable t) {
		// Keeps the cause; the message comes from the cause's toString.
		super(t);
	}

	/**
	 * Constructor.
	 * 
	 * @param szMsg
	 *            - exception message
	 * @param t
	 *            - cause of the exception
	 */
	public JmsHelperException(String szMsg, Throwable t) {
		super(szMsg, t);
	}
}
