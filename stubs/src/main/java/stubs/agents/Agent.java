/*
 * Stand-in (see README): the state shared by the stand-in agents of one AgentServer. Not product code.
 * An agent has one account and the auth UUID that its console holds in the node's record; it keeps
 * what registers with it.
 */
package stubs.agents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

public class Agent {

    private final String name;
    private final String username;
    private final String password;
    private final String domain;
    private final String authUuid;
    private final List<Object> registrations = new CopyOnWriteArrayList<Object>();

    public Agent(String name, String username, String password, String domain, String authUuid) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.authUuid = authUuid;
    }

    /** What registered with the agent, oldest first. */
    public List<Object> getRegistrations() {
        return registrations;
    }

    Object register(Object registration) {
        registrations.add(registration);
        return registration;
    }

    /** A SOAP fault whose actor is this agent. */
    SOAPFaultException fault(String code, String message) {
        try {
            SOAPFault fault = SOAPFactory.newInstance().createFault(message, new QName("http://schemas.xmlsoap.org/soap/envelope/", code));
            fault.setFaultActor(name);
            return new SOAPFaultException(fault);
        } catch (SOAPException e) {
            throw new IllegalStateException(e);
        }
    }

    int validateUser(String username, String password, String domain) {
        if (!this.username.equals(username) || !this.password.equals(password) || !this.domain.equalsIgnoreCase(domain)) {
            throw fault("Client", "The user name or password is not valid.");
        }
        return 0;
    }

    String login(String username, String password, String domain) {
        validateUser(username, password, domain);
        return authUuid;
    }

    int validateUserByUUID(String uuid) {
        if (!authUuid.equals(uuid)) {
            throw fault("Client", "The auth UUID is not valid.");
        }
        return 0;
    }

    String getVersionInfo() {
        return name + " 6.0";
    }
}
