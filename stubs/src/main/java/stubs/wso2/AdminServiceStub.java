/*
 * Stand-in for the WSO2 Identity Server admin-service client stubs (host stand-in, see README).
 * Not product code. Base of the stand-in stubs in org.wso2.carbon...: each call is a SOAP request
 * sent through Axis2's ServiceClient to <endpoint>, the way the generated stubs send theirs, and
 * answered by the identity server stand-in (IdentityServer). Axis2 keeps the session cookie of a
 * response in the service context, and sends the "Cookie" option when the session is managed.
 */
package stubs.wso2;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

public abstract class AdminServiceStub extends Stub {

    protected AdminServiceStub(String endpoint) throws AxisFault {
        _serviceClient = new ServiceClient();
        _serviceClient.getOptions().setTo(new EndpointReference(endpoint));
    }

    /**
     * Calls the operation with its arguments given as name, value pairs (a null value is left out,
     * an array value gives one element per item). A fault whose detail names faultType is thrown
     * as faultType, any other fault as AxisFault.
     */
    protected <E extends Exception> OMElement call(Class<E> faultType, String operation, Object... args)
            throws RemoteException, E {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace ns = factory.createOMNamespace(IdentityServer.NS, "ns");
        OMElement request = factory.createOMElement(operation, ns);
        for (int i = 0; i < args.length; i += 2) {
            Object value = args[i + 1];
            for (Object item : value instanceof Object[] ? (Object[]) value : new Object[] { value }) {
                if (item != null) {
                    factory.createOMElement((String) args[i], ns, request).setText(String.valueOf(item));
                }
            }
        }
        _serviceClient.getOptions().setAction("urn:" + operation);
        try {
            return _serviceClient.sendReceive(request);
        } catch (AxisFault fault) {
            OMElement detail = fault.getDetail();
            if (faultType != null && detail != null && faultType.getSimpleName().equals(detail.getLocalName())) {
                try {
                    throw faultType.getConstructor(String.class).newInstance(fault.getMessage());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw fault;
        }
    }

    protected static List<OMElement> children(OMElement element, String name) {
        List<OMElement> children = new ArrayList<OMElement>();
        for (Iterator<OMElement> it = element.getChildElements(); it.hasNext();) {
            OMElement child = it.next();
            if (child.getLocalName().equals(name)) {
                children.add(child);
            }
        }
        return children;
    }

    protected static String text(OMElement element, String name) {
        List<OMElement> children = children(element, name);
        return children.isEmpty() ? null : children.get(0).getText();
    }

    protected static String[] texts(OMElement element, String name) {
        List<String> texts = new ArrayList<String>();
        for (OMElement child : children(element, name)) {
            texts.add(child.getText());
        }
        return texts.toArray(new String[0]);
    }
}
