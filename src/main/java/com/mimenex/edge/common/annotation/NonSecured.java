/*
 * Marker for methods, kept at run time so that reflection can find it; it has no elements.
 */
package com.mimenex.edge.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.METHOD)  
@Retention(value=RetentionPolicy.RUNTIME)  
public @interface NonSecured {

}
