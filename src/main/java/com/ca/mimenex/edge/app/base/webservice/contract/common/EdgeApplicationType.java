/*
 * One application type, which EdgeBrokerKeyStoreUtils uses to pick the configuration folder of the
 * broker key store.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

/**
 * The applications of an installation.
 */
public enum EdgeApplicationType {
    CentralManagement
}
