/*
 * Resolves a node id to a connection context. It loads the console data file, finds the node
 * record with that id and converts it into a context, and the conversion fills in the protocol,
 * host, port, auth UUID and the node's gateway. The conversion is shared with
 * VMProxyConnectionContextProvider.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.appdaos.EdgeD2DHost;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;

/**
 * The context of a node from the console's node records.
 */
public class NodeConnectionContextProvider implements IConnectionContextProvider {

    private int nodeId;

    public NodeConnectionContextProvider(int nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public ConnectionContext create() throws EdgeServiceFault {
        try {
            // The whole data file is read on every create, and the scan keeps the first record
            // whose id matches.
            for (EdgeD2DHost node : ConsoleDataStore.load().nodes) {
                if (node.getRhostid() == nodeId) {
                    return createContext(node);
                }
            }
        } catch (DaoException e) {
            // Read failures reach the caller as a general service fault that carries the DAO
            // message.
            throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, e.getMessage());
        }
        // Reached when no record has the id, including when the file does not exist.
        throw EdgeServiceFault.getFault(EdgeServiceErrorCode.Common_Service_General, "No node " + nodeId);
    }

    /**
     * Package-private and static, so other providers that already hold a record can skip the
     * lookup.
     */
    static ConnectionContext createContext(EdgeD2DHost node) throws EdgeServiceFault {
        ConnectionContext context = new ConnectionContext(node.getProtocol(), node.getRhostname(), node.getPort());
        context.setAuthUuid(node.getAuthUuid());
        IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);
        // The gateway bean is fetched from EdgeFactory on each call.
        context.setGateway(gatewayService.getGatewayById(node.getGatewayId()));
        return context;
    }
}
