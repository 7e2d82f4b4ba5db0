// Stand-in for the easybpel model library, which no registry serves: the WSDL imports of a BPEL
// process.
package com.sellefen.easybpel.model.bpel.api.wsdlImports;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.petalslink.abslayer.service.api.PartnerLinkType;

public class Imports {

    private final List<Import> imports = new ArrayList<Import>();

    public List<Import> getBPELImports() {
        return this.imports;
    }

    /**
     * Searches the imported descriptions; null when none defines this partner link type.
     */
    public PartnerLinkType getPartnerLinkType(final QName qname) {
        for (final Import imp : this.imports) {
            final PartnerLinkType plt = imp.getDescription().findPartnerLinkType(qname);
            if (plt != null) {
                return plt;
            }
        }
        return null;
    }
}
