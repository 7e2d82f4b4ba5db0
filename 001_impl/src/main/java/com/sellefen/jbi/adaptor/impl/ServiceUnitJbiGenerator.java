/*
 * Writes one service unit descriptor for a service configuration into suDir/META-INF/jbi.xml,
 * reusing the header, parameter and write helpers of ComponentJbiGenerator. The configuration
 * itself becomes a provides or consumes element according to its service type. In multiservice
 * mode its dependencies follow as consumes elements. A provides that has a service description
 * also copies that description file into suDir, next to the descriptor.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.ow2.petals.component.api.ServiceConfiguration;

/**
 * Writes the service unit descriptor, suDir/META-INF/jbi.xml.
 */
public class ServiceUnitJbiGenerator {

    private final ServiceConfiguration serviceConfiguration;
    private final File suDir;

    public ServiceUnitJbiGenerator(final ServiceConfiguration serviceConfiguration, final File suDir) {
        this.serviceConfiguration = serviceConfiguration;
        this.suDir = suDir;
    }

    /**
     * With multiservice, the configuration's service dependencies go into the same unit, as
     * consumes.
     */
    public void generate(final boolean multiservice) {
        // The configuration's own element comes first. Each dependency is written as consumes
        // whatever its own service type, and dependencies are left out altogether when
        // multiservice is false.
        final StringBuilder services = new StringBuilder(serviceElement(this.serviceConfiguration));
        if (multiservice) {
            for (final ServiceConfiguration dependency : this.serviceConfiguration
                    .getServiceConfigurationDependencies()) {
                services.append(serviceElement(dependency, "consumes"));
            }
        }
        ComponentJbiGenerator.writeJbiXml(this.suDir, ComponentJbiGenerator.JBI_HEADER
                + "  <jbi:services binding-component=\"false\">\n" + services + "  </jbi:services>\n</jbi:jbi>\n");
    }

    private String serviceElement(final ServiceConfiguration configuration) {
        // Only PROVIDE maps to provides; any other service type is written as consumes.
        return serviceElement(configuration,
                configuration.getServiceType() == ServiceConfiguration.ServiceType.PROVIDE ? "provides" : "consumes");
    }

    /**
     * A provides names its service description, copied into the unit, or none; a consumes names
     * no MEP.
     */
    private String serviceElement(final ServiceConfiguration configuration, final String kind) {
        String extensions = "<petalsCDK:mep xsi:nil=\"true\"/>";
        if ("provides".equals(kind)) {
            String wsdlName = "";
            final URL description = configuration.getServiceDescription();
            if (description != null) {
                // The copy is named after the last segment of the URL path: a description at
                // .../wsdl/echo.wsdl is copied to suDir/echo.wsdl and named echo.wsdl in the
                // element. Two descriptions with the same file name overwrite each other.
                wsdlName = new File(description.getPath()).getName();
                try {
                    FileUtils.copyURLToFile(description, new File(this.suDir, wsdlName));
                } catch (final IOException e) {
                    throw new UncheckedException("Impossible to copy the service description " + description, e);
                }
            }
            extensions = "<petalsCDK:wsdl>" + wsdlName + "</petalsCDK:wsdl>";
        }
        // The itf and srv prefixes are declared on the element itself, from the interface and
        // service namespaces, and then used in interface-name and service-name.
        return "  <jbi:" + kind + " xmlns:itf=\"" + configuration.getInterfaceQName().getNamespaceURI()
                + "\" xmlns:srv=\"" + configuration.getServiceQName().getNamespaceURI() + "\" interface-name=\"itf:"
                + configuration.getInterfaceQName().getLocalPart() + "\" service-name=\"srv:"
                + configuration.getServiceQName().getLocalPart() + "\" endpoint-name=\""
                + configuration.getEndpointName() + "\">\n    " + extensions + "\n"
                + ComponentJbiGenerator.parameterElements(configuration) + "  </jbi:" + kind + ">\n";
    }
}
