package ndp.offline_common.jms;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines JMS synchronous consumer helper functions.
 */
public class JmsConsumerHelper extends BasicJmsHelper {
	private static Log log = LogFactory.getLog(JmsConsumerHelper.class);

	/** message consumer */
	private MessageConsumer msgConsumer = null;

	/**
	 * Constructor.
	 */
	public JmsConsumerHelper() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
	}

	/**
	 * Has consumer or not.
	 * 
	 * @return 'true' - has consumer 'false' - no consumer
	 */
	public boolean hasConsumer() {
		return (msgConsumer != null);
	}

	/**
	 * Get message consumer.
	 * 
	 * @return message consumer
	 */
	public MessageConsumer getMsgConsumer() {
		return msgConsumer;
	}

	/**
	 * Set up consumer for Queue or Topic.
	 * 
	 * @throws JmsHelperException
	 */
	public void setupConsumer() throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// Requires setupSession and setupDestination first; otherwise the failure is wrapped
			// and the consumer is cleared.
			msgConsumer = session.createConsumer(destination);

			if (log.isInfoEnabled()) {
				String szMsg = "Setup consumer for "
						+ (bIsQueue ? "Queue" : "Topic") + ".";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			closeConsumer();

			if (log.isErrorEnabled()) {
				String szMsg = "Setup consumer failed. Exception = " + ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Setup consumer failed.", ex);
		}

	}

	/**
	 * Close consumer for Queue or Topic.
	 */
	public void closeConsumer() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			if (msgConsumer != null) {
				msgConsumer.close();
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Closed consumer for "
						+ (bIsQueue ? "Queue" : "Topic") + ".";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Close consumer failed. Ignored exception = "
						+ ex;
				log.error(szMsg, ex);
			}
		} finally {
			// Cleared even when close throws, so hasConsumer reports false afterwards.
			msgConsumer = null;
		}
	}

	/**
	 * Set message listener so that the consumer becomes asynchronous.
	 * 
	 * @param consumerListener
	 *            - listener for the consumer
	 * @throws JmsHelperException
	 */
	public void setMessageListener(MessageListener consumerListener)
			throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// Requires setupConsumer first. Once a listener is set, receiveMessage should not be
			// used on the same consumer.
			msgConsumer.setMessageListener(consumerListener);

			if (log.isInfoEnabled()) {
				String szMsg = "Set message listener for "
						+ (bIsQueue ? "Queue" : "Topic") + ".";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Set message listener failed. Exception = " + ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Set message listener failed.", ex);
		}
	}

	/**
	 * Receive message and then commit session, if it is transacted.
	 * 
	 * @param nTimeout
	 *            - receive timeout in milliseconds. No wait if timeout < 0,
	 *            unlimited if timeout is 0
	 * @return message
	 * @throws JmsHelperException
	 */
	public Message receiveMessage(long nTimeout) throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		Message msg = null;
		// Serializes receive and commit on this helper, because a JMS session is single-threaded.
		synchronized (this) {
			try {
				// A negative timeout does not wait; 0 blocks until a message arrives; a positive
				// value waits that many milliseconds and may return null.
				if (nTimeout < 0) {
					msg = msgConsumer.receiveNoWait();
				} else {
					msg = msgConsumer.receive(nTimeout);
				}

				// commit session; a non-transacted session has acknowledged the message already
				if (session.getTransacted()) {
					session.commit();
				}
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					String szMsg = "Receive message failed. Exception = " + ex;
					log.error(szMsg, ex);
				}

				throw new JmsHelperException("Receive message failed.", ex);
			}
		}

		return msg;
	}
}
