/*
 * Base for objects that control one Windows service: it holds the target service and the status
 * codes subclasses compare against, and builds restart from the subclass's stop and start.
 */
package com.mimenex.edge.command;

public abstract class AbstractWindowsServiceBiz<T extends IWindowsService> implements IWindowsServiceBiz {

    int QUERY_SERVICE_FAILED        = -1;
    int ERROR_SERVICE_DOES_NOT_EXIST = 1060;
    int ERROR_SERVICE_MARKED_FOR_DELETE = 1072;
    
    /**
     * Values 1 through 7 follow the Windows service current-state codes; QUERY_SERVICE_FAILED (-1)
     * lies outside that range.
     */
    int SERVICE_CONTINUE_PENDING = 0x00000005;
    int SERVICE_PAUSE_PENDING    = 0x00000006;
    int SERVICE_PAUSED           = 0x00000007;
    int SERVICE_RUNNING          = 0x00000004;
    int SERVICE_START_PENDING    = 0x00000002;
    int SERVICE_STOP_PENDING     = 0x00000003;
    int SERVICE_STOPPED          = 0x00000001;

    protected T service;
    
    public AbstractWindowsServiceBiz() {

    }

    public AbstractWindowsServiceBiz(T service) {
        this.service = service;
    }
    
    /**
     * Stop runs to the end before start begins, so the service is brought down before it is
     * brought back up.
     */
    @Override
    public void restart(){
        this.stop();
        
        this.start();
    }
}
