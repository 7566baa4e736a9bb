/*
 * Serializable description of one remote call: which method, its argument values and a
 * caller-supplied context. MessageServiceInvocationHandler fills it from a proxy call, and
 * MethodRequestHandler reads it back to find and run the method.
 */
package com.mimenex.framework.jms;

import java.io.Serializable;
import java.util.Arrays;

public class MethodRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private MethodInfo methodInfo;
    private Object[] parameters;
    private Serializable context;

    public MethodRequest() {
        // Starts with an empty MethodInfo and null parameters, for code that fills the fields
        // through setters.
        this(new MethodInfo(), null);
    }

    public MethodRequest(MethodInfo methodInfo, Object[] parameters) {
        this.methodInfo = methodInfo;
        this.parameters = parameters;
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public void setMethodInfo(MethodInfo methodInfo) {
        this.methodInfo = methodInfo;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

    public Serializable getContext() {
        return context;
    }

    public void setContext(Serializable context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Null parameters print as "<NULL>"; for the arguments "a" and 1 this part reads
        // Parameters[a, 1].
        String parametersString = parameters == null ? "<NULL>" : Arrays.asList(parameters).toString();
        return this.getClass().getSimpleName() + "{" +
                    methodInfo + ", " +
                    "Parameters" + parametersString +  ", " +
                    "Context=" + context +
                "}";
    }
}
