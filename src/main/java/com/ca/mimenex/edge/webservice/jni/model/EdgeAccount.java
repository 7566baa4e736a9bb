/*
 * A mutable holder that native code fills through its setters, with every field null until then.
 */
package com.ca.mimenex.edge.webservice.jni.model;

/**
 * The Windows account the console runs under, filled by the native layer. A domain of "." means a
 * local account; the user name carries no domain prefix.
 */
public class EdgeAccount {

    /**
     * NativeFacadeImpl treats a user name that is still null after filling as meaning no account
     * is stored.
     */
    private String userName;
    private String domain;
    /**
     * Kept in memory as plain text, as the native layer sets it.
     */
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
