/*
 * Checked exception that keeps the underlying cause when console data, such as the store read by
 * ConsoleDataStore.load, cannot be accessed.
 */
package com.ca.mimenex.edge.app.base.dao;

/**
 * The console data cannot be read or written.
 */
public class DaoException extends Exception {

    private static final long serialVersionUID = 1L;

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
