/*
 * Factory for every connection type.
 */
package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;

/**
 * Makes the connections to nodes.
 */
public interface IConnectionFactory {

    D2DConnection createD2DConnection(IConnectionContextProvider contextProvider);

    RPSConnection createRPSConnection(IConnectionContextProvider contextProvider);

    LinuxD2DConnection createLinuxD2DConnection(IConnectionContextProvider contextProvider);

    ASBUConnection createASBUConnection(IConnectionContextProvider contextProvider);

    OldASBUConnection createOldASBUConnection(IConnectionContextProvider contextProvider);

    InstantVMConnection createInstantVMConnection(IConnectionContextProvider contextProvider);

    /**
     * Takes a context directly, not a provider, because the console has no node record to look up.
     */
    ConsoleConnection createConsoleConnection(ConnectionContext connectionContext);
}
