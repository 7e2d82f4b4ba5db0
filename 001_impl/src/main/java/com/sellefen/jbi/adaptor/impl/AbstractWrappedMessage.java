package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.StringWriter;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.commons.log.FlowAttributesExchangeHelper;
import org.ow2.petals.component.api.Message;
import org.ow2.petals.jbi.messaging.exchange.MessageExchangeWrapper;

/**
 * A message exchange, a MessageExchangeWrapper, seen as a component API message.
 */
public abstract class AbstractWrappedMessage implements Message {

    protected final MessageExchange messageExchange;

    protected AbstractWrappedMessage(final MessageExchange messageExchange) {
        this.messageExchange = messageExchange;
    }

    public MessageExchange getMessageExchange() {
        return this.messageExchange;
    }

    /**
     * Both the observer role and the exchange's role become this role, so the side that holds the
     * exchange next owns it.
     */
    protected void setRole(final MessageExchange.Role role) {
        ((MessageExchangeWrapper) this.messageExchange).setObserverRole(role);
        ((MessageExchangeWrapper) this.messageExchange).setRole(role);
    }

    /**
     * The content of the message of this name ("in", "out" or "fault") as XML text. The content
     * is read into a DOM that then replaces it, so that it can still be read after this call.
     */
    protected String getPayload(final String name) {
        try {
            final NormalizedMessage message = this.messageExchange.getMessage(name);
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            final DOMResult content = new DOMResult();
            transformer.transform(message.getContent(), content);
            message.setContent(new DOMSource(content.getNode()));
            final StringWriter payload = new StringWriter();
            transformer.transform(new DOMSource(content.getNode()), new StreamResult(payload));
            return payload.toString();
        } catch (final TransformerException | MessagingException e) {
            throw new UncheckedException("Impossible to read the message " + name, e);
        }
    }

    @Override
    public String getFlowStepInterfaceName() {
        return toString(this.messageExchange.getInterfaceName());
    }

    @Override
    public String getFlowStepServiceName() {
        return toString(this.messageExchange.getService());
    }

    @Override
    public String getFlowStepOperationName() {
        return toString(this.messageExchange.getOperation());
    }

    @Override
    public String getFlowStepEndpointName() {
        return this.messageExchange.getEndpoint() == null ? null : this.messageExchange.getEndpoint().getEndpointName();
    }

    @Override
    public String getFlowStepId() {
        final FlowAttributes flowAttributes = FlowAttributesExchangeHelper.getFlowAttributes(this.messageExchange);
        return flowAttributes == null ? null : flowAttributes.getFlowStepId();
    }

    private static String toString(final Object value) {
        return value == null ? null : value.toString();
    }
}
