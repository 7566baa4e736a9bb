package com.mimenex.edge.rbac.model;

import com.google.gwt.core.client.EntryPoint;

/**
 * GWT module entry point; loading the module does no work.
 */
public class RBACModel implements EntryPoint{

    /**
     * This is the entry point method.
     */
    public void onModuleLoad() {
        
    }
}
