/*
 * Builds every connection type from a context's protocol, host and port by creating JAX-WS ports
 * against the node's published WSDL. Each factory method pairs a Connection subclass with an
 * anonymous SoapProvider that calls getPort and wraps the port in the matching client proxy.
 * Service objects are cached in a static map keyed by WSDL URL and shared by all instances, so
 * each address's WSDL is fetched only on its first use. Failures become null proxies, which
 * Connection.connect turns into a fault.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.rps.webservice.RPSWebServiceClientProxy;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.arcflash.webservice.IInstantVMService;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.asbu.webservice.IArchiveToTapeService;
import com.ca.mimenex.edge.app.base.webservice.IEdgeService;
import com.ca.mimenex.edge.app.base.webservice.abintegration.ABFunWebServiceClientProxy;
import com.ca.mimenex.edge.app.base.webservice.abintegration.IABFuncService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.contract.common.IWebServiceProvider;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.client.BaseWebServiceClientProxy;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.apache.log4j.Logger;

/**
 * The gateway's connections: web-service clients of the nodes, made from the context's protocol,
 * host and port. The services, whose descriptions are fetched once, are kept per address.
 */
public class CachedConnectionFactory implements IConnectionFactory {

    private static Logger logger = Logger.getLogger(CachedConnectionFactory.class);
    /**
     * Entries are never removed. Holding the address for the life of the class means a changed
     * WSDL at that address is not fetched again.
     */
    private static final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    /**
     * The port of a node's service published as /services/[interface] with the service
     * [interface]Service and the port [interface]Port in the interface's namespace.
     */
    static <S> S getPort(ConnectionContext context, Class<S> type) {
        // Returns null rather than throwing, so a caller must check the result.
        try {
            // An interface without @WebService gives a null annotation here; the resulting
            // exception is caught below, and null is returned.
            String namespace = type.getAnnotation(WebService.class).targetNamespace();
            String name = type.getSimpleName();
            String wsdl = context.getProtocol() + "://" + context.getHost() + ":" + context.getPort() + "/services/" + name + "?wsdl";
            // The get and put are separate steps, so concurrent first calls for one URL may each
            // create a Service; the last put stays in the map.
            Service service = services.get(wsdl);
            if (service == null) {
                // Service.create reads the WSDL from the URL, which is the network step that the
                // cache avoids on later calls.
                service = Service.create(new URL(wsdl), new QName(namespace, name + "Service"));
                services.put(wsdl, service);
            }
            // A new port is made on every call; only the Service is shared.
            return service.getPort(new QName(namespace, name + "Port"), type);
        } catch (Exception e) {
            // Covers an unreachable host, an unreadable WSDL, a missing annotation and a name
            // mismatch alike.
            logger.error("Cannot connect to " + context, e);
            return null;
        }
    }

    /**
     * Closing does nothing for these SOAP ports; Connection.close still drops its reference.
     */
    private abstract static class SoapProvider<P> implements IWebServiceProvider<P> {
        @Override
        public void closeWsProxy(P proxy) {
        }
    }

    @Override
    public D2DConnection createD2DConnection(IConnectionContextProvider contextProvider) {
        return new D2DConnection(contextProvider, new SoapProvider<WebServiceClientProxy>() {
            public WebServiceClientProxy getProxy(ConnectionContext c) {
                ID2D4EdgeService_Oolong service = getPort(c, ID2D4EdgeService_Oolong.class);
                // The null check lets a failed getPort reach Connection.connect, which raises the
                // "Cannot connect" fault.
                return service == null ? null : new WebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public RPSConnection createRPSConnection(IConnectionContextProvider contextProvider) {
        return new RPSConnection(contextProvider, new SoapProvider<RPSWebServiceClientProxy>() {
            public RPSWebServiceClientProxy getProxy(ConnectionContext c) {
                IRPSService4CPM service = getPort(c, IRPSService4CPM.class);
                return service == null ? null : new RPSWebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public LinuxD2DConnection createLinuxD2DConnection(IConnectionContextProvider contextProvider) {
        return new LinuxD2DConnection(contextProvider, new SoapProvider<BaseWebServiceClientProxy>() {
            public BaseWebServiceClientProxy getProxy(ConnectionContext c) {
                ILinuximagingService service = getPort(c, ILinuximagingService.class);
                return service == null ? null : new BaseWebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public ASBUConnection createASBUConnection(IConnectionContextProvider contextProvider) {
        // Fully qualified because the arcflash WebServiceClientProxy is the imported one.
        return new ASBUConnection(contextProvider, new SoapProvider<com.ca.asbu.webservice.WebServiceClientProxy>() {
            public com.ca.asbu.webservice.WebServiceClientProxy getProxy(ConnectionContext c) {
                IArchiveToTapeService service = getPort(c, IArchiveToTapeService.class);
                return service == null ? null
                        : new com.ca.asbu.webservice.WebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public OldASBUConnection createOldASBUConnection(IConnectionContextProvider contextProvider) {
        return new OldASBUConnection(contextProvider, new SoapProvider<ABFunWebServiceClientProxy>() {
            public ABFunWebServiceClientProxy getProxy(ConnectionContext c) {
                IABFuncService service = getPort(c, IABFuncService.class);
                return service == null ? null : new ABFunWebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public InstantVMConnection createInstantVMConnection(IConnectionContextProvider contextProvider) {
        // Uses the same arcflash proxy class as D2D, but around an IInstantVMService port.
        return new InstantVMConnection(contextProvider, new SoapProvider<WebServiceClientProxy>() {
            public WebServiceClientProxy getProxy(ConnectionContext c) {
                IInstantVMService service = getPort(c, IInstantVMService.class);
                return service == null ? null : new WebServiceClientProxy(c.getPort(), c.getProtocol(), service, c.getHost());
            }
        });
    }

    @Override
    public ConsoleConnection createConsoleConnection(ConnectionContext connectionContext) {
        // The fixed context is wrapped so that every connect reuses it; the port itself serves as
        // the proxy.
        return new ConsoleConnection(new DefaultConnectionContextProvider(connectionContext), new SoapProvider<Object>() {
            public Object getProxy(ConnectionContext c) {
                return getPort(c, IEdgeService.class);
            }
        });
    }
}
