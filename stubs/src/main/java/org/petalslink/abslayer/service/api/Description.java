// Stand-in for the abslayer service API (WSDL abstraction layer), which no registry serves:
// a WSDL 1.1 description read with the JDK's DOM parser.
package org.petalslink.abslayer.service.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Description {

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

    private static final String PLNK_NS = "http://docs.oasis-open.org/wsbpel/2.0/plnktype";

    private final Map<QName, Interface> interfaces = new HashMap<QName, Interface>();

    private final List<Service> services = new ArrayList<Service>();

    private final Map<QName, PartnerLinkType> partnerLinkTypes = new HashMap<QName, PartnerLinkType>();

    public Description(final URI location) throws Exception {
        final Element root = parse(location);
        final String tns = root.getAttribute("targetNamespace");
        for (final Element portType : children(root, WSDL_NS, "portType")) {
            final QName qname = new QName(tns, portType.getAttribute("name"));
            this.interfaces.put(qname, new Interface(qname));
        }
        final Map<QName, QName> bindingTypes = new HashMap<QName, QName>();
        for (final Element binding : children(root, WSDL_NS, "binding")) {
            bindingTypes.put(new QName(tns, binding.getAttribute("name")), qname(binding, "type"));
        }
        for (final Element serviceElement : children(root, WSDL_NS, "service")) {
            final Service service = new Service(new QName(tns, serviceElement.getAttribute("name")));
            for (final Element port : children(serviceElement, WSDL_NS, "port")) {
                final List<Element> address = children(port, SOAP_NS, "address");
                service.getEndpoints().add(new Endpoint(port.getAttribute("name"), service,
                        bindingTypes.get(qname(port, "binding")),
                        address.isEmpty() ? null : address.get(0).getAttribute("location")));
            }
            this.services.add(service);
        }
        for (final Element pltElement : children(root, PLNK_NS, "partnerLinkType")) {
            final PartnerLinkType plt = new PartnerLinkType();
            for (final Element role : children(pltElement, PLNK_NS, "role")) {
                plt.addRole(role.getAttribute("name"), qname(role, "portType"));
            }
            this.partnerLinkTypes.put(new QName(tns, pltElement.getAttribute("name")), plt);
        }
    }

    public Interface findInterface(final QName qname) {
        return this.interfaces.get(qname);
    }

    public List<Service> getServices() {
        return this.services;
    }

    public PartnerLinkType findPartnerLinkType(final QName qname) {
        return this.partnerLinkTypes.get(qname);
    }

    /**
     * Parses the document at this location, namespace aware, and returns its root element.
     */
    public static Element parse(final URI location) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(location.toString()).getDocumentElement();
    }

    /**
     * The direct child elements of parent with this namespace and local name.
     */
    public static List<Element> children(final Element parent, final String namespace, final String localName) {
        final List<Element> result = new ArrayList<Element>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && namespace.equals(node.getNamespaceURI())
                    && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * Resolves the prefixed QName held by this attribute against the document's namespaces.
     */
    public static QName qname(final Element element, final String attribute) {
        final String value = element.getAttribute(attribute);
        final int colon = value.indexOf(':');
        final String prefix = colon < 0 ? null : value.substring(0, colon);
        return new QName(element.lookupNamespaceURI(prefix), value.substring(colon + 1));
    }
}
