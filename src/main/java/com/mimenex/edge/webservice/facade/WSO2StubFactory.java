/*
 * Builds Axis2 client stubs for the WSO2 authentication and user administration services and
 * caches one of each per thread. Each getter checks its own ThreadLocal and creates the stub for
 * the given endpoint only on the first call in a thread. Later calls in that thread return the
 * cached stub and ignore the endpoint argument. A failed creation is logged and rethrown
 * unchecked.
 */
package com.mimenex.edge.webservice.facade;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;
import org.apache.log4j.Logger;
import org.wso2.carbon.authenticator.stub.AuthenticationAdminStub;
import org.wso2.carbon.user.mgt.stub.UserAdminStub;

public class WSO2StubFactory {
	private static final Logger logger = Logger.getLogger(WSO2StubFactory.class);
	/**
	 * Each thread keeps its own stub, so stubs are not shared between threads; the type is the
	 * base Stub, which is why the getters cast on return.
	 */
	private static ThreadLocal<Stub> authenticationAdminStubThreadLocal = new ThreadLocal<Stub>();
	private static ThreadLocal<Stub> userAdminStubThreadLocal = new ThreadLocal<Stub>();

	public static AuthenticationAdminStub getAuthenticationAdminStub(
			String endPoint) {
		if (logger.isDebugEnabled()) {
			logger.debug("EndPoint: " + endPoint);
		}
		Stub stub = authenticationAdminStubThreadLocal.get();
		// Only a thread's first call reaches construction; a different endPoint passed later in
		// the same thread has no effect.
		if (stub == null) {
			try {
				stub = new AuthenticationAdminStub(endPoint);
				authenticationAdminStubThreadLocal.set(stub);
			} catch (AxisFault e) {
				logger.error("create WSO2 stub error",e);
				// Callers get only a generic message; the AxisFault detail appears only in the
				// error log above.
				throw new RuntimeException("create WSO2 stub error");
			}
		}
		return (AuthenticationAdminStub) stub;
	}
	
	public static UserAdminStub getUserAdminStub(
			String endPoint) {
		if (logger.isDebugEnabled()) {
			logger.debug("EndPoint: " + endPoint);
		}
		Stub stub = userAdminStubThreadLocal.get();
		if (stub == null) {
			try {
				stub = new UserAdminStub(endPoint);
				userAdminStubThreadLocal.set(stub);
			} catch (AxisFault e) {
				logger.error("create WSO2 stub error",e);
				throw new RuntimeException("create WSO2 stub error");
			}
		}
		return (UserAdminStub) stub;
	}
}
