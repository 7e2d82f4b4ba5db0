// Stand-in for the easybpel model library, which no registry serves: a BPEL 2.0 process.
package com.sellefen.easybpel.model.bpel.api;

import com.sellefen.easybpel.model.bpel.api.partnerLink.PartnerLink;
import com.sellefen.easybpel.model.bpel.api.wsdlImports.Imports;

import java.util.ArrayList;
import java.util.List;

public class BPELProcess {

    private final List<PartnerLink> partnerLinks = new ArrayList<PartnerLink>();

    private final Imports imports = new Imports();

    public List<PartnerLink> getPartnerLinks() {
        return this.partnerLinks;
    }

    public Imports getImports() {
        return this.imports;
    }
}
