/*
 * Builds an exchange that carries an out message and is closed with a given status. The
 * constructor sets "out" under the PROVIDER role, then sets the status under the CONSUMER role and
 * turns back to PROVIDER. getPayload always throws UnsupportedOperationException.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.InputStream;
import java.net.URI;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.component.api.ServiceConfiguration;

public class WrappedStatusFromConsumerMessage extends AbstractWrappedToComponentMessage {

    public WrappedStatusFromConsumerMessage(final ServiceConfiguration serviceConfiguration,
            final QName operation, final URI mep, final InputStream outMessageContentStream,
            final FlowAttributes flowAttributes, final ExchangeStatus status) {
        super(serviceConfiguration, operation, mep, flowAttributes);
        try {
            setRole(MessageExchange.Role.PROVIDER);
            final NormalizedMessage outNm = messageExchange.createMessage();

            // StreamSource only wraps the stream; the content is read later, when the message is
            // consumed.
            outNm.setContent(new StreamSource(outMessageContentStream));
            messageExchange.setMessage(outNm, "out");

            closeExchangeAsConsumer(status);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to create a message exchange", e);
        }
    }

    /**
     * Switches to CONSUMER only around setStatus, so the exchange ends in the PROVIDER role it had
     * when the out message was written.
     */
    private void closeExchangeAsConsumer(final ExchangeStatus status) throws MessagingException {
        setRole(MessageExchange.Role.CONSUMER);
        closeExchange(status);
        setRole(MessageExchange.Role.PROVIDER);
    }

    private void closeExchange(final ExchangeStatus status) throws MessagingException {
        this.messageExchange.setStatus(status);
    }

    public String getPayload() {
        throw new UnsupportedOperationException();
    }
}
