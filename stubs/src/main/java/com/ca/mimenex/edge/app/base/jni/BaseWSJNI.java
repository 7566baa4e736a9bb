/*
 * Stand-in (see README) for the product's Windows native layer (JNI in production). Not product code.
 * Answers from a properties file: -Dnative.stub.file, default stubs/native.properties.
 */
package com.ca.mimenex.edge.app.base.jni;

import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BaseWSJNI {

    private static Properties values() {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("native.stub.file", "stubs/native.properties"))) {
            values.load(in);
        } catch (IOException e) {
            // No file: nothing is stored on this host.
        }
        return values;
    }

    public static int getEdgeAccount(EdgeAccount account) {
        Properties values = values();
        account.setUserName(values.getProperty("account.user"));
        account.setDomain(values.getProperty("account.domain"));
        account.setPassword(values.getProperty("account.password"));
        return 0;
    }

    public static String getWindowsDirectory() {
        return values().getProperty("windows.directory", "C:\\Windows");
    }
}
