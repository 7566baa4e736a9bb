/*
 * Contract for the event registry, with marker and callback interfaces.
 */
package com.ca.mimenex.edge.app.base.common.eventcenter;

/**
 * Events published inside the application and their subscribers.
 */
public interface IEdgeEventCenter {

    void registerSubscriber(IEdgeEventSubscriber subscriber, Class<?>[] eventTypes);

    void publishEvent(IEdgeEvent event, Object publisher);

    public static interface IEdgeEvent {
    }

    public static interface IEdgeEventSubscriber {
        /**
         * Receives the published event together with the object that published it.
         */
        void onEdgeEvent(IEdgeEvent event, Object publisher);
    }
}
