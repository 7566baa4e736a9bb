/*
 * Command whose execute calls restart on the held object; with the no-argument constructor that
 * object stays null, so execute throws NullPointerException.
 */
package com.mimenex.edge.command;

public class RestartWindowsServiceCommand extends AbstractWindowsServiceCommand<IWindowsServiceBiz> {

    public RestartWindowsServiceCommand(){
        
    }
    public RestartWindowsServiceCommand(IWindowsServiceBiz serviceBiz) {
        super(serviceBiz);
    }

    @Override
    public void execute() {
        serviceBiz.restart();
    }
}
