/*
 * Narrows the step hooks to app-specific ones. Starting runs doAppSpecificInitialization and
 * stopping runs doAppSpecificUninitialization, with nothing added before or after.
 */
package com.ca.mimenex.edge.app.base.initialization.common;

/**
 * The step that registers the application's components.
 */
public abstract class BaseComponentsAssembler extends BaseAppInitializer {

    @Override
    protected void doInitialization() {
        doAppSpecificInitialization();
    }

    @Override
    protected void doUninitialization() {
        doAppSpecificUninitialization();
    }

    protected abstract void doAppSpecificInitialization();

    protected abstract void doAppSpecificUninitialization();
}
