/*
 * The console side of the per-JVM application. It holds the console's lifecycle state and its
 * message-service settings in volatile fields, so a value written on one thread is visible on the
 * others.
 */
package com.ca.mimenex.edge.app.base.common.udpapplication;

import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;

import org.apache.log4j.Logger;

public class ConsoleApplication extends UDPApplication {

    private static Logger logger = Logger.getLogger(ConsoleApplication.class);

    /**
     * Null until the first setConsoleAppState.
     */
    private volatile ConsoleAppState consoleAppState;
    private volatile ConsoleMessageServiceSettings messageServiceSettings;

    public ConsoleAppState getConsoleAppState() {
        return consoleAppState;
    }

    public void setConsoleAppState(ConsoleAppState consoleAppState) {
        // Each transition is logged before the field changes.
        logger.info("Console state: " + consoleAppState);
        this.consoleAppState = consoleAppState;
    }

    public ConsoleMessageServiceSettings getMessageServiceSettings() {
        return messageServiceSettings;
    }

    public void setMessageServiceSettings(ConsoleMessageServiceSettings messageServiceSettings) {
        this.messageServiceSettings = messageServiceSettings;
    }

    /**
     * Starting, Initializing, Ready, InitializationFailed and Stopping.
     */
    public static enum ConsoleAppState {
        Starting, Initializing, Ready, InitializationFailed, Stopping
    }
}
