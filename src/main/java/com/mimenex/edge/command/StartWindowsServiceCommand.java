/*
 * Command whose execute calls start on the held object; with the no-argument constructor that
 * object stays null, so execute throws NullPointerException.
 */
package com.mimenex.edge.command;

public class StartWindowsServiceCommand extends AbstractWindowsServiceCommand<IWindowsServiceBiz> {

    public StartWindowsServiceCommand(){
        
    }
    public StartWindowsServiceCommand(IWindowsServiceBiz serviceBiz) {
        super(serviceBiz);
    }

    @Override
    public void execute() {
        serviceBiz.start();
    }
}
