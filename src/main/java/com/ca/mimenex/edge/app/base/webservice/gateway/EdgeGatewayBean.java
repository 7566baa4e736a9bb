/*
 * Keeps the console's sites and gateways in the console data file and answers the calls that
 * gateways make on the console. Every read loads the file through ConsoleDataStore. Every change
 * loads, edits and saves it while holding the ConsoleDataStore class lock, so two changes in this
 * process cannot lose each other's edits. checkFirstRuns must run before gatewayLogin, which reads
 * the console UUID, and a gateway host must log in before its heartbeats and ready announcements
 * are accepted.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEventForConsole;
import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.IEdgeService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayRegistrationResult;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteId;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;
import com.mimenex.edge.util.WindowsRegistryUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.apache.log4j.Logger;

/**
 * The console's sites and gateways, over the console data file, and what gateways call on the
 * console.
 */
public class EdgeGatewayBean implements IEdgeGatewayLocalService, IEdgeGatewayService {

    private static Logger logger = Logger.getLogger(EdgeGatewayBean.class);

    /**
     * Example: gateway UUID u with QueueType.InvocToConsoleResp gives
     * UDP.Gateway.u.InvocToConsoleResp; if the gateway's UUID changed, so would its queue names.
     */
    public static String getQueueName(GatewayEntity gateway, QueueType type) {
        return "UDP.Gateway." + gateway.getUuid() + "." + type.name();
    }

    /**
     * Read from the Windows registry on each call; logins and heartbeats compare host versions
     * with it as plain strings.
     */
    public static String getConsoleVersion() {
        return WindowsRegistryUtils.getUDPVersion();
    }

    /**
     * A web-service client of the console's EdgeServiceImpl, through the proxy unless it is
     * Proxy.NO_PROXY.
     */
    public static IEdgeGatewayService connectConsole(String host, int port, String protocol, Proxy proxy) throws Exception {
        // The proxy goes into JVM-wide system properties named after the protocol, for example
        // https.proxyHost and https.proxyPort. They stay set after this call, so they also apply
        // to later calls with NO_PROXY and to other connections of that protocol.
        if (proxy != Proxy.NO_PROXY) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            System.setProperty(protocol + ".proxyHost", address.getHostString());
            System.setProperty(protocol + ".proxyPort", Integer.toString(address.getPort()));
        }
        String namespace = "http://webservice.base.app.edge.mimenex.ca.com/";
        URL wsdl = new URL(protocol + "://" + host + ":" + port + "/services/EdgeServiceImpl?wsdl");
        // Service.create reads the WSDL, so an unreachable console fails here with an exception.
        Service service = Service.create(wsdl, new QName(namespace, "EdgeServiceImpl"));
        // The port is made as IEdgeService and returned as IEdgeGatewayService, which IEdgeService
        // must therefore extend.
        return service.getPort(new QName(namespace, "EdgeServiceImplPort"), IEdgeService.class);
    }

    /**
     * Every rejection in this class becomes a general-error EdgeServiceFault that carries only a
     * message.
     */
    private static EdgeServiceFault fault(String message) {
        return EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, message);
    }

    /**
     * Turns a data-file error into a fault for the methods that may only throw EdgeServiceFault.
     */
    private static ConsoleData load() throws EdgeServiceFault {
        try {
            return ConsoleDataStore.load();
        } catch (DaoException e) {
            throw fault(e.getMessage());
        }
    }

    /**
     * Linear search by gateway UUID that returns null when none matches. Every stored gateway must
     * have a UUID, since each one is dereferenced.
     */
    private static GatewayEntity findGateway(ConsoleData data, String gatewayUuid) {
        for (GatewayEntity gateway : data.gateways) {
            if (gateway.getUuid().equals(gatewayUuid)) {
                return gateway;
            }
        }
        return null;
    }

    @Override
    public boolean isGatewayRegistered(GatewayEntity gateway) throws DaoException {
        // Registered here means the gateway is stored and a host has logged in and bound its host
        // UUID.
        GatewayEntity stored = findGateway(ConsoleDataStore.load(), gateway.getUuid());
        return stored != null && stored.getHostUuid() != null;
    }

    @Override
    public SiteId getSiteIdByGatewayId(GatewayId gatewayId) throws EdgeServiceFault {
        // Throws the no-gateway fault when the id is not stored.
        return getGatewayById(gatewayId).getSiteId();
    }

    @Override
    public SiteInfo getSite(SiteId siteId) throws EdgeServiceFault {
        for (SiteInfo site : load().sites) {
            // SiteId compares record ids, so any SiteId with the same number matches.
            if (site.getId().equals(siteId)) {
                return site;
            }
        }
        throw fault("No site " + siteId.getRecordId());
    }

    @Override
    public GatewayEntity getGatewayById(GatewayId gatewayId) throws EdgeServiceFault {
        for (GatewayEntity gateway : load().gateways) {
            if (gateway.getId().equals(gatewayId)) {
                return gateway;
            }
        }
        throw fault("No gateway " + gatewayId);
    }

    @Override
    public List<GatewayEntity> getAllGateways() throws DaoException {
        return ConsoleDataStore.load().gateways;
    }

    @Override
    public void updateLastContactTime(GatewayId gatewayId) {
        // Only hands the id to GatewayContactTimeUpdater; no contact time is written to the data
        // file here.
        GatewayContactTimeUpdater.getInstance().contacted(gatewayId);
    }

    @Override
    public boolean validateMessageServiceCredential(String username, String password) throws DaoException {
        ConsoleData data = ConsoleDataStore.load();
        // False before the first run, when no user name is stored. Name and password must both
        // match exactly, case included.
        return data.mqBrokerUsername != null && data.mqBrokerUsername.equals(username)
                && data.mqBrokerPassword.equals(password);
    }

    @Override
    public String getMqBrokerUsername() throws DaoException {
        return ConsoleDataStore.load().mqBrokerUsername;
    }

    @Override
    public String getMqBrokerPassword() throws DaoException {
        return ConsoleDataStore.load().mqBrokerPassword;
    }

    /**
     * At the first run the console gets its UUID, the auth UUID it hands its nodes and the broker
     * credential it hands its gateways.
     */
    @Override
    public void checkFirstRuns() throws DaoException {
        // The lock covers the load, the check and the save, so two concurrent first runs cannot
        // each make their own UUIDs.
        synchronized (ConsoleDataStore.class) {
            ConsoleData data = ConsoleDataStore.load();
            // A set console UUID marks a finished first run, so later calls change nothing.
            if (data.consoleUuid != null) {
                return;
            }
            data.consoleUuid = UUID.randomUUID().toString();
            data.authUuid = UUID.randomUUID().toString();
            // The broker user name is fixed. The password is a random UUID that gateways receive
            // at login and that EdgeBrokerKeyStoreUtils also uses as the key store password.
            data.mqBrokerUsername = "gateway";
            data.mqBrokerPassword = UUID.randomUUID().toString();
            ConsoleDataStore.save(data);
            logger.info("First run of the console " + data.consoleUuid);
        }
    }

    @Override
    public void ensureLocalSite() throws DaoException {
        // Under the lock, so two callers cannot both find no local site and each add one.
        synchronized (ConsoleDataStore.class) {
            ConsoleData data = ConsoleDataStore.load();
            for (SiteInfo site : data.sites) {
                if (site.isLocal()) {
                    return;
                }
            }
            SiteInfo site = new SiteInfo();
            // The site and its gateway each draw their own record id from the data, the site
            // first.
            site.setId(new SiteId(data.nextRecordId()));
            site.setName("Local Site");
            site.setLocal(true);
            data.sites.add(site);
            // The local gateway gets a fresh UUID and no host UUID, so it counts as unregistered
            // until a host logs in with that UUID.
            data.gateways.add(newGateway(data, site, "Local Gateway"));
            ConsoleDataStore.save(data);
            logger.info("The local site and its gateway were created.");
        }
    }

    /**
     * Builds a gateway that is not yet saved; the caller adds it to the data and saves.
     */
    private static GatewayEntity newGateway(ConsoleData data, SiteInfo site, String name) {
        GatewayEntity gateway = new GatewayEntity();
        gateway.setId(new GatewayId(data.nextRecordId()));
        gateway.setSiteId(site.getId());
        gateway.setName(name);
        gateway.setUuid(UUID.randomUUID().toString());
        return gateway;
    }

    @Override
    public void checkGatewayVersions() throws DaoException {
        for (GatewayEntity gateway : ConsoleDataStore.load().gateways) {
            // Gateways that never logged in have no host version and are skipped. The method only
            // logs and changes nothing.
            if (gateway.getHostVersion() != null && !gateway.getHostVersion().equals(getConsoleVersion())) {
                logger.info("Gateway " + gateway.getName() + " runs version " + gateway.getHostVersion()
                        + ", the console runs " + getConsoleVersion() + ": it updates at its next heartbeat.");
            }
        }
    }

    /**
     * Adds a gateway of a new site with the gateway's name, or renames the gateway of that UUID.
     */
    public GatewayRegistrationResult addOrUpdateGateway(GatewayEntity gateway) throws EdgeServiceFault {
        try {
            synchronized (ConsoleDataStore.class) {
                ConsoleData data = ConsoleDataStore.load();
                // A null or unknown UUID means a new gateway. That creates a new site named after
                // the gateway and a gateway with a fresh random UUID, so a UUID the caller sent is
                // not kept.
                GatewayEntity stored = gateway.getUuid() == null ? null : findGateway(data, gateway.getUuid());
                if (stored == null) {
                    SiteInfo site = new SiteInfo();
                    site.setId(new SiteId(data.nextRecordId()));
                    site.setName(gateway.getName());
                    data.sites.add(site);
                    stored = newGateway(data, site, gateway.getName());
                    data.gateways.add(stored);
                }
                // For a new gateway this repeats the name it was made with; for a stored one it is
                // the rename. The site name is not changed.
                stored.setName(gateway.getName());
                // Saved inside the lock, so no other writer can draw the same record ids before
                // they are stored.
                ConsoleDataStore.save(data);
                GatewayRegistrationResult result = new GatewayRegistrationResult();
                result.setGatewayId(stored.getId());
                return result;
            }
        } catch (DaoException e) {
            throw fault(e.getMessage());
        }
    }

    /**
     * Records the contact; an update is needed when the host runs another version than the console.
     */
    @Override
    public GatewayHostHeartbeatResponse2 gatewayHostHeartbeat(GatewayHostHeartbeatParam param) throws EdgeServiceFault {
        GatewayEntity gateway = findGateway(load(), param.getGatewayUuid());
        // The host UUID must equal the one bound at login; a gateway with no bound host always
        // ends in this fault.
        if (gateway == null || !param.getHostUuid().equals(gateway.getHostUuid())) {
            throw fault("Heartbeat of an unknown gateway host: " + param);
        }
        updateLastContactTime(gateway.getId());
        GatewayHostHeartbeatResponse2 response = new GatewayHostHeartbeatResponse2();
        // Example: console version A and host version B give true, equal versions give false, and
        // a missing host version gives true.
        response.setNeedToUpdate(!getConsoleVersion().equals(param.getHostVersion()));
        return response;
    }

    /**
     * Checks the console and gateway UUIDs, binds the host at its first login, and answers the
     * queues, the broker and the heartbeat interval.
     */
    @Override
    public GatewayConnectInfo gatewayLogin(GatewayLoginInfo loginInfo) throws EdgeServiceFault {
        UDPApplication application = UDPApplication.getInstance();
        // Logins get a not-ready fault unless this process runs the console application and that
        // application is in the Ready state.
        if (!(application instanceof ConsoleApplication)
                || ((ConsoleApplication) application).getConsoleAppState() != ConsoleApplication.ConsoleAppState.Ready) {
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_Webservice_NotReady, "The console is not ready.");
        }
        ConsoleData data;
        GatewayEntity gateway;
        boolean firstLogin = false;
        try {
            synchronized (ConsoleDataStore.class) {
                data = ConsoleDataStore.load();
                // Relies on checkFirstRuns having set the console UUID. A fault thrown inside this
                // block skips the save, so nothing is bound or stored.
                if (!data.consoleUuid.equals(loginInfo.getConsoleUuid())) {
                    throw fault("The gateway is registered with another console.");
                }
                gateway = findGateway(data, loginInfo.getGatewayUuid());
                if (gateway == null) {
                    throw fault("No gateway " + loginInfo.getGatewayUuid());
                }
                // The first login binds whichever host UUID it brings. From then on only that host
                // can log in, send heartbeats or announce readiness.
                if (gateway.getHostUuid() == null) {
                    gateway.setHostUuid(loginInfo.getHostUuid());
                    firstLogin = true;
                } else if (!gateway.getHostUuid().equals(loginInfo.getHostUuid())) {
                    throw fault("The gateway runs on another host.");
                }
                // Stored at every login, so checkGatewayVersions sees the version of the latest
                // login.
                gateway.setHostVersion(loginInfo.getHostVersion());
                ConsoleDataStore.save(data);
            }
        } catch (DaoException e) {
            throw fault(e.getMessage());
        }
        if (firstLogin) {
            // Published only after the first login's save, and after the lock is released.
            EdgeEventCenter.getInstance().publishEvent(new GatewayHostRegisteredEventForConsole(gateway), this);
        }
        updateLastContactTime(gateway.getId());

        // The cast holds because the ready check above already required a ConsoleApplication.
        ConsoleMessageServiceSettings settings = ((ConsoleApplication) application).getMessageServiceSettings();
        String brokerUrl = settings.getClientBrokerURL().replace("$BROKER_PROTOCOL", settings.getProtocol());
        if (settings.getProtocol().equalsIgnoreCase("tcp")) {
            brokerUrl = brokerUrl.replace("$BROKER_PORT", Integer.toString(settings.getPort()));
        }
        GatewayConnectInfo info = new GatewayConnectInfo();
        // The four names share the gateway UUID and differ only in the QueueType name.
        info.setFromConsoleRequestQueue(getQueueName(gateway, QueueType.InvocFromConsoleReq));
        info.setFromConsoleResponseQueue(getQueueName(gateway, QueueType.InvocFromConsoleResp));
        info.setToConsoleRequestQueue(getQueueName(gateway, QueueType.InvocToConsoleReq));
        info.setToConsoleResponseQueue(getQueueName(gateway, QueueType.InvocToConsoleResp));
        info.setMqBrokerUrl(brokerUrl);
        // The credential and the interval come from the data loaded under the lock above, not from
        // a new load.
        info.setMqBrokerUsername(data.mqBrokerUsername);
        info.setMqBrokerPassword(data.mqBrokerPassword);
        info.setHeartbeatInterval(data.heartbeatInterval);
        info.setConsoleVersion(getConsoleVersion());
        // Same rule as the heartbeat: any difference in the version string asks the gateway to
        // update.
        info.setNeedToUpdate(!getConsoleVersion().equals(loginInfo.getHostVersion()));
        return info;
    }

    @Override
    public void announceGatewayHostReady(String gatewayUuid, String hostUuid) throws EdgeServiceFault {
        GatewayEntity gateway = findGateway(load(), gatewayUuid);
        // An unknown gateway or another host is ignored without a fault and without a contact
        // update.
        if (gateway != null && hostUuid.equals(gateway.getHostUuid())) {
            updateLastContactTime(gateway.getId());
            logger.info("Gateway host is ready: " + gateway);
        }
    }
}
