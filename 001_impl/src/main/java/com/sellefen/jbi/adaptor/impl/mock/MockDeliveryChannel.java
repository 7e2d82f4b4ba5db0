/*
 * Stands in for a bus delivery channel with three unbounded queues: incoming exchanges for the
 * component's accept calls, exchanges the component sends as provider, and exchanges it sends as
 * consumer. send sorts an exchange into one of the two outgoing queues by role and status.
 * sendSync also records the exchange id and blocks until enqueueIncomingMessage sees that id
 * again. The id set and the sendSync wait share this object's monitor, so the enqueue that ends a
 * sendSync must come from another thread.
 */
package com.sellefen.jbi.adaptor.impl.mock;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessageExchangeFactory;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.RobustInOnly;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.ow2.petals.jbi.messaging.exchange.MessageExchangeImpl;
import org.ow2.petals.jbi.messaging.exchange.MessageExchangeWrapper;

/**
 * The component's delivery channel. What the adaptor enqueues is what accept() gives the
 * component; what the component sends is queued for the adaptor to dequeue.
 */
public class MockDeliveryChannel implements DeliveryChannel {

    /**
     * Unbounded, so add never blocks or fails for capacity; only the taking side blocks.
     */
    private final BlockingQueue<MessageExchange> incomingMessages = new LinkedBlockingQueue<MessageExchange>();
    private final BlockingQueue<MessageExchange> responsesToClient = new LinkedBlockingQueue<MessageExchange>();
    private final BlockingQueue<MessageExchange> requestsToServer = new LinkedBlockingQueue<MessageExchange>();

    /**
     * Ids of the exchanges that sendSync waits for.
     */
    private final Set<String> syncExchangeIds = new HashSet<String>();

    /**
     * A new exchange of this pattern, with a fresh id, in the consumer role.
     */
    public static MessageExchange createExchange(final URI pattern) {
        // The inner exchange and the wrapper both start as consumer, the role of whoever creates
        // an exchange. The random UUID keeps ids distinct, which the sync id set relies on.
        final MessageExchangeImpl exchange = new MessageExchangeImpl();
        exchange.setExchangeId(UUID.randomUUID().toString());
        exchange.setPattern(pattern);
        exchange.setRole(MessageExchange.Role.CONSUMER);
        return new MessageExchangeWrapper(exchange, MessageExchange.Role.CONSUMER);
    }

    /**
     * Gives accept() its next exchange, or hands back the exchange that a sendSync waits for.
     */
    public void enqueueIncomingMessage(final MessageExchange exchange) {
        synchronized (this) {
            // The id is checked and removed under the monitor, so a sendSync timing out at the
            // same moment cannot also claim it. A match wakes every waiter, each waiter re-checks
            // its own id, and the exchange is not queued. An id whose wait has already timed out
            // is no longer in the set, so a late reply goes to accept instead.
            if (this.syncExchangeIds.remove(exchange.getExchangeId())) {
                notifyAll();
                return;
            }
        }
        this.incomingMessages.add(exchange);
    }

    /**
     * Blocks for the next exchange that the component sent as provider.
     */
    public MessageExchange dequeueResponseToClient() throws MessagingException {
        return take(this.responsesToClient);
    }

    /**
     * Blocks for the next new exchange that the component sent as consumer.
     */
    public MessageExchange dequeueRequestToServer() throws MessagingException {
        return take(this.requestsToServer);
    }

    private static MessageExchange take(final BlockingQueue<MessageExchange> queue) throws MessagingException {
        try {
            // Blocks without limit. An interrupt becomes a MessagingException, and the thread's
            // interrupt flag is left cleared.
            return queue.take();
        } catch (final InterruptedException e) {
            throw new MessagingException(e);
        }
    }

    @Override
    public MessageExchange accept() throws MessagingException {
        return take(this.incomingMessages);
    }

    @Override
    public MessageExchange accept(final long timeout) throws MessagingException {
        try {
            // Returns null when nothing arrives within the timeout, given in milliseconds.
            return this.incomingMessages.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            throw new MessagingException(e);
        }
    }

    /**
     * A consumer's closing send (DONE or ERROR) ends here, there being no provider to reach.
     */
    @Override
    public void send(final MessageExchange exchange) throws MessagingException {
        // Provider role means the component is answering, so the exchange goes to the client side.
        // A consumer-role exchange counts as a request only while its status is ACTIVE.
        if (MessageExchange.Role.PROVIDER.equals(exchange.getRole())) {
            this.responsesToClient.add(exchange);
        } else if (ExchangeStatus.ACTIVE.equals(exchange.getStatus())) {
            this.requestsToServer.add(exchange);
        }
    }

    @Override
    public boolean sendSync(final MessageExchange exchange) throws MessagingException {
        return sendSync(exchange, 0);
    }

    /**
     * Queues the exchange as a request and waits until enqueueIncomingMessage brings it back;
     * false on timeout. A timeout of 0 waits for ever.
     */
    @Override
    public boolean sendSync(final MessageExchange exchange, final long timeout) throws MessagingException {
        final String id = exchange.getExchangeId();
        synchronized (this) {
            // The id is registered before the exchange is queued, so a reply that comes back as
            // soon as the request is taken still finds it.
            this.syncExchangeIds.add(id);
        }
        this.requestsToServer.add(exchange);
        // Example: a timeout of 500 at time T gives end T+500. Each wake recomputes left, and once
        // left reaches 0 the id is dropped and false is returned. With timeout 0, end is simply
        // now and is ignored, and wait(0) waits until notified.
        final long end = System.currentTimeMillis() + timeout;
        synchronized (this) {
            try {
                // A loop, not a single wait, because notifyAll also wakes waiters for other ids
                // and wait can return spuriously.
                while (this.syncExchangeIds.contains(id)) {
                    final long left = end - System.currentTimeMillis();
                    if (timeout != 0 && left <= 0) {
                        this.syncExchangeIds.remove(id);
                        return false;
                    }
                    wait(timeout == 0 ? 0 : left);
                }
            } catch (final InterruptedException e) {
                throw new MessagingException(e);
            }
        }
        return true;
    }

    @Override
    public MessageExchangeFactory createExchangeFactory() {
        // Only createExchange(URI) is served, through the same static factory; the other factory
        // methods throw UnsupportedOperationException.
        return new MessageExchangeFactory() {

            @Override
            public MessageExchange createExchange(final URI pattern) {
                return MockDeliveryChannel.createExchange(pattern);
            }

            @Override
            public MessageExchange createExchange(final QName serviceName, final QName operationName) {
                throw new UnsupportedOperationException();
            }

            @Override
            public InOnly createInOnlyExchange() {
                throw new UnsupportedOperationException();
            }

            @Override
            public InOptionalOut createInOptionalOutExchange() {
                throw new UnsupportedOperationException();
            }

            @Override
            public InOut createInOutExchange() {
                throw new UnsupportedOperationException();
            }

            @Override
            public RobustInOnly createRobustInOnlyExchange() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public MessageExchangeFactory createExchangeFactory(final QName interfaceName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageExchangeFactory createExchangeFactory(final ServiceEndpoint endpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageExchangeFactory createExchangeFactoryForService(final QName serviceName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
    }
}
