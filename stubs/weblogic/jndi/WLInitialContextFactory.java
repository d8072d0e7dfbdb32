/*
 * Stand-in for WebLogic's JNDI context factory, which no registry serves. It is on the test class
 * path only and hands on to ActiveMQ's JNDI context factory, so the provider URL that
 * BasicJmsHelper.setupInitialContext passes reaches a real (embedded) ActiveMQ broker.
 */
package weblogic.jndi;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class WLInitialContextFactory extends ActiveMQInitialContextFactory
{
}
