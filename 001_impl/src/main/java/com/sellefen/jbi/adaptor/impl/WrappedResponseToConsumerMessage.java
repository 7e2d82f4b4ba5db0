/*
 * Wraps a response exchange handed back to the component in its consumer role, set at
 * construction; getPayload reads "fault" when a fault is present, else "out".
 */
package com.sellefen.jbi.adaptor.impl;

import javax.jbi.messaging.MessageExchange;

public class WrappedResponseToConsumerMessage extends AbstractWrappedToComponentMessage {

    public WrappedResponseToConsumerMessage(final MessageExchange messageExchange) {
        super(messageExchange);
        setRole(MessageExchange.Role.CONSUMER);
    }

    public String getPayload() {
        if (this.messageExchange.getFault() == null) {
            return getPayload("out");
        } else {
            return getPayload("fault");
        }
    }
}
