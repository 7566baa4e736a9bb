package com.ca.mimenex.edge.webservice.jni.model;

/**
 * The account the product runs with; the domain "." is the local machine.
 */
public class EdgeAccount {

    private String userName;
    private String domain;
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
