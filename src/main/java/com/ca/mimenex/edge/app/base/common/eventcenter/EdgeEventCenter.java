/*
 * Process-wide publish and subscribe registry. Subscribers register for exact event classes, and
 * publishing calls the matching subscribers in order on the publisher's own thread. Copy-on-write
 * lists let a publish iterate while other threads register.
 */
package com.ca.mimenex.edge.app.base.common.eventcenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class EdgeEventCenter implements IEdgeEventCenter {

    private static Logger logger = Logger.getLogger(EdgeEventCenter.class);
    /**
     * Created eagerly when the class loads; getInstance never returns null.
     */
    private static EdgeEventCenter instance = new EdgeEventCenter();

    /**
     * Keyed by the event's exact runtime class.
     */
    private Map<Class<?>, List<IEdgeEventSubscriber>> subscribers = new ConcurrentHashMap<Class<?>, List<IEdgeEventSubscriber>>();

    public static EdgeEventCenter getInstance() {
        return instance;
    }

    @Override
    public void registerSubscriber(IEdgeEventSubscriber subscriber, Class<?>[] eventTypes) {
        for (Class<?> eventType : eventTypes) {
            // computeIfAbsent creates each type's list atomically.
            List<IEdgeEventSubscriber> list = subscribers.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<IEdgeEventSubscriber>());
            // Registering the same subscriber again for a type is skipped, so it is called once
            // per event.
            if (!list.contains(subscriber)) {
                list.add(subscriber);
            }
        }
    }

    /**
     * Calls the subscribers of the event's type; a failing subscriber does not stop the others.
     */
    @Override
    public void publishEvent(IEdgeEvent event, Object publisher) {
        // Exact-class lookup: a subscriber registered for IEdgeEvent is not called when a
        // GatewayHostRegisteredEvent is published.
        List<IEdgeEventSubscriber> list = subscribers.get(event.getClass());
        if (list == null) {
            return;
        }
        for (IEdgeEventSubscriber subscriber : list) {
            try {
                subscriber.onEdgeEvent(event, publisher);
            } catch (RuntimeException e) {
                logger.error("Subscriber failed on event " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
