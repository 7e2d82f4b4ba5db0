/*
 * Wraps an exchange the component returned as provider; getPayload reads the "fault" message when
 * a fault is present and "out" otherwise.
 */
package com.sellefen.jbi.adaptor.impl;

import javax.jbi.messaging.MessageExchange;

public class WrappedResponseFromProviderMessage extends AbstractWrappedFromComponentMessage {

    public WrappedResponseFromProviderMessage(final MessageExchange messageExchange) {
        super(messageExchange);
    }

    public String getPayload() {
        if (messageExchange.getFault() == null) {
            return getPayload("out");
        } else {
            return getPayload("fault");
        }
    }
}
