// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a BPEL plnk:partnerLinkType, whose roles name their portType.
package org.petalslink.abslayer.service.api;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class PartnerLinkType {

    private final Map<String, Role> roles = new HashMap<String, Role>();

    public Role getRole(final String name) {
        return this.roles.get(name);
    }

    void addRole(final String name, final QName interfaceQName) {
        this.roles.put(name, new Role(interfaceQName));
    }

    public static class Role {

        private final QName interfaceQName;

        Role(final QName interfaceQName) {
            this.interfaceQName = interfaceQName;
        }

        public QName getInterfaceQName() {
            return this.interfaceQName;
        }
    }
}
