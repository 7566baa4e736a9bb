/*
 * Answers Linux backup servers from the stored console data. Two NonSecured checks authenticate by
 * auth UUID or by the console account, and synchronizeData maps a server's gateway UUID to a site
 * name. Every call reloads ConsoleData through the private load helper, which turns DaoException
 * into IllegalStateException, so no checked exception leaves these methods.
 */
package com.ca.mimenex.edge.app.base.webservice.linux;

import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncData;
import com.ca.mimenex.linuximaging.webservice.data.sync.SyncDataResult;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;
import com.mimenex.edge.common.annotation.NonSecured;

/**
 * The console's web service for Linux backup servers. The console's message handler reads the
 * NonSecured marks declared here and runs these methods through EdgeLinuxServiceImpl.
 */
public class EdgeService4LinuxD2DImpl implements IEdgeService4LinuxD2D {

    // Sent as the context of the calls forwarded to the console, which refuses a null one.
    private String uuid = "";

    public String getUuid() {
        return uuid;
    }

    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    @NonSecured
    public int validateLinuxD2DByUUID(String uuid) {
        // A rejected UUID throws SecurityException, and an accepted one always returns 0, so
        // callers see failure only through the exception.
        if (!EdgeWebServiceImpl.isAuthUuid(uuid)) {
            throw new SecurityException("The auth UUID is not valid.");
        }
        return 0;
    }

    /**
     * The auth UUID for the console's account.
     */
    @Override
    @NonSecured
    public String validateLinuxD2DByUser(String username, String password) {
        // The domain is passed as null, so only the user name and password are given. On success
        // the answer is the authUuid of the freshly loaded data.
        if (!EdgeWebServiceImpl.isConsoleAccount(username, password, null)) {
            throw new SecurityException("The user name or password is not valid.");
        }
        return load().authUuid;
    }

    /**
     * The data of a Linux backup server goes to the site of the gateway it came through; the
     * result names that site.
     */
    @Override
    public SyncDataResult synchronizeData(SyncData syncData) {
        ConsoleData data = load();
        for (GatewayEntity gateway : data.gateways) {
            // Gateways match by UUID string, so every stored gateway needs a non-null UUID here.
            if (gateway.getUuid().equals(syncData.getGatewayUUID())) {
                for (SiteInfo site : data.sites) {
                    // The first site with the gateway's site id wins. A gateway whose site id
                    // matches no site lets the search go on through the remaining gateways.
                    if (site.getId().equals(gateway.getSiteId())) {
                        // Only the site name is set on the result.
                        SyncDataResult result = new SyncDataResult();
                        result.setSiteName(site.getName());
                        return result;
                    }
                }
            }
        }
        // Reached for an unknown gateway UUID, and also when the matching gateways have no
        // existing site.
        throw new IllegalArgumentException("No site has the gateway " + syncData.getGatewayUUID());
    }

    private static ConsoleData load() {
        try {
            return ConsoleDataStore.load();
        } catch (DaoException e) {
            // Keeps the message and the cause of the storage failure.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
