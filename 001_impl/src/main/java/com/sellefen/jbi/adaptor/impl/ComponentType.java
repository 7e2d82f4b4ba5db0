/*
 * Lists the components that can be wrapped. Each carries the four strings ComponentJbiGenerator
 * writes into the component descriptor: the JBI type, the component class, the bootstrap class and
 * the JBI listener class. There is one constant, the EIP service engine.
 */
package com.sellefen.jbi.adaptor.impl;

/**
 * The components that can be wrapped, with what their descriptor names.
 */
public enum ComponentType {

    /**
     * Its bootstrap is the framework's default bootstrap, not a class of the engine itself.
     */
    SE_EIP("service-engine", "org.ow2.petals.se.eip.EIPComponent",
            "org.ow2.petals.component.framework.DefaultBootstrap", "org.ow2.petals.se.eip.EIPJBIListener");

    private final String jbiType;
    private final String className;
    private final String bootstrapClassName;
    private final String jbiListenerClassName;

    private ComponentType(final String jbiType, final String className, final String bootstrapClassName,
            final String jbiListenerClassName) {
        this.jbiType = jbiType;
        this.className = className;
        this.bootstrapClassName = bootstrapClassName;
        this.jbiListenerClassName = jbiListenerClassName;
    }

    /**
     * The JBI component type: service-engine or binding-component.
     */
    public String getJbiType() {
        return this.jbiType;
    }

    public String getClassName() {
        return this.className;
    }

    public String getBootstrapClassName() {
        return this.bootstrapClassName;
    }

    public String getJbiListenerClassName() {
        return this.jbiListenerClassName;
    }
}
