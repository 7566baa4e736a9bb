/*
 * Runs the gateway web application under an embedded Jetty server bound only to localhost. It
 * turns each line on standard input into a GatewayHostRegisteredEvent published with the web app
 * context as source. Reading input blocks the main thread, so the server keeps running until the
 * parent process closes the pipe, and then it is stopped.
 */
package com.mimenex.edge.msp.proxy;

import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A gateway web application (src/gateway/webapp) in its own JVM, served on localhost at the port
 * of the first argument; "registered UUID" on standard input publishes that the host was
 * registered again, the end of input stops it.
 */
public class GatewayHost {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new java.net.InetSocketAddress("localhost", Integer.parseInt(args[0])));
        WebAppContext webApp = new WebAppContext("src/gateway/webapp", "/");
        // Parent-first class loading makes the classes on the test class path, including the stubs
        // given by the launching test, win over any copies inside the web app.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // The UUID is the second space-separated word; for example "registered abc" publishes
            // abc.
            EdgeEventCenter.getInstance().publishEvent(new GatewayHostRegisteredEvent(line.split(" ")[1]), webApp);
        }
        server.stop();
    }
}
