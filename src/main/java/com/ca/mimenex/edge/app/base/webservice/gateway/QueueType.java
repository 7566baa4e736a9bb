/*
 * Names two directions of calls, each with its request queue and its response queue.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

/**
 * The four queues between the console and a gateway.
 */
public enum QueueType {
    InvocFromConsoleReq, InvocFromConsoleResp, InvocToConsoleReq, InvocToConsoleResp
}
