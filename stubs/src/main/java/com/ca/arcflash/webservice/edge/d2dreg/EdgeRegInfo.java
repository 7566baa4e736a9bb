/*
 * Stand-in (see README) for the backup agent's registration with the console. Not product code.
 */
package com.ca.arcflash.webservice.edge.d2dreg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EdgeRegInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String edgeHostName;
    private String edgeWSDL;
    private ArrayList<String> edgeConnectNameList;

    public String getEdgeHostName() {
        return edgeHostName;
    }

    public void setEdgeHostName(String edgeHostName) {
        this.edgeHostName = edgeHostName;
    }

    public String getEdgeWSDL() {
        return edgeWSDL;
    }

    public void setEdgeWSDL(String edgeWSDL) {
        this.edgeWSDL = edgeWSDL;
    }

    public List<String> getEdgeConnectNameList() {
        return edgeConnectNameList;
    }

    public void setEdgeConnectNameList(List<String> edgeConnectNameList) {
        this.edgeConnectNameList = edgeConnectNameList == null || edgeConnectNameList instanceof ArrayList ? (ArrayList<String>) edgeConnectNameList : new ArrayList<String>(edgeConnectNameList);
    }
}
