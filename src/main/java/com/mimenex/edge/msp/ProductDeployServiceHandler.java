/*
 * Serves incoming method requests for IProductDeployService by calling the bean registered in
 * EdgeFactory through reflection with the request's parameters.
 */
package com.mimenex.edge.msp;

import com.mimenex.framework.jms.IRequestReplacement;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IProductDeployService;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public class ProductDeployServiceHandler  extends MethodRequestHandler{
	
	private static Logger logger = Logger.getLogger(ProductDeployServiceHandler.class);
	
	@Override
	public Class<?> getMethodInterfaceClass() {
		return IProductDeployService.class;
	}

	/**
	 * Returns null, after logging, when no bean is registered. Replacements run in list order and
	 * may change the request before its parameters are read. This class returns null from
	 * getRequestReplacements, so that loop is skipped.
	 */
	protected Object invoke(Method method, MethodRequest request) throws Throwable {
		
		Class<?> interfaceClass = getMethodInterfaceClass();
		Object object = EdgeFactory.getBean(interfaceClass);
		if (object == null) {
			logger.error(interfaceClass.getName() + " was not registered in EdgeFactory.");
			return null;
		}
		List<IRequestReplacement> reqReplacements = getRequestReplacements();
		if (reqReplacements != null)
			// Let each replacement adjust the request before it is dispatched.
			for (int i = 0; i < reqReplacements.size(); ++i) {
				IRequestReplacement replacement = reqReplacements.get(i);
				replacement.replace(request);
			}
		
		// By the reflection contract, an exception thrown by the bean arrives wrapped in
		// InvocationTargetException.
		return method.invoke(object, request.getParameters());
	}

	@Override
	protected List<IRequestReplacement> getRequestReplacements() {
		return null;
	}

}
