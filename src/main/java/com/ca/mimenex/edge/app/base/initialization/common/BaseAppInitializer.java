/*
 * A template for one start/stop step: the public initialize and uninitialize calls forward to the
 * abstract hooks that each subclass implements.
 */
package com.ca.mimenex.edge.app.base.initialization.common;

/**
 * One step of starting and stopping the application.
 */
public abstract class BaseAppInitializer {

    public void initialize() {
        doInitialization();
    }

    public void uninitialize() {
        doUninitialization();
    }

    protected abstract void doInitialization();

    protected abstract void doUninitialization();
}
