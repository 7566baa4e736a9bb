/*
 * Describes a target method by its declaring type, name and parameter types, all taken from a
 * reflected Method, in a form that can be serialized.
 */
package com.mimenex.framework.jms;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The method a request calls: its interface, name and parameter types.
 */
public class MethodInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Class<?> interfaceClass;
    private String name;
    private Class<?>[] parameterClasses;

    /**
     * Leaves every field null, and toString then prints MethodInfo{<NULL>.null}.
     */
    public MethodInfo() {
    }

    public MethodInfo(Method method) {
        this.interfaceClass = method.getDeclaringClass();
        this.name = method.getName();
        this.parameterClasses = method.getParameterTypes();
    }

    public Class<?> getInterfaceClass() {
        return interfaceClass;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParameterClasses() {
        return parameterClasses;
    }

    @Override
    public String toString() {
        String interfaceName = interfaceClass == null ? "<NULL>" : interfaceClass.getName();
        String parameters = parameterClasses == null ? "" : Arrays.toString(parameterClasses);
        return "MethodInfo{" + interfaceName + "." + name + parameters + "}";
    }
}
