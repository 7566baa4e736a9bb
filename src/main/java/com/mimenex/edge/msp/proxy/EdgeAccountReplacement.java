/*
 * Overwrites three String parameters of a matching method request with the user name, password and
 * domain of the account that the native facade returns, and logs the values before and after at
 * debug level. The request's parameter array is changed in place, so whichever handler invokes the
 * request afterwards sends the replaced values.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.msp.RequestParameterReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.ca.mimenex.edge.app.base.webservice.jni.NativeFacade;
import com.ca.mimenex.edge.app.base.webservice.jni.NativeFacadeImpl;
import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import org.apache.log4j.Logger;

public class EdgeAccountReplacement extends RequestParameterReplacement
{
    /**
     * Index into request.getParameters() that receives account.getUserName(); the constructor
     * stores it without range checks.
     */
    private int usernameIndex;
    
    private int passwordIndex;
    
    private int domainIndex;
    
    private static Logger logger = Logger.getLogger(EdgeAccountReplacement.class);
    
    private NativeFacade nativeFacade = new NativeFacadeImpl();
    
    public EdgeAccountReplacement(String methodName,  int usernameIndex, int passwordIndex, int domainIndex)
    {
       super(methodName);
       this.usernameIndex = usernameIndex;
       this.passwordIndex = passwordIndex;
       this.domainIndex = domainIndex;
    }
    
    @Override
    public void replace(MethodRequest request)
    {
    	// The request is left untouched unless the method matches and validateParameter accepts
    	// all three indexes as String slots.
    	if( !this.validateMethod(request.getMethodInfo())
    	      || !validateParameter(request, this.usernameIndex, String.class)
    	      || !validateParameter(request, this.passwordIndex, String.class)
    	      || !validateParameter(request, this.domainIndex, String.class))
        {
            return;
        }
    	
    	EdgeAccount account = nativeFacade.getEdgeAccount();
        // With no account available, the original credentials stay in the request.
        if(account == null)
        {
            return;
        }
        
        // The "before" text is built ahead of the writes below, so the log line shows both the old
        // and the new parameter values.
        StringBuilder debugLog = new StringBuilder(this.getClass().getSimpleName() + ": ");
        debugLog.append("Replace "); 
        debugLog.append(createDebugLog(request));
        
    	request.getParameters()[usernameIndex] = account.getUserName();
    	request.getParameters()[passwordIndex] = account.getPassword();    	
    	request.getParameters()[domainIndex] = account.getDomain();
              
    	debugLog.append(" with ");
        debugLog.append(createDebugLog(request));
    	logger.debug(debugLog.toString());
    	
    }
}
