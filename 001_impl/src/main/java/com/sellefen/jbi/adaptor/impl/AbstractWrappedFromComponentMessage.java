package com.sellefen.jbi.adaptor.impl;

import javax.jbi.messaging.MessageExchange;

/**
 * A message that the component sent: an exchange taken from its delivery channel.
 */
public abstract class AbstractWrappedFromComponentMessage extends AbstractWrappedMessage {

    protected AbstractWrappedFromComponentMessage(final MessageExchange messageExchange) {
        super(messageExchange);
    }
}
