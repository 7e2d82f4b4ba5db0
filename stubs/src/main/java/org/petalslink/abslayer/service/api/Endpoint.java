// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a WSDL 1.1 port, whose binding's type names its interface.
package org.petalslink.abslayer.service.api;

import javax.xml.namespace.QName;

public class Endpoint {

    private final String name;

    private final Service service;

    private final QName interfaceQName;

    public Endpoint(final String name, final Service service, final QName interfaceQName) {
        this.name = name;
        this.service = service;
        this.interfaceQName = interfaceQName;
    }

    public String getName() {
        return this.name;
    }

    public Service getService() {
        return this.service;
    }

    public QName getInterfaceQName() {
        return this.interfaceQName;
    }
}
