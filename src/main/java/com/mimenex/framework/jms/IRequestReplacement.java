/*
 * Callback that receives a method request to alter it in place.
 */
package com.mimenex.framework.jms;

public interface IRequestReplacement {

    void replace(MethodRequest request);
}
