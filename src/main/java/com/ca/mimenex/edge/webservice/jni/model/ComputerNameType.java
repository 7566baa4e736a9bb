/*
 * Each constant carries the int that the native layer expects, read through getValue.
 */
package com.ca.mimenex.edge.webservice.jni.model;

/**
 * The Win32 COMPUTER_NAME_FORMAT values the native layer takes.
 */
public enum ComputerNameType {
    NetBIOS(0);

    private final int value;

    ComputerNameType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
