/*
 * Start, stop and restart for one Windows service; the command classes forward to these.
 */
package com.mimenex.edge.command;

public interface IWindowsServiceBiz {

    public void start();

    public void stop();
    
    public void restart();
}
