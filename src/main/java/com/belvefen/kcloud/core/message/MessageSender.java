/*
 * Sends string payloads over AMQP through the injected template, first wrapping each in a KMessage
 * carrying a tenancy header taken from TenancyConfiguration.getTenancy().
 */
package com.belvefen.kcloud.core.message;

import com.belvefen.kcloud.core.tenancy.TenancyConfiguration;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageSender {
    private final AmqpTemplate amqpTemplate;

    @Autowired
    public MessageSender(AmqpTemplate amqpTemplate) {
        this.amqpTemplate = amqpTemplate;
    }


    /**
     * Without an exchange argument, the template sends to its configured default exchange.
     */
    public void convertAndSend(String routingKey, String message) {
        this.amqpTemplate.convertAndSend(routingKey, convertToKMessage(message));
    }

    public void convertAndSend(String exchange, String routingKey, String message) {
        this.amqpTemplate.convertAndSend(exchange, routingKey, convertToKMessage(message));
    }

    /**
     * Tenancy is read on every send, so each message carries the value current at that call.
     */
    private KMessage convertToKMessage(String message) {
        return new KMessage(message).addTenancyHeader(TenancyConfiguration.getTenancy());
    }
}
