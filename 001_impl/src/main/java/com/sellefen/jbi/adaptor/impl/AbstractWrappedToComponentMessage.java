/*
 * Base of the messages handed to the component. It either wraps an exchange that already exists,
 * such as one the component sent that now goes the other way, or builds a new one from a service
 * configuration. Both constructors leave the exchange in the inherited field for subclasses to
 * use.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.jbi.adaptor.impl.mock.MockDeliveryChannel;
import com.sellefen.jbi.adaptor.impl.mock.MockServiceEndpoint;

import java.net.URI;

import javax.jbi.messaging.MessageExchange;
import javax.xml.namespace.QName;

import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.commons.log.FlowAttributesExchangeHelper;
import org.ow2.petals.component.api.ServiceConfiguration;

/**
 * A message for the component: an exchange to put in its delivery channel.
 */
public abstract class AbstractWrappedToComponentMessage extends AbstractWrappedMessage {

    protected AbstractWrappedToComponentMessage(final MessageExchange messageExchange) {
        super(messageExchange);
    }

    /**
     * A new exchange, in the consumer role, addressed to the configuration's service and endpoint.
     */
    protected AbstractWrappedToComponentMessage(final ServiceConfiguration serviceConfiguration,
            final QName operation, final URI mep, final FlowAttributes flowAttributes) {
        // The exchange starts in the consumer role with a fresh random id, and the fields below
        // address it. The endpoint is a new endpoint known only by its names, built from the
        // configuration rather than looked up among activated ones.
        super(MockDeliveryChannel.createExchange(mep));
        this.messageExchange.setService(serviceConfiguration.getServiceQName());
        this.messageExchange.setInterfaceName(serviceConfiguration.getInterfaceQName());
        this.messageExchange.setOperation(operation);
        this.messageExchange.setEndpoint(new MockServiceEndpoint(serviceConfiguration.getServiceQName(),
                serviceConfiguration.getEndpointName()));
        FlowAttributesExchangeHelper.setFlowAttributes(this.messageExchange, flowAttributes);
    }
}
