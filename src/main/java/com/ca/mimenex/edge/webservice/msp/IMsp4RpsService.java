package com.ca.mimenex.edge.webservice.msp;

/**
 * The console's service for recovery point servers of managed service providers; named only in
 * the serializable check.
 */
public interface IMsp4RpsService {
}
