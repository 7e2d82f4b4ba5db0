// Stand-in for the easybpel model library, which no registry serves: reads a BPEL 2.0 process
// and its WSDL imports with the JDK's DOM parser.
package com.sellefen.easybpel.model.bpel.impl;

import com.sellefen.easybpel.model.bpel.api.BPELProcess;
import com.sellefen.easybpel.model.bpel.api.partnerLink.PartnerLink;
import com.sellefen.easybpel.model.bpel.api.wsdlImports.Import;

import java.net.URI;

import org.petalslink.abslayer.service.api.Description;
import org.w3c.dom.Element;

public class BPELFactoryImpl {

    private static final String BPEL_NS = "http://docs.oasis-open.org/wsbpel/2.0/process/executable";

    private static final String WSDL_IMPORT_TYPE = "http://schemas.xmlsoap.org/wsdl/";

    private static final BPELFactoryImpl INSTANCE = new BPELFactoryImpl();

    public static BPELFactoryImpl getInstance() {
        return INSTANCE;
    }

    public BPELReader newBPELReader() {
        return new BPELReader();
    }

    public static class BPELReader {

        /**
         * Each WSDL import's location is taken relative to the process file.
         */
        public BPELProcess readBPEL(final URI bpelUri) throws Exception {
            final Element root = Description.parse(bpelUri);
            final BPELProcess process = new BPELProcess();
            for (final Element imp : Description.children(root, BPEL_NS, "import")) {
                if (WSDL_IMPORT_TYPE.equals(imp.getAttribute("importType"))) {
                    final URI location = URI.create(imp.getAttribute("location"));
                    process.getImports().getBPELImports().add(new Import(URI.create(imp.getAttribute("namespace")),
                            location, new Description(bpelUri.resolve(location))));
                }
            }
            for (final Element partnerLinks : Description.children(root, BPEL_NS, "partnerLinks")) {
                for (final Element partnerLink : Description.children(partnerLinks, BPEL_NS, "partnerLink")) {
                    final String myRole = partnerLink.getAttribute("myRole");
                    final String partnerRole = partnerLink.getAttribute("partnerRole");
                    process.getPartnerLinks().add(new PartnerLink(Description.qname(partnerLink, "partnerLinkType"),
                            myRole.isEmpty() ? null : myRole, partnerRole.isEmpty() ? null : partnerRole));
                }
            }
            return process;
        }
    }
}
