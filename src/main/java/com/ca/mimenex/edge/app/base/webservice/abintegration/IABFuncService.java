package com.ca.mimenex.edge.app.base.webservice.abintegration;

/**
 * The old tape backup server's function service.
 */
public interface IABFuncService {
}
