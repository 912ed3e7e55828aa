/*
 * Exercises CamelComponent over a DefaultCamelContext that each test instance creates for itself.
 * The tests cover endpoint-to-endpoint routes, routes with a Processor or a bean, error endpoints,
 * sends that carry headers, asynchronous requests that return a Future, and reuse of producers and
 * threads. Routes are always set before start, and tearDown stops the component after every test.
 * The helpers read from that same context, so seda queues are shared with the routes, and they
 * count the producer template's threads by name.
 */
package com.valbetia.came;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelExecutionException;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.seda.SedaEndpoint;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.After;
import org.junit.Test;

public class CamelComponentTest {

	/**
	 * Has a single public method, which beanWithoutMethodNameRepliesFromItsOnlyMethod relies on
	 * when no method name is given.
	 */
	public static class Greeter {
		public String greet(String s) {
			return "hi " + s;
		}
	}

	public static class Failing {
		public String fail(String s) {
			throw new IllegalStateException("bad " + s);
		}
	}

	/**
	 * Upper-cases the body and appends header "h" when it is present: body "y" with h=1 becomes
	 * "Y1", and body "x" with no header becomes "X".
	 */
	private static final Processor UPPER = new Processor() {
		public void process(Exchange exchange) {
			Object header = exchange.getIn().getHeader("h");
			exchange.getIn().setBody(exchange.getIn().getBody(String.class).toUpperCase() + (header == null ? "" : header));
		}
	};

	/**
	 * The "boom" message is checked later through each layer of exception wrapping.
	 */
	private static final Processor THROWING = new Processor() {
		public void process(Exchange exchange) {
			throw new IllegalStateException("boom");
		}
	};

	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh context.
	 */
	private final CamelContext context = new DefaultCamelContext();

	private final CamelComponent component;

	public CamelComponentTest() throws Exception {
		component = new CamelComponent(context);
	}

	@After
	public void tearDown() throws Exception {
		component.stop();
	}

	private Exchange receive(String uri) {
		// Waits up to 5000 ms, and a null result means nothing arrived in time.
		Exchange exchange = context.createConsumerTemplate().receive(uri, 5000);
		if (exchange == null) fail("nothing reached " + uri);
		return exchange;
	}

	private int templateThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts only threads whose names start with this context's name and end in
			// "ProducerTemplate", so threads from other contexts are not counted.
			if (thread.getName().startsWith("Camel (" + context.getName() + ")") && thread.getName().endsWith("ProducerTemplate")) count++;
		}
		return count;
	}

	@Test
	public void routesEndpointToEndpointUntilStopped() throws Exception {
		component.setRoute("direct:in", "seda:mid");
		component.setRoute(new RouteBuilder() {
			@Override
			public void configure() {
				from("seda:mid").to("seda:out");
			}
		});
		// After stop, the context itself must report that it is stopped, not just the component.
		component.start(10);
		component.sendBody("direct:in", "x");
		assertEquals("x", receive("seda:out").getIn().getBody());
		component.stop();
		assertTrue(context.getStatus().isStopped());
	}

	@Test
	public void processorRunsBeforeEndpointAndBean() throws Exception {
		// The processor runs first in both routes: "x" reaches seda:out as "X", and "y" reaches
		// the bean as "Y", which gives "hi Y".
		component.setRoute("direct:in", "seda:out", UPPER);
		component.setRoute("direct:bean", Greeter.class, "greet", UPPER);
		component.start();
		component.sendBody("direct:in", "x");
		assertEquals("X", receive("seda:out").getIn().getBody());
		assertEquals("hi Y", component.getProducerTemplate().requestBody("direct:bean", "y"));
	}

	@Test
	public void errorEndpointTakesFailuresAndEmptyOneAddsNoHandler() throws Exception {
		// The failed exchange reaches seda:err with its original body and carries the caught
		// exception in the EXCEPTION_CAUGHT property.
		component.setRoute("direct:in", "seda:out", "seda:err", THROWING);
		component.setRoute("direct:bean", Failing.class, "fail", "seda:err");
		// An empty error URI adds no handler, so the exception goes back to the sender wrapped in
		// a CamelExecutionException.
		component.setRoute("direct:plain", "seda:out", "", THROWING);
		component.start();
		component.sendBody("direct:in", "x");
		Exchange failed = receive("seda:err");
		assertEquals("x", failed.getIn().getBody());
		assertEquals("boom", failed.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class).getMessage());
		component.sendBody("direct:bean", "y");
		assertEquals("y", receive("seda:err").getIn().getBody());
		try {
			component.sendBody("direct:plain", "z");
			fail("no handler, so the sender should get the exception");
		} catch (CamelExecutionException e) {
			assertEquals("boom", e.getCause().getMessage());
		}
	}

	@Test
	public void beanMethodRepliesToRequest() throws Exception {
		component.setRoute("direct:named", Greeter.class, "greet");
		component.start();
		// The template is bound to the same context that was passed to the constructor.
		assertSame(context, component.getProducerTemplate().getCamelContext());
		assertEquals("hi a", component.getProducerTemplate().requestBody("direct:named", "a"));
	}

	@Test
	public void beanWithoutMethodNameRepliesFromItsOnlyMethod() throws Exception {
		component.setRoute("direct:any", Greeter.class);
		component.start();
		assertEquals("hi b", component.getProducerTemplate().requestBody("direct:any", "b"));
	}

	@Test
	public void sendsCarryHeaders() throws Exception {
		component.setRoute("direct:in", "seda:out");
		component.start();
		component.sendBodyAndHeader("direct:in", "x", "h", "1");
		assertEquals("1", receive("seda:out").getIn().getHeader("h"));
		component.sendBodyAndHeaders("direct:in", "y", Collections.<String, Object>singletonMap("h", "2"));
		assertEquals("2", receive("seda:out").getIn().getHeader("h"));
	}

	@Test
	public void asyncRequestsGiveFutureReplyOrFailure() throws Exception {
		// mock:end just accepts the exchange, so the reply is the body as UPPER left it.
		component.setRoute("direct:in", "mock:end", UPPER);
		component.setRoute("direct:fail", "mock:end", THROWING);
		component.start();
		assertEquals("X", component.sendAsyncRequestBody("direct:in", "x").get());
		assertEquals("Y1", component.sendAsyncRequestBodyAndHeader("direct:in", "y", "h", "1").get());
		assertEquals("Z2", component.sendAsyncRequestBodyAndHeaders("direct:in", "z", Collections.<String, Object>singletonMap("h", "2")).get());
		Future<Object> reply = component.sendAsyncRequestBody("direct:fail", "x");
		try {
			reply.get();
			fail("the route threw, so the Future should fail");
		} catch (ExecutionException e) {
			// The ExecutionException wraps a CamelExecutionException, and that wraps the
			// processor's exception.
			assertEquals("boom", e.getCause().getCause().getMessage());
		}
	}

	@Test
	public void sendsShareOneProducerAndPoolAndWorkAfterRestart() throws Exception {
		component.setRoute("direct:in", "mock:end", UPPER);
		component.start();
		// No route consumes from seda:out; both sends go to the same URI so the test can count
		// that endpoint's producers.
		component.sendBody("seda:out", "x");
		component.sendBodyAndHeader("seda:out", "y", "h", "1");
		assertEquals(1, context.getEndpoint("seda:out", SedaEndpoint.class).getProducers().size());
		for (int i = 0; i < 20; i++) component.sendAsyncRequestBody("direct:in", "x").get();
		// The first 20 calls warm up the pool, so an unchanged count after 20 more shows that
		// threads are reused rather than added.
		int threads = templateThreads();
		for (int i = 0; i < 20; i++) component.sendAsyncRequestBody("direct:in", "x").get();
		assertEquals(threads, templateThreads());
		component.stop();
		component.start();
		// The bounded get makes the test fail instead of hanging if a restarted component can no
		// longer serve async requests.
		assertEquals("Z", component.sendAsyncRequestBody("direct:in", "z").get(5, TimeUnit.SECONDS));
	}
}
