/*
 * Base of the console and gateway applications, and the holder of this JVM's single current
 * instance. create chooses the subclass and replaces that instance; the message service stored
 * here is kept as a plain Object.
 */
package com.ca.mimenex.edge.app.base.common.udpapplication;

/**
 * The application that runs in this JVM: the console or a gateway.
 */
public abstract class UDPApplication {

    /**
     * Volatile, so an instance set by create is visible to other threads' getInstance.
     */
    private static volatile UDPApplication instance;

    private volatile Object messageService;

    public static UDPApplication getInstance() {
        return instance;
    }

    /**
     * Package-private, so only code in this package can replace the instance.
     */
    static void setInstance(UDPApplication application) {
        instance = application;
    }

    public Object getMessageService() {
        return messageService;
    }

    public void setMessageService(Object messageService) {
        this.messageService = messageService;
    }

    public static enum UDPApplicationType {
        Console, Gateway
    }

    /**
     * Creates the application of the type and makes it the instance of this JVM.
     */
    public static UDPApplication create(UDPApplicationType type) {
        // Any type other than Console, including null, yields a GatewayApplication, and each call
        // replaces the previous instance.
        setInstance(type == UDPApplicationType.Console ? new ConsoleApplication() : new GatewayApplication());
        return instance;
    }
}
