/*
 * Builds a request exchange addressed to the wrapped component as provider, either from a service
 * configuration and an in-message stream or from an existing exchange. Both paths leave the role
 * at PROVIDER, and getPayload reads the "in" message.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.InputStream;
import java.net.URI;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.mockito.Mockito;
import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.component.api.ServiceConfiguration;

public class WrappedRequestToProviderMessage extends AbstractWrappedToComponentMessage {

    public WrappedRequestToProviderMessage(final ServiceConfiguration serviceConfiguration,
            final QName operation, final URI mep, final InputStream inMessageContentStream,
            final FlowAttributes flowAttributes) {
        super(serviceConfiguration, operation, mep, flowAttributes);

        try {
            // The in message is created and set while the role is CONSUMER, the sending side, and
            // only then is the role turned to PROVIDER, the side the component sees.
            setRole(MessageExchange.Role.CONSUMER);
            final NormalizedMessage inNm = messageExchange.createMessage();

            // StreamSource only wraps the stream; its content is read later, by whoever consumes
            // the message.
            inNm.setContent(new StreamSource(inMessageContentStream));
            messageExchange.setMessage(inNm, "in");

            setRole(MessageExchange.Role.PROVIDER);
        } catch (final MessagingException e) {
            throw new UncheckedException("Impossible to create a message exchange", e);
        }
    }

    public WrappedRequestToProviderMessage(final MessageExchange messageExchange) {
        super(messageExchange);

        // Replaces the endpoint with a Mockito mock that reports the original endpoint name, or
        // null when there was none, together with the exchange's own service name.
        final ServiceEndpoint mockServiceEndpoint = Mockito.mock(ServiceEndpoint.class);

        final ServiceEndpoint endpoint = messageExchange.getEndpoint();
        String endpointName = null;
        if (endpoint != null) {
            endpointName = endpoint.getEndpointName();
        }

        final QName serviceName = messageExchange.getService();
        Mockito.when(mockServiceEndpoint.getEndpointName()).thenReturn(endpointName);
        Mockito.when(mockServiceEndpoint.getServiceName()).thenReturn(serviceName);
        messageExchange.setEndpoint(mockServiceEndpoint);
        setRole(MessageExchange.Role.PROVIDER);
    }

    public String getPayload() {
        return getPayload("in");
    }
}
