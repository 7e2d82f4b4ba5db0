/*
 * Gives the component bootstrap what it reads during install or uninstall: names taken from the
 * parsed component descriptor, the install root as an absolute path, the component context, and
 * whether this is an install. Class path elements start as an empty list and are replaced as a
 * whole by whatever list the bootstrap sets.
 */
package com.sellefen.jbi.adaptor.impl.mock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.jbi.component.ComponentContext;
import javax.jbi.component.InstallationContext;

import org.ow2.petals.component.framework.jbidescriptor.generated.Jbi;
import org.w3c.dom.DocumentFragment;

/**
 * The installation context that the component's bootstrap receives.
 */
public class MockInstallationContext implements InstallationContext {

    private final File installRoot;
    private final Jbi jbi;
    private final ComponentContext context;
    private final boolean isInstall;
    private List<?> classPathElements = new ArrayList<Object>();

    public MockInstallationContext(final File installRoot, final Jbi jbi, final ComponentContext context,
            final boolean isInstall) {
        this.installRoot = installRoot;
        this.jbi = jbi;
        this.context = context;
        this.isInstall = isInstall;
    }

    @Override
    public String getComponentClassName() {
        // Both names are read from the descriptor. It must have a component element with a class
        // name and an identification, or these calls fail with a NullPointerException.
        return this.jbi.getComponent().getComponentClassName().getContent();
    }

    @Override
    public String getComponentName() {
        return this.jbi.getComponent().getIdentification().getName();
    }

    @Override
    public ComponentContext getContext() {
        return this.context;
    }

    @Override
    public String getInstallRoot() {
        return this.installRoot.getAbsolutePath();
    }

    @Override
    public boolean isInstall() {
        return this.isInstall;
    }

    @Override
    public List<?> getClassPathElements() {
        return this.classPathElements;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void setClassPathElements(final List classPathElements) {
        this.classPathElements = classPathElements;
    }

    @Override
    public DocumentFragment getInstallationDescriptorExtension() {
        // The installation descriptor extension is not passed on.
        return null;
    }
}
