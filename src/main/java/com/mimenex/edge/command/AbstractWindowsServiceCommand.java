/*
 * Base for commands that hold a target object, set by the one-argument constructor, for execute to
 * call.
 */
package com.mimenex.edge.command;

public abstract class AbstractWindowsServiceCommand<T> implements ICommand {

    protected T serviceBiz;

    public AbstractWindowsServiceCommand(T serviceBiz) {
        this.serviceBiz = serviceBiz;
    }

    public AbstractWindowsServiceCommand() {

    }
}
