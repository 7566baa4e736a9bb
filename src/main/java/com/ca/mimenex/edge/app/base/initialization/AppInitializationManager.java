/*
 * A singleton that picks the ordered startup steps for a console or a gateway and runs each step's
 * initialize in list order. On shutdown it runs each step's uninitialize in the opposite order.
 * The list is kept between the two calls, so stopping undoes exactly the steps chosen at start.
 * Both methods are synchronized on the one instance, so a start and a stop cannot interleave.
 */
package com.ca.mimenex.edge.app.base.initialization;

import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.common.BaseAppInitializer;
import com.ca.mimenex.edge.app.base.initialization.console.ConsoleComponentsAssembler;
import com.ca.mimenex.edge.app.base.initialization.console.ConsoleMessageServiceInitializer;
import com.ca.mimenex.edge.app.base.initialization.console.MessageServiceBrokerInitializer;
import com.ca.mimenex.edge.app.base.initialization.gateway.GatewayComponentsAssembler;
import com.ca.mimenex.edge.app.base.initialization.gateway.GatewayMessageServiceInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Starts the application of this JVM by running its steps in order, and stops it in reverse.
 */
public class AppInitializationManager {

    private static Logger logger = Logger.getLogger(AppInitializationManager.class);
    private static AppInitializationManager instance = new AppInitializationManager();

    private List<BaseAppInitializer> initializers = new ArrayList<BaseAppInitializer>();

    public static AppInitializationManager getInstance() {
        return instance;
    }

    /**
     * UDPApplication.create runs before any step. If a step throws, the loop stops and later steps
     * never start, but the list still holds all of them, so a later stop also calls uninitialize
     * on those.
     */
    public synchronized void initializeApplication(UDPApplication.UDPApplicationType type) {
        logger.info("Initialize application " + type);
        UDPApplication.create(type);
        if (type == UDPApplication.UDPApplicationType.Console) {
            // Console order: components, then the message broker, then the console message
            // service. Shutdown therefore stops the message service first and the components last.
            initializers = Arrays.asList(new ConsoleComponentsAssembler(), new MessageServiceBrokerInitializer(),
                    new ConsoleMessageServiceInitializer());
        } else {
            initializers = Arrays.asList(new GatewayComponentsAssembler(), new GatewayMessageServiceInitializer());
        }
        for (BaseAppInitializer initializer : initializers) {
            initializer.initialize();
        }
    }

    public synchronized void uninitializeApplication() {
        // Reversing a copy leaves the stored list in start order. Before any start the list is
        // empty, so nothing runs.
        List<BaseAppInitializer> reversed = new ArrayList<BaseAppInitializer>(initializers);
        Collections.reverse(reversed);
        for (BaseAppInitializer initializer : reversed) {
            // A failing step is logged and the loop goes on, so one failure does not keep the
            // remaining steps from stopping.
            try {
                initializer.uninitialize();
            } catch (RuntimeException e) {
                logger.error("Failed to uninitialize " + initializer.getClass().getSimpleName(), e);
            }
        }
        // Emptying the list makes a second stop do nothing until the next start.
        initializers = new ArrayList<BaseAppInitializer>();
    }
}
