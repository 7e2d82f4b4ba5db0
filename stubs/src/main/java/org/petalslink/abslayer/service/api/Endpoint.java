// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a WSDL 1.1 port, whose binding's type names its interface, and its SOAP address.
package org.petalslink.abslayer.service.api;

import javax.xml.namespace.QName;

public class Endpoint {

    private final String name;

    private final Service service;

    private final QName interfaceQName;

    private final String address;

    public Endpoint(final String name, final Service service, final QName interfaceQName, final String address) {
        this.name = name;
        this.service = service;
        this.interfaceQName = interfaceQName;
        this.address = address;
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

    /**
     * The location of the port's soap:address, or null when it has none.
     */
    public String getAddress() {
        return this.address;
    }
}
