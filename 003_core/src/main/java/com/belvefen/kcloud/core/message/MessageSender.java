package com.belvefen.kcloud.core.message;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageSender {

    private final AmqpTemplate amqpTemplate;

    /**
     * Spring injects the shared AmqpTemplate, so all sends use its connection and converter.
     */
    @Autowired
    public MessageSender(AmqpTemplate amqpTemplate) {
        this.amqpTemplate = amqpTemplate;
    }

    public void convertAndSend(String routingKey, String message) {
        this.amqpTemplate.convertAndSend(routingKey, message);
    }

    /**
     * Sends through the named exchange; the two-argument overload above leaves exchange choice to
     * the template's configured default.
     */
    public void convertAndSend(String exchange, String routingKey, String message) {
        this.amqpTemplate.convertAndSend(exchange, routingKey, message);
    }

}
