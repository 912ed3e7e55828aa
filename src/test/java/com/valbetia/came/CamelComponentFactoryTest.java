/*
 * Checks that CamelComponentFactory builds components whose routes can reach an in-memory ActiveMQ
 * broker, whether the factory is given a broker URL with credentials or a ready connection
 * factory. It also checks that a component built on a SimpleRegistry resolves beans from it and
 * has no "jms" component, and that giving both a URL and a factory is refused. Each test keeps its
 * component in a field so that tearDown can stop it.
 */
package com.valbetia.came;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.CamelContext;
import org.apache.camel.impl.SimpleRegistry;
import org.junit.After;
import org.junit.Test;

public class CamelComponentFactoryTest {

	/**
	 * The vm transport runs the broker inside the test JVM, with persistence and JMX turned off,
	 * so no files or MBeans are left behind.
	 */
	private static final String BROKER_URL = "vm://factory?broker.persistent=false&broker.useJmx=false";

	private CamelComponent component;

	@After
	public void tearDown() throws Exception {
		// The refusal test never assigns component, so it is still null when tearDown runs.
		if (component != null) component.stop();
	}

	private void assertJmsRoundTrip() throws Exception {
		// The body can only reach seda:out by passing through queue q on the broker, so the value
		// arriving there proves the JMS setup works.
		component.setRoute("direct:in", "jms:queue:q");
		component.setRoute("jms:queue:q", "seda:out");
		component.start();
		component.sendBody("direct:in", "x");
		CamelContext context = component.getProducerTemplate().getCamelContext();
		// receiveBody waits up to 5000 ms and returns null on timeout, which fails the equality
		// check.
		assertEquals("x", context.createConsumerTemplate().receiveBody("seda:out", 5000));
	}

	@Test
	public void brokerUrlReachesBroker() throws Exception {
		component = new CamelComponentFactory("user", "secret", BROKER_URL).createCamelComponent();
		assertJmsRoundTrip();
	}

	@Test
	public void givenConnectionFactoryReachesBroker() throws Exception {
		component = new CamelComponentFactory().createCamelComponent(new ActiveMQConnectionFactory(BROKER_URL));
		assertJmsRoundTrip();
	}

	@Test
	public void registryBeanIsFoundAndPlainContextHasNoJms() throws Exception {
		SimpleRegistry registry = new SimpleRegistry();
		registry.put("greeter", new CamelComponentTest.Greeter());
		component = new CamelComponentFactory().createCamelComponent(registry);
		component.setRoute("direct:in", "bean:greeter");
		component.start();
		assertEquals("hi x", component.getProducerTemplate().requestBody("direct:in", "x"));
		// hasComponent returns null because no component named "jms" was added to this context.
		assertNull(component.getProducerTemplate().getCamelContext().hasComponent("jms"));
	}

	@Test
	public void urlAndFactoryTogetherAreRefused() throws Exception {
		try {
			// The URL and the factory each supply a "jms" component, so the factory is expected to
			// throw IllegalArgumentException before any component exists.
			new CamelComponentFactory(null, null, BROKER_URL).createCamelComponent(new ActiveMQConnectionFactory(BROKER_URL));
			fail("a second \"jms\" component should be refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
