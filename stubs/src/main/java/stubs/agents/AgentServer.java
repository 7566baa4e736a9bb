/*
 * Stand-in (see README) for the agents that a gateway reaches: the backup agent, the recovery point
 * server, the tape backup server, the Linux backup server and the instant VM service, published as
 * SOAP endpoints http://localhost:<port>/services/<contract>. Not product code.
 * Run: java stubs.agents.AgentServer <port> <auth UUID> <user> <password> <domain>
 */
package stubs.agents;

import com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM;
import com.ca.arcflash.rps.webservice.registration.RPSRegInfo;
import com.ca.arcflash.webservice.IInstantVMService;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong;
import com.ca.asbu.webservice.IArchiveToTapeService;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.data.register.D2DServerRegistrationInfo;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

public class AgentServer {

    private final Agent agent;
    private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

    public AgentServer(int port, String authUuid, String username, String password, String domain) {
        agent = new Agent("localhost:" + port, username, password, domain, authUuid);
        for (Object service : new Object[] { new D2D(agent), new RPS(agent), new Tape(agent), new Linux(agent), new InstantVM(agent) }) {
            String contract = service.getClass().getAnnotation(WebService.class).endpointInterface();
            String name = contract.substring(contract.lastIndexOf('.') + 1);
            endpoints.add(Endpoint.publish("http://localhost:" + port + "/services/" + name, service));
        }
    }

    public void stop() {
        for (Endpoint endpoint : endpoints) {
            endpoint.stop();
        }
    }

    public static void main(String[] args) {
        new AgentServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("Stand-in agents published on http://localhost:" + args[0] + "/services/");
    }

    /** The calls that every agent answers the same way. */
    public static class AgentService {
        final Agent agent;

        AgentService(Agent agent) {
            this.agent = agent;
        }

        public int validateUser(String username, String password, String domain) {
            return agent.validateUser(username, password, domain);
        }

        public String login(String username, String password, String domain) {
            return agent.login(username, password, domain);
        }

        public int EstablishTrust(String username, String password, String domain) {
            return agent.validateUser(username, password, domain);
        }

        public int validateUserByUUID(String uuid) {
            return agent.validateUserByUUID(uuid);
        }

        public int validateUserAndUpdateIfNeeded(String username, String password, String domain) {
            return agent.validateUser(username, password, domain);
        }
    }

    @WebService(endpointInterface = "com.ca.arcflash.webservice.foredge.ID2D4EdgeService_Oolong",
            targetNamespace = "http://foredge.webservice.arcflash.ca.com/", serviceName = "ID2D4EdgeService_OolongService",
            portName = "ID2D4EdgeService_OolongPort")
    public static class D2D extends AgentService implements ID2D4EdgeService_Oolong {
        D2D(Agent agent) {
            super(agent);
        }

        public String getVersionInfo() {
            return agent.getVersionInfo();
        }

        public String D2DRegister4Edge(String username, String password, String domain, String edgeHostName, String edgeWSDL) {
            agent.validateUser(username, password, domain);
            return (String) agent.register(edgeHostName + " " + edgeWSDL);
        }

        public EdgeRegInfo register4Console(EdgeRegInfo regInfo) {
            return (EdgeRegInfo) agent.register(regInfo);
        }
    }

    @WebService(endpointInterface = "com.ca.arcflash.rps.webservice.endpoint.IRPSService4CPM",
            targetNamespace = "http://endpoint.webservice.rps.arcflash.ca.com/", serviceName = "IRPSService4CPMService",
            portName = "IRPSService4CPMPort")
    public static class RPS extends AgentService implements IRPSService4CPM {
        RPS(Agent agent) {
            super(agent);
        }

        public int establishTrust(String username, String password, String domain) {
            return agent.validateUser(username, password, domain);
        }

        public String Register4RPSApp(String consoleUuid, String rpsAppHostName, String rpsAppWSDL) {
            return (String) agent.register(rpsAppHostName + " " + rpsAppWSDL);
        }

        public RPSRegInfo register4Console(RPSRegInfo regInfo) {
            return (RPSRegInfo) agent.register(regInfo);
        }
    }

    @WebService(endpointInterface = "com.ca.asbu.webservice.IArchiveToTapeService", targetNamespace = "http://webservice.asbu.ca.com/",
            serviceName = "IArchiveToTapeServiceService", portName = "IArchiveToTapeServicePort")
    public static class Tape extends AgentService implements IArchiveToTapeService {
        Tape(Agent agent) {
            super(agent);
        }

        public String register(String username, String password, String consoleHostName, String consoleWSDL) {
            return (String) agent.register(consoleHostName + " " + consoleWSDL);
        }

        public String unregister(String username, String consoleHostName) {
            agent.getRegistrations().removeIf(registration -> String.valueOf(registration).startsWith(consoleHostName + " "));
            return consoleHostName;
        }
    }

    @WebService(endpointInterface = "com.ca.mimenex.linuximaging.webservice.ILinuximagingService",
            targetNamespace = "http://webservice.linuximaging.mimenex.ca.com/", serviceName = "ILinuximagingServiceService",
            portName = "ILinuximagingServicePort")
    public static class Linux extends AgentService implements ILinuximagingService {
        Linux(Agent agent) {
            super(agent);
        }

        public D2DServerRegistrationInfo validateRegistrationInfo(D2DServerRegistrationInfo registrationInfo) {
            if (registrationInfo.getServerWSDL() == null || !registrationInfo.getServerWSDL().endsWith("?wsdl")) {
                throw agent.fault("Client", "The server WSDL is not valid.");
            }
            return registrationInfo;
        }

        public D2DServerRegistrationInfo registerD2DServer(D2DServerRegistrationInfo registrationInfo) {
            return (D2DServerRegistrationInfo) agent.register(validateRegistrationInfo(registrationInfo));
        }
    }

    @WebService(endpointInterface = "com.ca.arcflash.webservice.IInstantVMService", targetNamespace = "http://webservice.arcflash.ca.com/",
            serviceName = "IInstantVMServiceService", portName = "IInstantVMServicePort")
    public static class InstantVM extends AgentService implements IInstantVMService {
        InstantVM(Agent agent) {
            super(agent);
        }
    }
}
