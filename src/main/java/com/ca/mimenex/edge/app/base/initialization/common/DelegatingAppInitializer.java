/*
 * A step that forwards start and stop to the initializer returned by getRealInitializer.
 */
package com.ca.mimenex.edge.app.base.initialization.common;

/**
 * A step whose work is done by the initializer that the web application hands in.
 */
public abstract class DelegatingAppInitializer extends BaseAppInitializer {

    protected abstract BaseAppInitializer getRealInitializer();

    @Override
    protected void doInitialization() {
        // While no real initializer is set, the step does nothing, and the manager's loop moves on
        // to the next step.
        if (getRealInitializer() != null) {
            getRealInitializer().initialize();
        }
    }

    @Override
    protected void doUninitialization() {
        if (getRealInitializer() != null) {
            getRealInitializer().uninitialize();
        }
    }
}
