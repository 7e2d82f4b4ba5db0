/*
 * Wraps an exchange coming from the bus to a component as a response, giving both the wrapped
 * exchange and this wrapper the consumer role.
 */
package com.sellefen.jbi.adaptor.impl;

import javax.jbi.messaging.MessageExchange;

import org.ow2.petals.jbi.messaging.exchange.MessageExchangeWrapper;

public class WrappedResponseMessage extends WrappedFromBusToCompMessage
{

    public WrappedResponseMessage( MessageExchange wrapped ) {
        // The argument must be a MessageExchangeWrapper, because the next line casts it to set its
        // observer role.
        super( wrapped );
        ((MessageExchangeWrapper) wrapped).setObserverRole( MessageExchange.Role.CONSUMER );
        setRole( MessageExchange.Role.CONSUMER );
    }
}
