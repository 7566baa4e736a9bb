/*
 * Stand-in (see README): base of the agents' client-proxy stand-ins. Not product code.
 * A client proxy wraps the service object of an agent with the agent's address.
 */
package stubs.agents;

public class ClientProxy {

    private final int port;
    private final String protocol;
    private final Object service;
    private final String host;

    public ClientProxy(int port, String protocol, Object service, String host) {
        this.port = port;
        this.protocol = protocol;
        this.service = service;
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public Object getService() {
        return service;
    }

    public String getHost() {
        return host;
    }
}
