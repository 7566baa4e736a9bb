/*
 * Stand-in (see README): base of the agents' client-proxy stand-ins. Not product code.
 * A client proxy wraps the service object of an agent, made for the agent's address.
 */
package stubs.agents;

public class ClientProxy {

    private final Object service;

    public ClientProxy(int port, String protocol, Object service, String host) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
