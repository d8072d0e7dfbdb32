package ndp.offline_common.jms;

import java.io.Serializable;

import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines JMS synchronous producer helper functions.
 */
public class JmsProducerHelper extends BasicJmsHelper {
	private static Log log = LogFactory.getLog(JmsProducerHelper.class);

	/** message producer */
	private MessageProducer msgProducer = null;

	/**
	 * Constructor.
	 */
	public JmsProducerHelper() {
		log.trace("Enter...");
	}

	/**
	 * Has producer or not.
	 * 
	 * @return 'true' - has producer 'false' - no producer
	 */
	public boolean hasProducer() {
		return (msgProducer != null);
	}

	/**
	 * Get message producer.
	 * 
	 * @return message producer
	 */
	public MessageProducer getMsgProducer() {
		return msgProducer;
	}

	/**
	 * Set up producer for Queue or Topic.
	 * 
	 * @throws JmsHelperException
	 */
	public void setupProducer() throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// Requires setupSession and setupDestination first.
			msgProducer = session.createProducer(destination);

			// use PERSISTENT delivery mode
			msgProducer.setDeliveryMode(DeliveryMode.PERSISTENT);

			if (log.isInfoEnabled()) {
				String szMsg = "Setup producer for "
						+ (bIsQueue ? "Queue" : "Topic") + ".";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			closeProducer();

			if (log.isErrorEnabled()) {
				String szMsg = "Setup producer failed. Exception = " + ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Setup producer failed.", ex);
		}
	}

	/**
	 * Close producer for Queue or Topic.
	 */
	public void closeProducer() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			if (msgProducer != null) {
				msgProducer.close();
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Close producer for "
						+ (bIsQueue ? "Queue" : "Topic") + ".";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Close producer failed. Exception = " + ex;
				log.error(szMsg, ex);
			}
		}

		// Cleared even if close failed, so hasProducer reports false afterwards.
		msgProducer = null;
	}

	/**
	 * Send message and then commit session, if it is transacted.
	 * 
	 * @param message
	 *            - message to be sent
	 * @throws JmsHelperException
	 */
	public void sendMessage(Serializable message) throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Serializes create, send and commit, because the session is single-threaded.
		synchronized (this) {
			try {
				if (message == null) {
					throw new JmsHelperException("Message is null");
				}

				// The message is sent as an ObjectMessage, so its class must be available to
				// consumers to deserialize it.
				ObjectMessage msg = session.createObjectMessage(message);
				msgProducer.send(msg);

				// commit session; a non-transacted session has sent the message already
				if (session.getTransacted()) {
					session.commit();
				}
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					String szMsg = "Send message failed. Exception = " + ex;
					log.error(szMsg, ex);
				}

				throw new JmsHelperException("Send message failed.", ex);
			}
		}
	}
}
