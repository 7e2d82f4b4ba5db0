/*
 * Builds the component descriptor as one string and writes it under the install root as
 * META-INF/jbi.xml. The header constant and the two static helpers are shared with
 * ServiceUnitJbiGenerator. The header opens the root element, which each caller must close;
 * parameterElements turns a configuration's parameters into extension elements; writeJbiXml does
 * the file write. Values from the component type and the configuration are spliced into the text
 * as they are, with no XML escaping.
 */
package com.sellefen.jbi.adaptor.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.ow2.petals.component.api.ComponentConfiguration;
import org.ow2.petals.component.api.Configuration;

/**
 * Writes the CDK component descriptor, installRoot/META-INF/jbi.xml.
 */
public class ComponentJbiGenerator {

    /**
     * Opens the root jbi:jbi element and declares the jbi, petalsCDK and xsi prefixes used by both
     * descriptors. Every user must append the closing tag itself.
     */
    static final String JBI_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jbi:jbi version=\"1.0\" xmlns:jbi=\"http://java.sun.com/xml/ns/jbi\""
            + " xmlns:petalsCDK=\"http://petals.ow2.org/components/extensions/version-5\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n";

    private final ComponentType componentType;
    private final ComponentConfiguration componentConfiguration;
    private final File installRoot;

    public ComponentJbiGenerator(final ComponentType componentType,
            final ComponentConfiguration componentConfiguration, final File installRoot) {
        this.componentType = componentType;
        this.componentConfiguration = componentConfiguration;
        this.installRoot = installRoot;
    }

    public void generate() {
        // Every CDK element is written empty, and both class paths hold one empty path element.
        // Only the names, the listener class and the parameters carry values.
        writeJbiXml(this.installRoot, JBI_HEADER
                + "  <jbi:component type=\"" + this.componentType.getJbiType() + "\">\n"
                + "    <jbi:identification><jbi:name>" + this.componentConfiguration.getConfigurationName()
                + "</jbi:name><jbi:description/></jbi:identification>\n"
                + "    <jbi:component-class-name>" + this.componentType.getClassName() + "</jbi:component-class-name>\n"
                + "    <jbi:component-class-path><jbi:path-element/></jbi:component-class-path>\n"
                + "    <jbi:bootstrap-class-name>" + this.componentType.getBootstrapClassName()
                + "</jbi:bootstrap-class-name>\n"
                + "    <jbi:bootstrap-class-path><jbi:path-element/></jbi:bootstrap-class-path>\n"
                + "    <petalsCDK:acceptor-pool-size/><petalsCDK:acceptor-retry-number/><petalsCDK:acceptor-retry-wait/>"
                + "<petalsCDK:acceptor-stop-max-wait/><petalsCDK:processor-pool-size/><petalsCDK:processor-max-pool-size/>"
                + "<petalsCDK:processor-keep-alive-time/><petalsCDK:processor-stop-max-wait/>"
                + "<petalsCDK:time-beetween-async-cleaner-runs/><petalsCDK:properties-file/>"
                + "<petalsCDK:monitoring-sampling-period/><petalsCDK:activate-flow-tracing/>"
                + "<petalsCDK:propagate-flow-tracing-activation/>\n"
                + "    <petalsCDK:jbi-listener-class-name>" + this.componentType.getJbiListenerClassName()
                + "</petalsCDK:jbi-listener-class-name>\n"
                + parameterElements(this.componentConfiguration)
                + "  </jbi:component>\n</jbi:jbi>\n");
    }

    /**
     * One element per parameter, its name read as {namespace}local.
     */
    static String parameterElements(final Configuration configuration) {
        // Worked example: a parameter named {urn:demo}timeout with value 30 gives <p:timeout
        // xmlns:p="urn:demo">30</p:timeout>. A name without braces gets an empty namespace,
        // xmlns:p="". Each element declares its own p prefix, so parameters from different
        // namespaces can sit side by side. A configuration with no parameters gives the empty
        // string.
        final StringBuilder elements = new StringBuilder();
        for (final String name : configuration.getParameterNames()) {
            final QName qname = QName.valueOf(name);
            elements.append("    <p:").append(qname.getLocalPart()).append(" xmlns:p=\"")
                    .append(qname.getNamespaceURI()).append("\">").append(configuration.getParameter(name))
                    .append("</p:").append(qname.getLocalPart()).append(">\n");
        }
        return elements.toString();
    }

    static void writeJbiXml(final File root, final String jbiXml) {
        try {
            // The path is relative to root, so META-INF is resolved under it. Commons IO creates
            // missing parent folders and overwrites an existing file. An IOException is rethrown
            // unchecked, naming the root.
            FileUtils.writeStringToFile(new File(root, "META-INF/jbi.xml"), jbiXml, StandardCharsets.UTF_8);
        } catch (final IOException e) {
            throw new UncheckedException("Impossible to write the JBI descriptor in " + root, e);
        }
    }
}
