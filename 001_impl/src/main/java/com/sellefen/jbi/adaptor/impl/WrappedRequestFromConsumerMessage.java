package com.sellefen.jbi.adaptor.impl;

import javax.jbi.messaging.MessageExchange;

/**
 * Message containing a request sent by a consumer.
 */
public class WrappedRequestFromConsumerMessage extends AbstractWrappedFromComponentMessage {

    public WrappedRequestFromConsumerMessage(final MessageExchange messageExchange) {
        super(messageExchange);
    }

    /**
     * A consumer request carries its content in the "in" message.
     */
    public String getPayload() {
        return getPayload("in");
    }
}
