// Stand-in for the easybpel model library, which no registry serves: a WSDL import of a BPEL
// process and the description read from it.
package com.sellefen.easybpel.model.bpel.api.wsdlImports;

import java.net.URI;

import org.petalslink.abslayer.service.api.Description;

public class Import {

    private final URI namespace;

    private final URI location;

    private final Description description;

    public Import(final URI namespace, final URI location, final Description description) {
        this.namespace = namespace;
        this.location = location;
        this.description = description;
    }

    public URI getNamespace() {
        return this.namespace;
    }

    public URI getLocation() {
        return this.location;
    }

    public Description getDescription() {
        return this.description;
    }
}
