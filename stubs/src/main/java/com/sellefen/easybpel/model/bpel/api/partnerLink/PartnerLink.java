// Stand-in for the easybpel model library, which no registry serves: a BPEL partner link.
package com.sellefen.easybpel.model.bpel.api.partnerLink;

import javax.xml.namespace.QName;

public class PartnerLink {

    private final QName partnerLinkType;

    private final String myRole;

    private final String partnerRole;

    public PartnerLink(final QName partnerLinkType, final String myRole, final String partnerRole) {
        this.partnerLinkType = partnerLinkType;
        this.myRole = myRole;
        this.partnerRole = partnerRole;
    }

    public QName getPartnerLinkType() {
        return this.partnerLinkType;
    }

    /**
     * The myRole attribute, or null when the partner link has none.
     */
    public String getMyRole() {
        return this.myRole;
    }

    /**
     * The partnerRole attribute, or null when the partner link has none.
     */
    public String getPartnerRole() {
        return this.partnerRole;
    }
}
