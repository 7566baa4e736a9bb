/*
 * Local handler for IGatewayHostService: the inherited invoke looks up the bean registered under
 * that interface and calls it directly, with no parameter replacements.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.framework.jms.IRequestReplacement;
import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;

import java.util.List;

public class GatewayHostServiceHandler extends GatewayLocalMethodRequestHandler
{

    @Override
    public Class<?> getMethodInterfaceClass()
    {
        return IGatewayHostService.class;
    }

    @Override
    protected List<IRequestReplacement> getRequestReplacements()
    {
        // Null tells the base invoke to skip the replacement step.
        return null;
    }
}
