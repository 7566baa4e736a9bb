/*
 * The code and message of a fault as a serializable bean. The no-argument constructor and the
 * setters let serializers build it field by field, while getFault fills both fields through the
 * constructor.
 */
package com.ca.mimenex.edge.app.base.serviceexception;

import java.io.Serializable;

/**
 * The fault information of EdgeServiceFault.
 */
public class EdgeServiceFaultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;

    /**
     * Leaves code and message null until the setters run.
     */
    public EdgeServiceFaultBean() {
    }

    public EdgeServiceFaultBean(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
