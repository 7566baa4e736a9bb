/*
 * Checks how the console's exception chain turns message service failures into EdgeServiceFault.
 * Timeouts name the site from the request queue, and JMS errors keep their message. Other
 * exceptions go to the caller's handler first and become faults only when it declines them. It
 * also checks that a site without a gateway gets no request queue, and how the module classifies
 * exceptions.
 */
package com.mimenex.edge.msp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.SiteInfo;
import com.ca.mimenex.edge.app.base.webservice.exception.ExceptionHandler;
import com.ca.mimenex.edge.app.base.webservice.gateway.QueueType;
import com.mimenex.edge.msp.initialization.RealConsoleMessageServiceInitializer;
import com.mimenex.framework.jms.MessageServiceContext;
import com.mimenex.framework.jms.MethodRequest;
import com.mimenex.framework.jms.exceptions.AcknowledgementTimeoutException;
import com.mimenex.framework.jms.exceptions.MessageServiceNotInitException;
import com.mimenex.framework.jms.exceptions.ResponseTimeoutException;

import javax.jms.JMSException;

import org.junit.Test;

/** How failed calls to a site reach console code. */
public class MessageServiceExceptionHandlerTest {

    /**
     * A queue factory for a named site with a null gateway. That is enough for the timeout
     * messages to name the site, but it cannot create a destination.
     */
    private static MessageServiceContext siteContext(String siteName) {
        SiteInfo site = new SiteInfo();
        site.setName(siteName);
        MessageServiceContext context = new MessageServiceContext();
        context.setRequestDestinationFactory(new ConsoleDestinationFactory(null, QueueType.InvocFromConsoleReq, site));
        return context;
    }

    /**
     * Expects handle to throw a fault and returns it; if handle returns normally, fail throws an
     * AssertionError, which this catch does not take.
     */
    private static EdgeServiceFault handle(ExceptionHandler chain, Throwable e) {
        try {
            chain.handle(e);
            fail();
            return null;
        } catch (EdgeServiceFault fault) {
            return fault;
        }
    }

    @Test
    public void consoleChainNamesTheSiteAndLeavesOtherExceptionsToTheNextHandler() throws Exception {
        // A one-element array lets the anonymous handler record the exception it was given.
        final Throwable[] seen = new Throwable[1];
        ExceptionHandler caller = new ExceptionHandler() {
            protected boolean handleTargetException(Throwable t) {
                seen[0] = t;
                // Claims only IllegalStateException, returning true so the chain reports it as
                // handled.
                return t instanceof IllegalStateException;
            }
        };
        ExceptionHandler chain = new RealConsoleMessageServiceInitializer().create(caller);
        MethodRequest request = new MethodRequest();

        EdgeServiceFault fault = handle(chain, new AcknowledgementTimeoutException(siteContext("Branch"), request, 1000));
        assertEquals(EdgeServiceErrorCode.Common_Service_General, fault.getFaultInfo().getCode());
        assertTrue(fault.getMessage(), fault.getMessage().contains("site Branch did not acknowledge"));
        assertTrue(handle(chain, new ResponseTimeoutException(siteContext("Branch"), request, 1000)).getMessage()
                .contains("site Branch did not answer"));
        assertEquals("Broker gone", handle(chain, new JMSException("Broker gone")).getMessage());
        // The timeout and JMS cases were all settled before the caller's handler ran, so it saw
        // nothing.
        assertNull(seen[0]);

        // The caller's handler takes the IllegalStateException, so handle returns true and throws
        // nothing.
        assertTrue(chain.handle(new IllegalStateException("caller's")));
        // An exception no handler claims becomes a fault that keeps its message.
        assertEquals("other", handle(chain, new IllegalArgumentException("other")).getMessage());
    }

    @Test
    public void invalidGatewayGetsNoQueue() {
        try {
            siteContext("Branch").getRequestDestinationFactory().createDestination(null);
            fail();
        } catch (JMSException e) {
            // The destination is refused because of the null gateway, before the null session is
            // used.
            assertEquals("Invalid gateway.", e.getMessage());
        }
    }

    @Test
    public void moduleClassifiesOnlyMessageServiceExceptions() {
        MessageServiceModuleImpl module = MessageServiceModuleImpl.getInstance();
        AcknowledgementTimeoutException timeout = new AcknowledgementTimeoutException(siteContext("Branch"), new MethodRequest(), 1);

        // Only the acknowledgement timeout counts as a connection timeout. A plain
        // RuntimeException converts to null, and null is not a message service exception.
        assertTrue(module.isConnectionTimeoutException(timeout));
        assertFalse(module.isConnectionTimeoutException(new ResponseTimeoutException(siteContext("Branch"), new MethodRequest(), 1)));
        assertEquals("The message service of the console is not initialized.",
                module.getLocalizedMessageOfException(new MessageServiceNotInitException()));
        assertNull(module.convertExceptionToEdgeServiceFault(new RuntimeException()));
        assertFalse(module.isMessageServiceException(null));
    }
}
