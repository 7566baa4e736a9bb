/*
 * The second and final gateway step. It runs after the components step and stops before it, and
 * its work comes from the registered initializer.
 */
package com.ca.mimenex.edge.app.base.initialization.gateway;

import com.ca.mimenex.edge.app.base.initialization.common.BaseAppInitializer;
import com.ca.mimenex.edge.app.base.initialization.common.DelegatingAppInitializer;

public class GatewayMessageServiceInitializer extends DelegatingAppInitializer {

    /**
     * Shared by all instances of this class. Null leaves the step empty, and the value is read
     * again on every start and stop.
     */
    private static volatile BaseAppInitializer realInitializer;

    public static void setRealInitializer(BaseAppInitializer real) {
        realInitializer = real;
    }

    @Override
    protected BaseAppInitializer getRealInitializer() {
        return realInitializer;
    }
}
