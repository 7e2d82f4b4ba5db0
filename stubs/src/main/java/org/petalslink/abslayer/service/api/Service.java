// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a WSDL 1.1 service and its ports.
package org.petalslink.abslayer.service.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Service {

    private final QName qname;

    private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

    public Service(final QName qname) {
        this.qname = qname;
    }

    public QName getQName() {
        return this.qname;
    }

    public List<Endpoint> getEndpoints() {
        return this.endpoints;
    }
}
