/*
 * Command whose execute calls stop on the held object; with the no-argument constructor that
 * object stays null, so execute throws NullPointerException.
 */
package com.mimenex.edge.command;

public class StopWindowsServiceCommand extends AbstractWindowsServiceCommand<IWindowsServiceBiz> {

    public StopWindowsServiceCommand(){
        
    }
    
    public StopWindowsServiceCommand(IWindowsServiceBiz serviceBiz) {
        super(serviceBiz);
    }

    @Override
    public void execute() {
        serviceBiz.stop();
    }
}
