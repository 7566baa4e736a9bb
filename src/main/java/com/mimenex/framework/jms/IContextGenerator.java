/*
 * Supplies a fresh serializable context object for each outgoing method request.
 */
package com.mimenex.framework.jms;

import java.io.Serializable;

public interface IContextGenerator {

    Serializable createContext();
}
