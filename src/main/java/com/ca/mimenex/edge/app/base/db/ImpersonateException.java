/*
 * Thrown by CommonUtil when the configured database account is not the process user.
 * checkDBAvaliable passes it on instead of returning false.
 */
package com.ca.mimenex.edge.app.base.db;

/**
 * Acting as the configured Windows account for the database failed.
 */
public class ImpersonateException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImpersonateException(String message, Throwable cause) {
        super(message, cause);
    }
}
