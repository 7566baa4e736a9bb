/*
 * Declares the console's lookups of sites and gateways, the recording of a gateway's contact, the
 * message broker's credentials, and three checks without results.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;

import java.util.List;

/**
 * The console's records of its sites and gateways.
 */
public interface IEdgeGatewayLocalService {

    boolean isGatewayRegistered(GatewayEntity gateway) throws DaoException;

    SiteId getSiteIdByGatewayId(GatewayId gatewayId) throws EdgeServiceFault;

    SiteInfo getSite(SiteId siteId) throws EdgeServiceFault;

    GatewayEntity getGatewayById(GatewayId gatewayId) throws EdgeServiceFault;

    List<GatewayEntity> getAllGateways() throws DaoException;

    /**
     * Unlike the other operations, this one declares no checked exception, so callers have no
     * failure to handle.
     */
    void updateLastContactTime(GatewayId gatewayId);

    /**
     * The boolean result is the verdict on the credentials. DaoException is declared only for
     * storage failures.
     */
    boolean validateMessageServiceCredential(String username, String password) throws DaoException;

    String getMqBrokerUsername() throws DaoException;

    String getMqBrokerPassword() throws DaoException;

    /**
     * These three return nothing and declare only DaoException.
     */
    void checkFirstRuns() throws DaoException;

    void ensureLocalSite() throws DaoException;

    void checkGatewayVersions() throws DaoException;
}
