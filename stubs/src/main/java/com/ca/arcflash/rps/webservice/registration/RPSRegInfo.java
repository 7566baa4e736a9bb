/*
 * Stand-in (see README) for the recovery point server's registration with the console. Not product code.
 */
package com.ca.arcflash.rps.webservice.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RPSRegInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rpsAppHostName;
    private String rpsAppWSDL;
    private ArrayList<String> rpsConnectNameList;
    private String consoleUrl;

    public String getRpsAppHostName() {
        return rpsAppHostName;
    }

    public void setRpsAppHostName(String rpsAppHostName) {
        this.rpsAppHostName = rpsAppHostName;
    }

    public String getRpsAppWSDL() {
        return rpsAppWSDL;
    }

    public void setRpsAppWSDL(String rpsAppWSDL) {
        this.rpsAppWSDL = rpsAppWSDL;
    }

    public List<String> getRpsConnectNameList() {
        return rpsConnectNameList;
    }

    public void setRpsConnectNameList(List<String> rpsConnectNameList) {
        this.rpsConnectNameList = rpsConnectNameList == null || rpsConnectNameList instanceof ArrayList ? (ArrayList<String>) rpsConnectNameList : new ArrayList<String>(rpsConnectNameList);
    }

    public String getConsoleUrl() {
        return consoleUrl;
    }

    public void setConsoleUrl(String consoleUrl) {
        this.consoleUrl = consoleUrl;
    }
}
