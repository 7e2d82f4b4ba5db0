// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a WSDL 1.1 portType.
package org.petalslink.abslayer.service.api;

import javax.xml.namespace.QName;

public class Interface {

    private final QName qname;

    public Interface(final QName qname) {
        this.qname = qname;
    }

    public QName getQName() {
        return this.qname;
    }
}
