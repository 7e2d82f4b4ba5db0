/*
 * Runs the wrapped EIP engine end to end from the command line. It builds the component over a
 * temporary folder, starts it, installs one provides service, pushes a request, prints the payload
 * of the first response, then stops.
 */
package com.sellefen.jbi.adaptor.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.ow2.petals.commons.log.FlowAttributes;
import org.ow2.petals.component.api.ComponentConfiguration;
import org.ow2.petals.component.api.ServiceConfiguration;
import org.ow2.petals.component.framework.api.Message.MEPConstants;

/**
 * Example: java WrappedComponentExample '<hello/>' sends the XML as an InOut request to a
 * provides service of a wrapped SE EIP and prints the answer's payload.
 */
public class WrappedComponentExample {

    public static void main(final String[] args) throws Exception {
        final WrappedComponent component = new WrappedComponent(ComponentType.SE_EIP,
                new ComponentConfiguration("example", Logger.getLogger("example")),
                Files.createTempDirectory("example").toFile());
        component.start();
        final QName service = new QName("http://sellefen.com/example", "echo");
        // Service and interface share one QName here.
        final ServiceConfiguration configuration = new ServiceConfiguration("echo", service, service, "echoEndpoint",
                ServiceConfiguration.ServiceType.PROVIDE);
        component.installService(configuration);
        // args[0] must be given, or this line throws ArrayIndexOutOfBoundsException. The text is
        // sent as UTF-8 bytes with an InOut pattern, so a response is expected.
        component.pushRequestToProvider(new WrappedRequestToProviderMessage(configuration,
                new QName(service.getNamespaceURI(), "echo"), MEPConstants.IN_OUT_PATTERN.value(),
                new ByteArrayInputStream(args[0].getBytes(StandardCharsets.UTF_8)), new FlowAttributes("example", "1")));
        // Blocks until the component answers.
        System.out.println(component.pollResponseFromProvider().getPayload());
        component.stop();
    }
}
