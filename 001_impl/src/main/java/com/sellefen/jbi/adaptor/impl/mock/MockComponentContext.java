/*
 * Implements the JBI component context for a component run outside a bus. The paths, logger and
 * owning component are fixed at construction, while the delivery channel and MBean server are
 * created per context and kept for its lifetime. Activating an endpoint only records an endpoint
 * known by its names in a list that the lookup methods search. External endpoints are refused or
 * reported as none, and naming, transaction and reference resolution give null.
 */
package com.sellefen.jbi.adaptor.impl.mock;

import com.sellefen.easycommons.lang.UncheckedException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.jbi.JBIException;
import javax.jbi.component.Component;
import javax.jbi.component.ComponentContext;
import javax.jbi.management.MBeanNames;
import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * The JBI environment of one wrapped component: its folders, logger, delivery channel, MBean
 * server and activated endpoints.
 */
public class MockComponentContext implements ComponentContext {

    private static final String JMX_DOMAIN = "com.sellefen.jbi.adaptor";

    private final String componentName;
    private final Component component;
    private final String installRoot;
    private final String workspaceRoot;
    private final Logger logger;
    /**
     * The same channel is returned on every call, so exchanges enqueued on it reach whatever the
     * component accepts.
     */
    private final MockDeliveryChannel deliveryChannel = new MockDeliveryChannel();
    /**
     * A fresh MBean server that the factory keeps no reference to. MBeans the component registers
     * stay in this context and do not reach the platform server.
     */
    private final MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();
    /**
     * Copy-on-write, so lookups can iterate while another thread activates or deactivates an
     * endpoint.
     */
    private final List<ServiceEndpoint> endpoints = new CopyOnWriteArrayList<ServiceEndpoint>();

    public MockComponentContext(final String componentName, final Component component, final String installRoot,
            final String workspaceRoot, final Logger logger) {
        this.componentName = componentName;
        this.component = component;
        this.installRoot = installRoot;
        this.workspaceRoot = workspaceRoot;
        this.logger = logger;
    }

    @Override
    public String getComponentName() {
        return this.componentName;
    }

    @Override
    public String getInstallRoot() {
        return this.installRoot;
    }

    @Override
    public String getWorkspaceRoot() {
        return this.workspaceRoot;
    }

    @Override
    public Logger getLogger(final String suffix, final String resourceBundleName) {
        // The suffix and resource bundle are ignored: every caller gets the one logger passed in.
        return this.logger;
    }

    @Override
    public DeliveryChannel getDeliveryChannel() {
        return this.deliveryChannel;
    }

    @Override
    public MBeanServer getMBeanServer() {
        return this.mBeanServer;
    }

    @Override
    public MBeanNames getMBeanNames() {
        // A new MBeanNames object on each call. Custom names take the form
        // com.sellefen.jbi.adaptor:custom=<customName>, and a name that is not a valid ObjectName
        // value is rethrown unchecked.
        return new MBeanNames() {

            @Override
            public ObjectName createCustomComponentMBeanName(final String customName) {
                try {
                    return new ObjectName(JMX_DOMAIN, "custom", customName);
                } catch (final MalformedObjectNameException e) {
                    throw new UncheckedException(e);
                }
            }

            @Override
            public String getJmxDomainName() {
                return JMX_DOMAIN;
            }
        };
    }

    @Override
    public ServiceEndpoint activateEndpoint(final QName serviceName, final String endpointName) {
        final ServiceEndpoint endpoint = new MockServiceEndpoint(serviceName, endpointName);
        this.endpoints.add(endpoint);
        return endpoint;
    }

    @Override
    public void deactivateEndpoint(final ServiceEndpoint endpoint) {
        // MockServiceEndpoint does not override equals, so only the very instance returned by
        // activateEndpoint is removed. A new endpoint with the same names leaves the list
        // unchanged.
        this.endpoints.remove(endpoint);
    }

    /**
     * Never null: an endpoint that this component did not activate is addressed by its names.
     */
    @Override
    public ServiceEndpoint getEndpoint(final QName serviceName, final String endpointName) {
        // activateEndpoint allows repeated names; when they repeat, the first activated match
        // wins.
        for (final ServiceEndpoint endpoint : this.endpoints) {
            if (endpoint.getServiceName().equals(serviceName) && endpoint.getEndpointName().equals(endpointName)) {
                return endpoint;
            }
        }
        return new MockServiceEndpoint(serviceName, endpointName);
    }

    @Override
    public ServiceEndpoint[] getEndpoints(final QName interfaceName) {
        // Matches on the interfaces each endpoint reports. MockServiceEndpoint reports none, so
        // endpoints activated here never match.
        return this.endpoints.stream().filter(endpoint -> Arrays.asList(endpoint.getInterfaces()).contains(interfaceName))
                .toArray(ServiceEndpoint[]::new);
    }

    @Override
    public ServiceEndpoint[] getEndpointsForService(final QName serviceName) {
        return this.endpoints.stream().filter(endpoint -> endpoint.getServiceName().equals(serviceName))
                .toArray(ServiceEndpoint[]::new);
    }

    @Override
    public Document getEndpointDescriptor(final ServiceEndpoint endpoint) {
        // The description comes from the wrapped component itself, for the endpoint exactly as
        // given.
        return this.component.getServiceDescription(endpoint);
    }

    @Override
    public void registerExternalEndpoint(final ServiceEndpoint endpoint) throws JBIException {
        throw new JBIException("No external endpoint outside the bus");
    }

    @Override
    public void deregisterExternalEndpoint(final ServiceEndpoint endpoint) throws JBIException {
        throw new JBIException("No external endpoint outside the bus");
    }

    @Override
    public ServiceEndpoint[] getExternalEndpoints(final QName interfaceName) {
        return new ServiceEndpoint[0];
    }

    @Override
    public ServiceEndpoint[] getExternalEndpointsForService(final QName serviceName) {
        return new ServiceEndpoint[0];
    }

    @Override
    public ServiceEndpoint resolveEndpointReference(final DocumentFragment epr) {
        return null;
    }

    @Override
    public InitialContext getNamingContext() {
        return null;
    }

    @Override
    public Object getTransactionManager() {
        return null;
    }
}
