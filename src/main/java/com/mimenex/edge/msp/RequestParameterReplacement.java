/*
 * Abstract base for request rewriters that pick out a request by method name. It checks that a
 * parameter index exists in both the actual and the declared parameter arrays and that the
 * declared class matches, and it builds a readable call string for debug logs.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodInfo;
import com.mimenex.framework.jms.MethodRequest;

import org.apache.log4j.Logger;

/**
 * This base class has method and parameter validation from MethodRequest + MethodInfo.
 * Parameters are checked against the declared parameter classes of the MethodInfo,
 * not against the classes of the actual parameter objects.
 */
public abstract class RequestParameterReplacement implements IRequestReplacement {
	protected String methodName;
	
	public RequestParameterReplacement(String methodName) {
		this.methodName = methodName;
	}
	
	protected boolean validateMethod(MethodInfo methodInfo) {
		// Exact, case-sensitive comparison with the name given to the constructor; overloads that
		// share a name all match.
		if (methodName.equals(methodInfo.getName()))
			return true;
		else
			return false;
	}
	
	/**
	 * Index 2 needs at least three actual parameters and three declared classes, or false is
	 * returned. The class test uses equals, so a subclass or implemented interface of the declared
	 * class does not match.
	 */
	protected boolean validateParameter(MethodRequest request, int parameterIndex, Class<?> parameterClass) {
		if ((request.getParameters().length < (parameterIndex+1)) ||
				(request.getMethodInfo().getParameterClasses().length < (parameterIndex+1)))
			return false;
		
		if (!(parameterClass.equals(request.getMethodInfo().getParameterClasses()[parameterIndex])))
			return false;
		
		return true;
	}
	
	private static Logger logger = Logger.getLogger(RequestParameterReplacement.class);
	
	/**
	 * Produces text such as "name(a,b,c)", where each parameter is appended through its string
	 * form and null shows as "null". Any exception while building the text is logged at debug
	 * level and gives an empty string.
	 */
	protected String createDebugLog(MethodRequest request) {
		try {
			StringBuilder debugLog = new StringBuilder(methodName);
			debugLog.append("(");
			Object[] paraMeters = request.getParameters();
			for (int i=0; i<paraMeters.length; i++) {
				debugLog.append(paraMeters[i]);
				if (i != paraMeters.length-1) {
					debugLog.append(",");
				}
			}
			debugLog.append(")");
			return debugLog.toString();
		}
		catch (Exception e) {
			logger.debug(this.getClass().getSimpleName() + ": createDebugLog() failed.", e);
			return "";
		}
	}
}
