/*
 * Starts a non-persistent broker on the factory's default bind URL, listens on queue "b", runs
 * TestAll.main with no arguments and expects the text message "asdfasdf" within 10 s.
 */
package com.valbetia.test;

import static org.junit.Assert.assertEquals;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

import com.valbetia.came.CamelComponentFactory;

public class TestAllTest {

	@Test
	public void mainPutsBodyOnQueueB() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Binding to the factory's default URL lets TestAll.main reach this broker without being
		// given any arguments.
		broker.addConnector(CamelComponentFactory.DEFAULT_BROKER_BIND_URL);
		broker.start();
		Connection connection = new ActiveMQConnectionFactory(CamelComponentFactory.DEFAULT_BROKER_BIND_URL).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(session.createQueue("b"));
			TestAll.main(new String[0]);
			// receive returns null after 10 s, and the test then fails on getText.
			TextMessage message = (TextMessage) consumer.receive(10000);
			assertEquals("asdfasdf", message.getText());
		} finally {
			// Runs even when the test fails, so the connection is closed and the broker stopped
			// either way.
			connection.close();
			broker.stop();
		}
	}
}
