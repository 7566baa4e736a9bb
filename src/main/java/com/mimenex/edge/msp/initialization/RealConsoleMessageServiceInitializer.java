/*
 * Brings the console's JMS message service up in the background and stops it on shutdown.
 * doInitialization marks the console Starting and hands this object to a pooled thread. Its run
 * method connects the MessageService stored on the ConsoleApplication to the broker, retrying
 * every five seconds on database errors, and starts queue listeners for every known gateway. It
 * then moves the state to Ready, or to InitializationFailed. The same object also creates
 * exception handlers for web service proxies and adds listeners for gateways registered later.
 * doUninitialization stops the contact-time updater and then the message service.
 */
package com.mimenex.edge.msp.initialization;

import com.mimenex.edge.msp.GatewayListener;
import com.mimenex.edge.msp.MessageServiceExceptionHandler;
import com.mimenex.framework.jms.MessageService;
import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.IEdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEventForConsole;
import com.ca.mimenex.edge.app.base.common.udpapplication.ConsoleApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.initialization.common.BaseAppInitializer;
import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.util.SelfSignTrustManager;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.EdgeWebServiceProxyFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeRegistryInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.exception.EdgeExceptionHandler;
import com.ca.mimenex.edge.app.base.webservice.exception.ExceptionHandler;
import com.ca.mimenex.edge.app.base.webservice.gateway.GatewayContactTimeUpdater;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.ConsoleMessageServiceSettings;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.jms.JMSException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.apache.activemq.broker.SslContext;
import org.apache.log4j.Logger;

public class RealConsoleMessageServiceInitializer extends BaseAppInitializer implements EdgeWebServiceProxyFactory.IExceptionHandlerFactory,
        IEdgeEventCenter.IEdgeEventSubscriber,
        Runnable
{

    private static Logger logger = Logger.getLogger(RealConsoleMessageServiceInitializer.class);

    private String getLogPrefix()
    {
        // Index 0 of the stack trace is getStackTrace and 1 is this method, so index 2 is normally
        // the caller, giving a prefix such as "RealConsoleMessageServiceInitializer.run(): ".
        return getClass().getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + "(): ";
    }
    @Override
    protected void doInitialization()
    {

        try
        {
            logger.info(getLogPrefix() + "Enter");

            ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
            consoleApp.setConsoleAppState(ConsoleApplication.ConsoleAppState.Starting);

            // The real work happens in run on a pooled thread, so this method returns at once with
            // the state still Starting.
            EdgeExecutors.getCachedPool().submit(this);
            logger.info(getLogPrefix() + "The thread for instializing message service started.");
        }
        finally
        {
            logger.info(getLogPrefix() + "Leave");
        }
    }

    @Override
    protected void doUninitialization()
    {
        try
        {
            logger.info(getLogPrefix() + "Enter");

            ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
            consoleApp.setConsoleAppState(ConsoleApplication.ConsoleAppState.Stopping);

            // stop thread
            GatewayContactTimeUpdater.getInstance().stop();

            // stop message service
            try
            {
                // Assumes the object stored on the console application is a MessageService, as the
                // components assembler sets it.
                MessageService messageService = (MessageService) consoleApp.getMessageService();
                messageService.stop();
            }
            catch (JMSException e)
            {
                // A stop failure is only logged; shutdown carries on and the state stays Stopping.
                logger.error(getLogPrefix() + "Failed to stop message service.", e);
            }
        }
        finally
        {
            logger.info(getLogPrefix() + "Leave");
        }
    }

    @Override
    public void run()
    {

        // The loop ends only through a break: on success, on an interrupted retry wait, or on a
        // non-database failure.
        while (true)
        {
            try
            {
                ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
                // Set again on every attempt, so a retry after a database error shows Initializing
                // rather than a stale state.
                consoleApp.setConsoleAppState(ConsoleApplication.ConsoleAppState.Initializing);

                initMessageService();

                // The contact-time updater starts only after the whole initMessageService sequence
                // has succeeded.
                GatewayContactTimeUpdater.getInstance().start();
                consoleApp.setConsoleAppState(ConsoleApplication.ConsoleAppState.Ready);
                break;
            }
            catch (DaoException e)
            {
                // A DaoException from any step makes the next pass rerun initMessageService from
                // its first step, including messageService.start.
                logger.error(
                        getLogPrefix()
                                + "Failed to initialize message service due to database problem, wait for several seconds and try again.",
                        e);
                try
                {
                    // If interrupted during this five-second wait, the loop ends with no further
                    // attempt, and the state stays Initializing as set at the top of the attempt.
                    Thread.sleep(5000);
                }
                catch (InterruptedException ee)
                {
                    // interrupted while waiting: give up retrying
                    break;
                }
            }
            catch (Exception e)
            {
                // Any other exception is final: the state becomes InitializationFailed and no
                // retry follows.
                logger.error(getLogPrefix() + "Failed to initialize message service.", e);
                ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
                consoleApp.setConsoleAppState(ConsoleApplication.ConsoleAppState.InitializationFailed);
                break;
            }
        }
    }

    private void initMessageService() throws Exception
    {
        logger.info(getLogPrefix() + "Begin to initialize message service for console...");
        // From here on this object's create method supplies the exception handler chain for web
        // service proxies.
        EdgeWebServiceProxyFactory.setExceptionHandlerFactory(this);

        IEdgeGatewayLocalService gatewayService = EdgeFactory
                .getBean(IEdgeGatewayLocalService.class);

        try
        {
            ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
            MessageService messageService = (MessageService) consoleApp.getMessageService();
            logger.info(getLogPrefix() + "MessageService Begain Start.");
            prepareTrustAllSSLEnv();

            ConsoleMessageServiceSettings setting = consoleApp.getMessageServiceSettings();
            logger.info(getLogPrefix() + "Message client Broker URL is " + setting.getClientBrokerURL());
            // The empty initial value is always replaced by one of the two branches below.
            String brokerUrl = "";
            if (setting.isUseVM())
            {
                brokerUrl = setting.getClientVMBrokerURL();
            }
            else
            {
                brokerUrl = makeConsoleBrokerUrl(setting);
            }
            // The broker username and password come from the gateway service, not from the
            // settings object.
            messageService.start(brokerUrl, gatewayService.getMqBrokerUsername(), gatewayService.getMqBrokerPassword());

            logger.info(getLogPrefix() + "MessageService End Start.");
            logger.info(getLogPrefix() + "MessageService Begain listen gateway request and response.");
            // Listeners for every gateway already known are attached before the event subscription
            // below, which covers gateways registered afterwards.
            listenGatewayRequestAndResponse(messageService);

            logger.info(getLogPrefix() + "Initialize message queue succeed.");

        }
        catch (JMSException e)
        {
            logger.error(getLogPrefix() + "Failed to start message queue broker.", e);
            // Rethrowing keeps the original exception, so a DaoException raised inside the try
            // still reaches run's DaoException branch and is retried.
            throw e;
        }
        catch (Exception e)
        {
            logger.error(getLogPrefix() + "Failed to start message service.", e);
            throw e;
        }

        // Reached only after the message service started and listeners were attached; a failed
        // attempt leaves no subscription.
        EdgeEventCenter.getInstance().registerSubscriber(this, new Class[] { GatewayHostRegisteredEventForConsole.class });

        // These gateway-service calls run only once messaging is up; any exception they throw
        // propagates to run and follows the same retry-or-fail rules.
        gatewayService.checkFirstRuns();

        gatewayService.ensureLocalSite();
        gatewayService.checkGatewayVersions();
        logger.info(getLogPrefix() + "Message service for console was intialized successfully.");
    }

    private void prepareTrustAllSSLEnv() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
    {
        // trust self-signed certificates on the broker connection
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The empty key manager array means no client certificate is offered on the connection.
        sslContext.init(new X509KeyManager[] {}, new TrustManager[] { new SelfSignTrustManager(null) },
                new SecureRandom());

        SslContext brokerSslContext = new SslContext();
        brokerSslContext.setSSLContext(sslContext);
        // Installed before messageService.start is called, so the broker connection made by start
        // can use this context.
        SslContext.setCurrentSslContext(brokerSslContext);
    }

    private String makeConsoleBrokerUrl(ConsoleMessageServiceSettings msgSvcSetting)
    {
        // The URL is a template whose placeholders are filled in below.
        String url = msgSvcSetting.getClientBrokerURL();
        url = url.replace("$BROKER_PROTOCOL", msgSvcSetting.getProtocol());
        url = url.replace("$BROKER_HOST", "localhost");
        EdgeRegistryInfo edgeInfo = CommonUtil.getApplicationRegistryInfo();
        url = url.replace("$BROKER_PORT", Integer.toString(msgSvcSetting.getProtocol().equalsIgnoreCase("tcp")
                ? msgSvcSetting.getPort() : edgeInfo.getWebServerPort()));
        // The parameter placeholder is always replaced with an empty string.
        url = url.replace("$BROKER_PARAM", "");
        return url;
    }

    @Override
    public ExceptionHandler create(ExceptionHandler handler)
    {
        // The returned MessageServiceExceptionHandler is always the head of the chain. A given
        // handler is attached after it, with the EdgeExceptionHandler attached to that handler.
        // With null, the EdgeExceptionHandler is attached directly to the head.
        ExceptionHandler messageServiceExceptionHandler = new MessageServiceExceptionHandler();
        ExceptionHandler guardExceptionHandler = new EdgeExceptionHandler();
        if (handler != null)
        {
            handler.add(guardExceptionHandler);
            messageServiceExceptionHandler.add(handler);
        }
        else
        {
            messageServiceExceptionHandler.add(guardExceptionHandler);
        }
        return messageServiceExceptionHandler;
    }

    private void listenGatewayRequestAndResponse(MessageService messageService) throws Exception
    {
        IEdgeGatewayLocalService gatewayService = EdgeFactory
                .getBean(IEdgeGatewayLocalService.class);
        try
        {
            logger.info(getLogPrefix() + "Get all gateways");
            List<GatewayEntity> allGateways = gatewayService.getAllGateways();
            logger.info(getLogPrefix() + "listenRequestAndResponse for all gateways.");
            // All gateways are passed in one call, so an empty list from the service simply
            // attaches no listeners.
            GatewayListener.getInstance().listenRequestAndResponse(messageService, allGateways);
        }
        catch (Exception e)
        {
            logger.error("Failed to get all gateways.", e);
            throw e;
        }

    }

    @Override
    public void onEdgeEvent(IEdgeEventCenter.IEdgeEvent event, Object publisher)
    {
        // The subscription registered only this event class, but the type check keeps the cast
        // below from failing on any other event.
        if (event instanceof GatewayHostRegisteredEventForConsole)
        {
            GatewayHostRegisteredEventForConsole ghrEvent = (GatewayHostRegisteredEventForConsole) event;
            try
            {
                ConsoleApplication consoleApp = (ConsoleApplication) UDPApplication.getInstance();
                MessageService messageService = (MessageService) consoleApp.getMessageService();
                // Attaches listeners for just the newly registered gateway, using the same shared
                // MessageService.
                GatewayListener.getInstance().listenRequestAndResponse(messageService, ghrEvent.getGateway());
            }
            catch (Exception e)
            {
                // Failures are logged and not rethrown, so the publisher never sees an exception
                // from this subscriber.
                logger.error("Error listen to queues for new gateway. Gateway: " + ghrEvent.getGateway(), e);
            }
        }
    }
}
