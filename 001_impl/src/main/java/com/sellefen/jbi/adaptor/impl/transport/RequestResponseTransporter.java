/*
 * Relays one request-response round trip between two components. It takes a consumer request from
 * the sender and rewraps that request's MessageExchange as a provider request for the recipient.
 * It then polls the recipient for its response and returns the same exchange to the sender as a
 * consumer response.
 */
package com.sellefen.jbi.adaptor.impl.transport;

import com.sellefen.jbi.adaptor.impl.AbstractWrappedMessage;
import com.sellefen.jbi.adaptor.impl.WrappedRequestToProviderMessage;
import com.sellefen.jbi.adaptor.impl.WrappedResponseToConsumerMessage;

import javax.jbi.messaging.MessageExchange;

import org.ow2.petals.component.api.Component;

public class RequestResponseTransporter {

	private final Component sender;
	private final Component recipient;

	public RequestResponseTransporter(final Component sender, final Component recipient) {
		this.sender = sender;
		this.recipient = recipient;
	}

	public void transport() {
		// The polled request must be an AbstractWrappedMessage, or this cast throws
		// ClassCastException.
		final AbstractWrappedMessage consumerMessage = (AbstractWrappedMessage) sender.pollRequestFromConsumer();
		final MessageExchange messageExchange = consumerMessage.getMessageExchange();
		final WrappedRequestToProviderMessage wrappedRequestMessage = new WrappedRequestToProviderMessage(messageExchange);
		recipient.pushRequestToProvider(wrappedRequestMessage);
		recipient.pollResponseFromProvider();
		final WrappedResponseToConsumerMessage wrappedResponse = new WrappedResponseToConsumerMessage(messageExchange);
		sender.pushResponseToConsumer(wrappedResponse);
	}

}
