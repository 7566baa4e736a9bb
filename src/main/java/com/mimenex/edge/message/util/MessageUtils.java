package com.mimenex.edge.message.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Localized texts of the console (messages*.properties beside this class). The localized role
 * names become identity server role names, so setup and facade must read the same bundle.
 */
public class MessageUtils {
    private static Logger logger = Logger.getLogger(MessageUtils.class);

    private static final String BUNDLE_NAME = "com.mimenex.edge.message.util.messages";

    /**
     * Returns the key itself when the bundle has no text for it.
     */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            logger.warn("No message for key " + key);
            return key;
        }
    }
}
