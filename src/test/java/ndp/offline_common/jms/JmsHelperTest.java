/*
 * Sends text from JmsProducerHelper and reads it back with JmsConsumerHelper through an in-VM
 * ActiveMQ broker. Both helpers go through the same setup order: initial context, session,
 * destination, then consumer or producer. Tests cover a transacted queue, a non-transacted queue,
 * a topic with a listener, and the fixed messages of JmsHelperException. close runs after every
 * test and shuts each consumer and producer before its session.
 */
package ndp.offline_common.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.junit.After;
import org.junit.Test;

/**
 * JMS send and receive on an embedded ActiveMQ broker, reached through the WebLogic JNDI stand-in.
 */
public class JmsHelperTest
{
	/**
	 * An in-VM broker with no persistence and no JMX. Each test uses its own destination name, so
	 * no messages are left over between tests.
	 */
	private static final String URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";

	private JmsProducerHelper producer = null;
	private JmsConsumerHelper consumer = null;

	@After
	public void close()
	{
		if (consumer != null)
		{
			consumer.closeConsumer();
			consumer.closeSession();
		}
		if (producer != null)
		{
			producer.closeProducer();
			producer.closeSession();
		}
	}

	private void setUp(String szFactory, String szDestination, boolean bIsQueue) throws Exception
	{
		// Sessions are transacted unless a test asks otherwise.
		setUp(szFactory, szDestination, true, bIsQueue);
	}

	private void setUp(String szFactory, String szDestination, boolean bIsTransacted, boolean bIsQueue) throws Exception
	{
		// The consumer is set up before the producer. On a topic the subscriber must exist before
		// the send, or the message is not delivered to it.
		consumer = new JmsConsumerHelper();
		consumer.setupInitialContext(URL);
		consumer.setupSession(szFactory, bIsTransacted, bIsQueue);
		consumer.setupDestination(szDestination);
		consumer.setupConsumer();

		producer = new JmsProducerHelper();
		producer.setupInitialContext(URL);
		producer.setupSession(szFactory, bIsTransacted, bIsQueue);
		producer.setupDestination(szDestination);
		producer.setupProducer();
	}

	@Test
	public void queueMessageIsReceivedAndEmptyQueueGivesNull() throws Exception
	{
		setUp("QueueConnectionFactory", "dynamicQueues/test.queue", true);
		// nanoTime makes the text unique, so a stale message would fail the equality check.
		String szText = "queue message " + System.nanoTime();
		producer.sendMessage(szText);

		Message msg = consumer.receiveMessage(5000);
		assertEquals(szText, ((ObjectMessage) msg).getObject());
		// A second, short receive must give null, showing the message was delivered once.
		assertNull(consumer.receiveMessage(300));
	}

	@Test
	public void nonTransactedSessionsSendAndReceive() throws Exception
	{
		setUp("QueueConnectionFactory", "dynamicQueues/test.auto", false, true);
		String szText = "auto-acknowledged message " + System.nanoTime();
		producer.sendMessage(szText);

		Message msg = consumer.receiveMessage(5000);
		assertEquals(szText, ((ObjectMessage) msg).getObject());
		assertNull(consumer.receiveMessage(300));
	}

	@Test
	public void topicMessageReachesListener() throws Exception
	{
		setUp("TopicConnectionFactory", "dynamicTopics/test.topic", false);
		final BlockingQueue<Object> bqReceived = new LinkedBlockingQueue<Object>();
		consumer.setMessageListener(new MessageListener()
		{
			@Override
			public void onMessage(Message message)
			{
				try
				{
					// The listener runs on another thread. It puts either the payload or the
					// exception into the queue, and the main thread waits on it with a timeout.
					bqReceived.add(((ObjectMessage) message).getObject());
				}
				catch (Exception e)
				{
					bqReceived.add(e);
				}
			}
		});
		String szText = "topic message " + System.nanoTime();
		producer.sendMessage(szText);

		assertEquals(szText, bqReceived.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void setupAndSendErrorsThrowJmsHelperException() throws Exception
	{
		JmsConsumerHelper jch = new JmsConsumerHelper();
		jch.setupInitialContext(URL);
		try
		{
			// An unknown connection factory name fails in setupSession.
			jch.setupSession("NoSuchConnectionFactory", true);
			fail("An unknown factory must throw.");
		}
		catch (JmsHelperException e)
		{
			assertEquals("Setup connection and session failed.", e.getMessage());
		}

		setUp("ConnectionFactory", "dynamicQueues/test.errors", true);
		try
		{
			// After a full setUp on a fresh queue, a null destination and a null message each fail
			// with their own fixed message.
			consumer.setupDestination(null);
			fail("A null destination must throw.");
		}
		catch (JmsHelperException e)
		{
			assertEquals("Setup destination failed.", e.getMessage());
		}
		try
		{
			producer.sendMessage(null);
			fail("A null message must throw.");
		}
		catch (JmsHelperException e)
		{
			assertEquals("Send message failed.", e.getMessage());
		}
	}
}
