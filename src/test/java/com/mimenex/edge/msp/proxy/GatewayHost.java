package com.mimenex.edge.msp.proxy;

import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * A gateway web application in its own JVM, as its container starts it; "registered UUID" on
 * standard input publishes that the host was registered again, the end of input stops it.
 */
public class GatewayHost {

    public static void main(String[] args) throws Exception {
        ServletContext context = (ServletContext) Proxy.newProxyInstance(GatewayHost.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, arguments) -> "");
        ServletContextEvent event = new ServletContextEvent(context);
        MessageServiceProxyContextListener listener = new MessageServiceProxyContextListener();
        listener.contextInitialized(event);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            EdgeEventCenter.getInstance().publishEvent(new GatewayHostRegisteredEvent(line.split(" ")[1]), listener);
        }
        listener.contextDestroyed(event);
    }
}
