/*
 * Sends through MessageSender to a RabbitMQ broker and reads the messages back two ways. inbox is
 * bound to amq.direct under its own name, so it can be reached through the default exchange and
 * through amq.direct; its listener pushes each body into RECEIVED, which the test polls. plain has
 * no listener; RabbitTemplate reads it directly and yields KMessage objects with a tenancy header.
 * Tenancy is set through TenancyConfiguration before each send and cleared after each test.
 */
package com.belvefen.kcloud.core.message;

import static org.junit.Assert.assertEquals;

import com.belvefen.kcloud.core.tenancy.TenancyConfiguration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit4.SpringRunner;

/** Needs a RabbitMQ broker on localhost (guest). */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = MessageSenderTest.Config.class)
public class MessageSenderTest {

	/**
	 * Shared between the listener container's thread and the test thread; a blocking queue lets
	 * the test wait for delivery.
	 */
	static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	@Configuration
	@ImportAutoConfiguration(RabbitAutoConfiguration.class)
	@Import(MessageSender.class)
	static class Config {

		@Bean
		Queue inbox() {
			return new AnonymousQueue();
		}

		/** Exclusive but kept between reads (an auto-delete queue goes once a timed read ends). */
		@Bean
		Queue plain() {
			// Arguments are durable false, exclusive true and autoDelete false; the name is taken
			// from a fresh AnonymousQueue to make it unique.
			return new Queue(new AnonymousQueue().getName(), false, true, false);
		}

		@Bean
		Binding inboxOnDirect() {
			// Calls to inbox() inside a @Configuration class return the same bean, so the binding
			// uses the queue's generated name as both destination and routing key.
			return new Binding(inbox().getName(), Binding.DestinationType.QUEUE, "amq.direct", inbox().getName(), null);
		}

		@Bean
		SimpleMessageListenerContainer inboxListener(ConnectionFactory connectionFactory) {
			SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
			container.setQueues(inbox());
			// The adapter passes each message to the receiver method named "receive"; onReceive is
			// overridden to collect the bodies.
			container.setMessageListener(new MessageListenerAdapter(new MessageReceiver() {
				@Override
				protected void onReceive(String message) {
					RECEIVED.add(message);
				}
			}, "receive"));
			return container;
		}
	}

	@Autowired
	MessageSender sender;

	@Autowired
	RabbitTemplate rabbitTemplate;

	@Autowired
	Queue inbox;

	@Autowired
	Queue plain;

	@After
	public void clearTenancy() {
		TenancyConfiguration.setTenancy(null);
	}

	@Test
	public void receiverGetsTheBodySentThroughEitherOverload() throws Exception {
		sender.convertAndSend(inbox.getName(), "by routing key");
		// poll returns null if nothing arrives within ten seconds, so a lost message fails the
		// assertion instead of hanging the test.
		assertEquals("by routing key", RECEIVED.poll(10, TimeUnit.SECONDS));
		// This overload names the exchange; the routing key is the queue name bound above.
		sender.convertAndSend("amq.direct", inbox.getName(), "through amq.direct");
		assertEquals("through amq.direct", RECEIVED.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void eachMessageCarriesTheTenancyOfItsSendingTime() {
		TenancyConfiguration.setTenancy("tenant-a");
		sender.convertAndSend(plain.getName(), "one");
		TenancyConfiguration.setTenancy("tenant-b");
		// The empty exchange name is the default exchange, which routes by queue name.
		sender.convertAndSend("", plain.getName(), "two");
		for (String[] expected : new String[][] { { "one", "tenant-a" }, { "two", "tenant-b" } }) {
			// Messages come back in sending order, each with the tenancy set when it was sent, not
			// the current one; receiveAndConvert answers null after 10000 ms with no message.
			KMessage message = (KMessage) rabbitTemplate.receiveAndConvert(plain.getName(), 10000);
			assertEquals(expected[0], message.getBody());
			assertEquals(expected[1], message.getHeaders().get(KMessage.TENANCY_HEADER));
		}
	}
}
