/*
 * JAXB root of the console data file. Fields bind directly by field access, and the lists are
 * written as repeated site, gateway and node elements.
 */
package com.ca.mimenex.edge.app.base.dao;

import com.ca.mimenex.edge.app.base.appdaos.EdgeD2DHost;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The console's data: its identity, the broker credential it hands to gateways, its sites and
 * their gateways and
 * nodes.
 */
@XmlRootElement(name = "ConsoleData")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConsoleData {

    public String consoleUuid;
    public String authUuid;
    public String mqBrokerUsername;
    public String mqBrokerPassword;
    /**
     * Last id handed out by nextRecordId; saved with the data.
     */
    public int lastRecordId;
    /** Seconds between a gateway's heartbeats; 0: the gateway's default. */
    public int heartbeatInterval;
    /**
     * The lists start empty, so a new ConsoleData has no null lists.
     */
    @XmlElement(name = "site")
    public List<SiteInfo> sites = new ArrayList<SiteInfo>();
    @XmlElement(name = "gateway")
    public List<GatewayEntity> gateways = new ArrayList<GatewayEntity>();
    @XmlElement(name = "node")
    public List<EdgeD2DHost> nodes = new ArrayList<EdgeD2DHost>();

    /**
     * Pre-increments, so with lastRecordId 5 this returns 6 and stores 6; the id survives only if
     * the data is saved.
     */
    public int nextRecordId() {
        return ++lastRecordId;
    }
}
