/*
 * Serializable record of a gateway in the console data file: its record id, its site, its name and
 * the gateway UUID it logs in with. It also holds the host UUID and host version stored at login.
 * hostUuid stays null until the first login binds it, and later logins must bring the same host
 * UUID.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.gateway;

import java.io.Serializable;

/**
 * A site's gateway as the console records it. The host UUID is bound at the host's first login.
 */
public class GatewayEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private GatewayId id;
    private SiteId siteId;
    private String name;
    /**
     * Set to a random UUID when the gateway is created; gateways are looked up by it, and it is
     * part of each queue name.
     */
    private String uuid;
    /**
     * Null means no host has logged in yet, and isGatewayRegistered then returns false.
     */
    private String hostUuid;
    private String hostVersion;
    private long lastContactTime;

    public GatewayId getId() {
        return id;
    }

    public void setId(GatewayId id) {
        this.id = id;
    }

    public SiteId getSiteId() {
        return siteId;
    }

    public void setSiteId(SiteId siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHostUuid() {
        return hostUuid;
    }

    public void setHostUuid(String hostUuid) {
        this.hostUuid = hostUuid;
    }

    public String getHostVersion() {
        return hostVersion;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    public long getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(long lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    @Override
    public String toString() {
        return "GatewayEntity{" + id + ", name=" + name + ", uuid=" + uuid + ", hostUuid=" + hostUuid + "}";
    }
}
