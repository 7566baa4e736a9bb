/*
 * Looks up the console web service's message texts by key, optionally filling placeholders with
 * MessageFormat.
 */
package com.ca.mimenex.edge.app.base.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The console web service's messages, from the EdgeCMWebServiceMessages bundle.
 */
public class EdgeCMWebServiceMessages {

    /**
     * Loaded once, for the default locale, when the class initializes. A key missing from the
     * bundle makes getString throw MissingResourceException.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("EdgeCMWebServiceMessages");

    public static String getMessage(String key) {
        return bundle.getString(key);
    }

    public static String getMessage(String key, Object... args) {
        // For example, the pattern "Node {0} failed" with "n1" gives "Node n1 failed". A literal
        // single quote in a pattern must be written twice.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
