/*
 * A mutable holder for one account name, which stays null until set.
 */
package com.ca.mimenex.edge.webservice.jni.model;

/**
 * A user account of a Windows domain, filled by the native layer; the name has no domain prefix.
 */
public class DomainUser {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
