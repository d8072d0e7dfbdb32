package ndp.offline_common.jms;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines basic JMS helper functions.
 */
public class BasicJmsHelper {
	private static Log log = LogFactory.getLog(BasicJmsHelper.class);

	/** JNDI naming context */
	private Context ctx = null;

	/** is Queue or Topic */
	boolean bIsQueue = false;

	/** connection factory for Queue or Topic */
	private ConnectionFactory cf = null;

	/** connection for Queue or Topic */
	private Connection conn = null;

	/** session for Queue or Topic */
	Session session = null;

	/** destination of Queue or Topic */
	Destination destination = null;

	/**
	 * Constructor.
	 */
	public BasicJmsHelper() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}
	}

	/**
	 * Has connection or not.
	 * 
	 * @return 'true' - has connection 'false' - no connection
	 */
	public boolean hasConnection() {
		return (conn != null);
	}

	/**
	 * Has session or not.
	 * 
	 * @return 'true' - has session 'false' - no session
	 */
	public boolean hasSession() {
		return (session != null);
	}
	
	/**
	 * Has destination or not.
	 * 
	 * @return 'true' - has destination 'false' - no destination
	 */
	public boolean hasDestination() {
		return (destination != null);
	}

	/**
	 * Set up initial context.
	 * 
	 * @param szContextURL
	 *            - JNDI naming context URL
	 * @throws JmsHelperException
	 */
	public void setupInitialContext(String szContextURL)
			throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// A context from an earlier setup is closed before it is replaced.
			if (ctx != null) {
				ctx.close();
			}

			if (log.isInfoEnabled()) {
				String szMsg = "URL = " + szContextURL;
				log.info(szMsg);
			}

			if (szContextURL == null) {
				// A null URL uses the default JNDI environment; otherwise the WebLogic context
				// factory is used with the given provider URL.
				ctx = new InitialContext();
			} else {
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put(Context.INITIAL_CONTEXT_FACTORY,
						"weblogic.jndi.WLInitialContextFactory");
				ht.put(Context.PROVIDER_URL, szContextURL);
				ctx = new InitialContext(ht);
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Setup initial context.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			// On failure no context is kept, so later lookups fail instead of using a half-built
			// context.
			ctx = null;

			if (log.isErrorEnabled()) {
				String szMsg = "Setup initial context failed. Exception = " + ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Setup initial context failed.", ex);
		}
	}

	/**
	 * Set up connection and session.
	 * 
	 * @param szConnectionFactoryName
	 *            - ConnectionFactory name
	 * @param bIsTransacted
	 *            - is transacted or not
	 * @param bIsQueue
	 *            - is Queue or Topic
	 * @throws JmsHelperException
	 */
	public void setupSession(String szConnectionFactoryName,
			boolean bIsTransacted, boolean bIsQueue) throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			if (szConnectionFactoryName == null) {
				throw new JmsHelperException(
						"ConnectionFactory JNDI name is null");
			}

			if (log.isInfoEnabled()) {
				String szMsg = "ConnectionFactory JNDI name = "
						+ szConnectionFactoryName;
				log.info(szMsg);

				szMsg = "Session transacted = " + bIsTransacted;
				log.info(szMsg);

				szMsg = "Connection type = "
						+ (bIsQueue ? "Queue" : "Topic");
				log.info(szMsg);
			}

			// Stored for setupDestination, which must look up the same kind (Queue or Topic) as
			// the factory.
			this.bIsQueue = bIsQueue;

			if (bIsQueue) {
				// The cast fails if the JNDI object is the wrong kind of factory, and that is
				// reported as a setup failure. ctx must come from setupInitialContext first.
				cf = (QueueConnectionFactory) ctx
						.lookup(szConnectionFactoryName);
			} else {
				cf = (TopicConnectionFactory) ctx
						.lookup(szConnectionFactoryName);
			}

			conn = cf.createConnection();
			session = conn.createSession(bIsTransacted, Session.AUTO_ACKNOWLEDGE);

			if (log.isInfoEnabled()) {
				String szMsg = "Setup connection and session.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			// Clears the connection and session, and also the context, so after a failure
			// setupInitialContext must be called again.
			closeSession();

			if (log.isErrorEnabled()) {
				String szMsg = "Setup connection and session failed. Exception = "
						+ ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Setup connection and session failed.",
					ex);
		}
	}

	/**
	 * Set up connection and session. Session is transacted by default.
	 * 
	 * @param szConnectionFactoryName
	 *            - ConnectionFactory name
	 * @param bIsQueue
	 *            - is Queue or Topic
	 * @throws JmsHelperException
	 */
	public void setupSession(String szConnectionFactoryName, boolean bIsQueue)
			throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		// Default is a transacted session, which the consumer and producer helpers commit after
		// each message.
		setupSession(szConnectionFactoryName, true, bIsQueue);
	}

	/**
	 * Close connection and session.
	 */
	public void closeSession() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// The session is closed before its connection. The finally block clears all handles
			// even if a close throws.
			if (session != null) {
				session.close();
			}

			if (conn != null) {
				conn.close();
			}

			if (ctx != null) {
				ctx.close();
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Close connection and session.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Close connection and session failed. Ignored exception = "
						+ ex;
				log.error(szMsg, ex);
			}
		} finally {
			session = null;
			conn = null;
			cf = null;
			ctx = null;
		}
	}

	/**
	 * Set up destination for Queue or Topic
	 * 
	 * @param szDestinationJNDIName
	 *            - destination JNDI name
	 * @throws JmsHelperException
	 */
	public void setupDestination(String szDestinationJNDIName)
			throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			if (szDestinationJNDIName == null) {
				throw new JmsHelperException("Destination JNDI name is null");
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Destination JNDI name = "
						+ szDestinationJNDIName;
				log.info(szMsg);
			}

			// Requires setupSession first; conn.start after the lookup begins delivery only once
			// the destination is known.
			if (bIsQueue) {
				destination = (Queue) ctx.lookup(szDestinationJNDIName);
			} else {
				destination = (Topic) ctx.lookup(szDestinationJNDIName);
			}

			// start receiving messages
			conn.start();

			if (log.isInfoEnabled()) {
				String szMsg = "Setup " + (bIsQueue ? "Queue" : "Topic")
						+ " destination.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			// Stops delivery on the connection but keeps the session, so a destination can be set
			// up again.
			closeDestination();

			if (log.isErrorEnabled()) {
				String szMsg = "Setup destination failed. Exception = " + ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Setup destination failed.", ex);
		}
	}

	/**
	 * Close destination of Queue or Topic.
	 */
	public void closeDestination() {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			destination = null;
			
			if (conn != null) {
				// stop receiving messages
				conn.stop();
			}

			if (log.isInfoEnabled()) {
				String szMsg = "Close " + (bIsQueue ? "Queue" : "Topic")
						+ " destination.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Close destination failed. Ignored exception = "
						+ ex;
				log.error(szMsg, ex);
			}
		}
	}

	/**
	 * Set exception listener for JMS connection.
	 * 
	 * @param listener
	 *            - the connection's ExceptionListener.
	 * @throws JmsHelperException
	 */
	public void setExceptionListener(ExceptionListener listener)
			throws JmsHelperException {
		if (log.isTraceEnabled()) {
			log.trace("Enter...");
		}

		try {
			// Requires an open connection; otherwise the null-pointer failure is wrapped in
			// JmsHelperException.
			conn.setExceptionListener(listener);

			if (log.isInfoEnabled()) {
				String szMsg = "Set exception listener for connection.";
				log.info(szMsg);
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				String szMsg = "Set exception listener failed. Exception = "
						+ ex;
				log.error(szMsg, ex);
			}

			throw new JmsHelperException("Set exception listener failed.", ex);
		}
	}
}
