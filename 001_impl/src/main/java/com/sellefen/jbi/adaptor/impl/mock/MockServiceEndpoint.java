/*
 * Holds a service name and an endpoint name, and reports no interfaces and no reference. equals
 * and hashCode are inherited, so two endpoints with the same names still count as different
 * objects, for example when removed from a list.
 */
package com.sellefen.jbi.adaptor.impl.mock;

import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.w3c.dom.DocumentFragment;

/**
 * An endpoint known by its service and endpoint names.
 */
public class MockServiceEndpoint implements ServiceEndpoint {

    private final QName serviceName;
    private final String endpointName;

    public MockServiceEndpoint(final QName serviceName, final String endpointName) {
        this.serviceName = serviceName;
        this.endpointName = endpointName;
    }

    @Override
    public QName getServiceName() {
        return this.serviceName;
    }

    @Override
    public String getEndpointName() {
        return this.endpointName;
    }

    @Override
    public QName[] getInterfaces() {
        // An empty array rather than null, so callers can iterate it safely.
        return new QName[0];
    }

    @Override
    public DocumentFragment getAsReference(final QName operationName) {
        return null;
    }
}
