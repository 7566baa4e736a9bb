/*
 * Brings a gateway host online by signing in to the console, joining its message broker and
 * serving console requests over queues. Initialization sets the Starting state, hands run() to a
 * cached pool and subscribes to host-registered events, and each such event starts the same run
 * again. run() goes through console login, an optional update, broker connection, queue listeners,
 * storing the app info and starting the heartbeat, in that order, and it marks the application
 * Ready or InitializationFailed. The shared GatewayApplication singleton holds the state, the
 * message service and the settings that result.
 */
package com.mimenex.edge.msp.proxy.initialization;

import com.mimenex.edge.msp.proxy.ASBUServiceRequestHandler;
import com.mimenex.edge.msp.proxy.FlashServiceRequestHandler;
import com.mimenex.edge.msp.proxy.GatewayDestinationFactory;
import com.mimenex.edge.msp.proxy.GatewayHostServiceHandler;
import com.mimenex.edge.msp.proxy.GatewayHostServiceImpl;
import com.mimenex.edge.msp.proxy.GatewayUpdater;
import com.mimenex.edge.msp.proxy.HeartbeatService;
import com.mimenex.edge.msp.proxy.InstantVMServiceRequestHandler;
import com.mimenex.edge.msp.proxy.LinuxBackupServerServiceRequestHandler;
import com.mimenex.edge.msp.proxy.OldASBUServiceReauestHandler;
import com.mimenex.edge.msp.proxy.ProductDeployServiceRequestHandler;
import com.mimenex.edge.msp.proxy.RPSService4CPMRequestHandler;
import com.mimenex.edge.msp.proxy.RemoteNativeFacadeRequestHandler;
import com.mimenex.edge.msp.proxy.RemoteNodeServiceRequestHandler;
import com.mimenex.edge.msp.proxy.RemoteShareFolderServiceRequestHandler;
import com.mimenex.edge.msp.proxy.VmwareManagementServiceRequestHandler;
import com.mimenex.framework.jms.IDestinationFactory;
import com.mimenex.framework.jms.MessageService;
import com.mimenex.framework.jms.MethodRequestHandler;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.common.connection.ConsoleConnection;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.eventcenter.EdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.IEdgeEventCenter;
import com.ca.mimenex.edge.app.base.common.eventcenter.events.GatewayHostRegisteredEvent;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.initialization.common.BaseAppInitializer;
import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.SelfSignTrustManager;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.IEdgeService;
import com.ca.mimenex.edge.app.base.webservice.IGatewayHostService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.ConnectionContext;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayConnectInfo;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayLoginInfo;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayProxyUtil;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.GatewayMessageServiceSettings;
import com.ca.mimenex.edge.app.base.webservice.jni.NativeFacade;
import com.ca.mimenex.edge.app.base.webservice.jni.NativeFacadeImpl;

import java.io.File;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.jms.JMSException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.xml.ws.WebServiceException;

import org.apache.activemq.broker.SslContext;
import org.apache.log4j.Logger;

/**
 * Both the initializer and the background task: its run() does the connect work on a pool thread,
 * and onEdgeEvent() can start that work again.
 */
public class RealGatewayMessageServiceInitializer
        extends BaseAppInitializer
        implements Runnable, IEdgeEventCenter.IEdgeEventSubscriber
{
    private static Logger logger = Logger.getLogger(RealGatewayMessageServiceInitializer.class);

    /**
     * Index 2 of the stack trace skips getStackTrace and getLogPrefix itself, so the name is the
     * caller's; called from doInitialization it gives
     * "RealGatewayMessageServiceInitializer.doInitialization(): ".
     */
    private String getLogPrefix()
    {
        return this.getClass().getSimpleName() + "." +
            Thread.currentThread().getStackTrace()[2].getMethodName() + "(): ";
    }
    
    /**
     * Returns right after queuing the connect work, so it does not wait for the console or the
     * broker; the state then moves from Starting to Initializing on the worker thread.
     */
    @Override
    protected void doInitialization()
    {
        String logPrefix = getLogPrefix();
        try
        {
            GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();
            gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Starting);
            logger.info(logPrefix + "Enter");
            
            // Connect the console in a separate thread.
            startConnectingConsoleThread();
            
            // From here on, every GatewayHostRegisteredEvent submits another run(), so a host
            // registered after startup still connects without a restart.
            EdgeEventCenter.getInstance().registerSubscriber(this, new Class[] { GatewayHostRegisteredEvent.class });
        }
        finally
        {
            logger.info(logPrefix + "Leave");
        }
    }

    /**
     * Sets the Stopping state before anything is shut down; only JMSException is caught, so any
     * other failure propagates after the Leave log.
     */
    @Override
    protected void doUninitialization()
    {
        String logPrefix = getLogPrefix();
        try
        {
            logger.info(logPrefix + "Enter");
            
            GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();
            gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Stopping);
            
            try
            {
                MessageService messageService = (MessageService) gatewayApp.getMessageService();

                // The heartbeat is stopped before the message service.
                HeartbeatService.getInstance().stop();
                messageService.stop();
                
                logger.debug(logPrefix + "Stop message service succeed.");
                
            }
            catch (JMSException e)
            {
                logger.error(logPrefix + "Failed to stop message service.", e);
            }
        }
        finally
        {
            logger.info(logPrefix + "Leave");
        }
    }
    
    /**
     * A failure to submit is only logged, so the caller carries on and the state stays as it was
     * set before the call.
     */
    private void startConnectingConsoleThread()
    {
        try
        {
            EdgeExecutors.getCachedPool().submit(this);
        }
        catch (Exception e)
        {
            logger.error("Failed to start the connecting console thread.", e);
        }
    }

    /**
     * Carries the settings loaded by loginConsole together with the connection info returned by
     * the console, so run() can pass each one on to the later steps.
     */
    private class LoginResult
    {
        private GatewayMessageServiceSettings msgSvcSettings;

        private GatewayConnectInfo connInfo;

        public GatewayMessageServiceSettings getMsgSvcSettings()
        {
            return msgSvcSettings;
        }

        public void setMsgSvcSettings(
                GatewayMessageServiceSettings msgSvcSettings)
        {
            this.msgSvcSettings = msgSvcSettings;
        }

        public GatewayConnectInfo getConnInfo()
        {
            return connInfo;
        }

        public void setConnInfo(GatewayConnectInfo connInfo)
        {
            this.connInfo = connInfo;
        }
    }
    
    /**
     * Any exception from a step skips all the steps after it and ends in InitializationFailed; the
     * steps themselves retry only the failures they recognize.
     */
    @Override
    public void run()
    {
        try
        {
            logger.info(this.getClass().getSimpleName() + ": Initializing gateway host ...");
            
            GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();
            gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Initializing);
            
            // Login console and get connection information
            LoginResult loginResult = loginConsole();

            // Update the gateway if needed
            if (loginResult.getConnInfo().isNeedToUpdate())
            {
                // The update is run with the settings loaded during login, before the broker
                // connection is made.
                logger.info(this.getClass().getSimpleName() + ": Gateway need to be updated, launch the updater. " + 
                    "Console version: " + loginResult.getConnInfo().getConsoleVersion());

                gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Updating);
                GatewayUpdater.getInstance().doUpdate(loginResult.getMsgSvcSettings());
            }
            
            // Login remote broker and listen queues
            connectMessageQueueBroker(loginResult.getConnInfo());
            
            // Listen to request and response queues
            listenToQueues((MessageService) gatewayApp.getMessageService(), loginResult.getConnInfo());
            
            // set information into application object
            setAppInfo(loginResult.getMsgSvcSettings(), loginResult.getConnInfo());
            
            // The heartbeat starts only after the queues are listened to and the app info is
            // stored.
            startHeartbeatThread(loginResult.getConnInfo());
            
            // Ready is set before the console is told; a failed notification is only logged inside
            // notifyConsoleGatewayHostIsReady, so it never turns Ready into InitializationFailed.
            gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Ready);
            
            logger.info(this.getClass().getSimpleName() + ": Gateway host initialized successfully.");
            
            //Notify Console Edge Gateway is ready
            notifyConsoleGatewayHostIsReady(loginResult.getMsgSvcSettings());
        }
        catch (Exception e)
        {
            logger.error( this.getClass().getSimpleName() + ": Error initializing gateway host.", e);
            
            // Mark the gateway as failed
            GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();
            // The state is read from the singleton again here because the local from the try block
            // is out of scope.
            gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.InitializationFailed);
        }
    }
    
    /**
     * Two nested retry loops: the outer one reloads settings and retries the connection, the inner
     * one retries the login on the same service; every failure is logged once and rethrown.
     */
    private LoginResult loginConsole() throws Exception
    {
    	logger.info(this.getClass().getSimpleName() + ": Login console ...");
        
        try
        {
            // Declared outside the loop so each attempt to connect overwrites them.
            GatewayMessageServiceSettings msgSvcSettings = null;
            IEdgeGatewayService gatewayService = null;
            GatewayConnectInfo connInfo = null;
            // Start of the elapsed time that sets the backoff for connection retries; see
            // getRetryInterval.
            long startTime = getCurrentTimeInSecs();
            while (true)
            {
                // Load gateway configuration
                try
                {
                    // Loaded again on every outer attempt, so changes to the settings take effect
                    // on the next connection retry; a load or validation failure is never retried.
                    msgSvcSettings = GatewayMessageServiceSettings.load();
                    if (!msgSvcSettings.isValid())
                        throw new Exception("Invalid gateway settings. Gateway settings: " + msgSvcSettings);
                }
                catch (Exception e)
                {
                    throw new Exception("Error to load gateway settings or invalid gateway settings.", e);
                }
                
                // Connect console
                try
                {
                    // Any connection failure is retried without limit; only an interrupted sleep
                    // ends the loop with an exception.
                    gatewayService = EdgeGatewayBean.connectConsole(msgSvcSettings.getConsoleHost(),
                        msgSvcSettings.getConsolePort(), msgSvcSettings.getConsoleProtocol(), EdgeGatewayProxyUtil.getRegistyProxyInfo());
                }
                catch (Exception e)
                {
                	// For example, 400 seconds after the first attempt the wait is 10000 ms, and
                	// after 600 seconds it is 30000 ms.
                	int interval = getRetryInterval(getCurrentTimeInSecs() - startTime);
                    try
                    {
                        Thread.sleep(interval);
                    }
                    catch (InterruptedException e2)
                    {
                        throw e2;
                    }
                    continue;
                }

                // Login console
                GatewayLoginInfo loginInfo = new GatewayLoginInfo();
                // The UUIDs come from the settings loaded on this outer pass.
                loginInfo.setConsoleUuid(msgSvcSettings.getConsoleUuid());
                loginInfo.setGatewayUuid(msgSvcSettings.getGatewayUuid());
                loginInfo.setHostUuid(msgSvcSettings.getHostUuid());
                // The host version field is filled from EdgeGatewayBean.getConsoleVersion().
                loginInfo.setHostVersion(EdgeGatewayBean.getConsoleVersion());
                // Tells the console whether a reboot flag file exists on this host; see
                // getRebootFlag.
                loginInfo.setHasRebootFlag(getRebootFlag());
                
                connInfo = null;
                // Resets the clock so login retries start again at the 5 second interval, whatever
                // time the connection retries used up.
                startTime = getCurrentTimeInSecs();
                while (true)
                {
                    try
                    {
                        // Only two failures lead to a retry: an EdgeServiceFault whose code is
                        // Common_Service_Webservice_NotReady, and a WebServiceException caused by
                        // SocketTimeoutException; anything else is rethrown from the inner loop.
                        connInfo = gatewayService.gatewayLogin(loginInfo);
                    }
                    catch (Exception e)
                    {
                    	boolean bNeedReConn = false;
                    	if(e instanceof EdgeServiceFault)
                    	{
	                        String consoleErrorCode = ((EdgeServiceFault) e).getFaultInfo().getCode();
	                        if (consoleErrorCode.equals(EdgeServiceErrorCode.Common_Service_Webservice_NotReady))
	                        {
	                            logger.error("The console is not ready yet, will wait for some time and try again.");
	                            bNeedReConn = true;
	                        }
                    	}
                    	else if( (e instanceof WebServiceException) && (e.getCause() != null))
                        {
                            // A WebServiceException with no cause, or with a cause of another
                            // type, leaves bNeedReConn false and is rethrown.
                            if (e.getCause() instanceof SocketTimeoutException)
                            {
                                logger.error("GatewayService.gatewayLogin catch SocketTimeoutException, will wait for some time and try again.");
                                bNeedReConn = true;
                            }
                        }
                        if (!bNeedReConn)
                            throw e;
                        
                    	// Same backoff table as the connection retries, counted from the reset
                    	// startTime.
                    	int interval = this.getRetryInterval(getCurrentTimeInSecs() - startTime);
                        try
                        {
                            Thread.sleep(interval);
                        }
                        catch (InterruptedException e2)
                        {
                            throw e2;
                        }
                        continue;
                    }
                    
                    // Set the MQ broker host and port to the console host and port.
                    connInfo.setMqBrokerHost(msgSvcSettings.getConsoleHost());
                    // The broker host and port the console sent are replaced by the console's host
                    // and port, so makeConsoleBrokerUrl fills its placeholders with these.
                    connInfo.setMqBrokerPort(msgSvcSettings.getConsolePort());
                    
                    LoginResult result = new LoginResult();
                    result.setMsgSvcSettings(msgSvcSettings);
                    result.setConnInfo(connInfo);
                    
                    logger.info(this.getClass().getSimpleName() + ": Logging in console succeed. Gateway connection info: " + connInfo);
                    
                    return result;
                }
            }
        }
        catch (Exception e)
        {
        	// Also reached by an InterruptedException from a retry sleep, which ends in
        	// InitializationFailed in run().
        	logger.error(this.getClass().getSimpleName() + ": Failed to login console.", e);
            throw e;
        }        
    }
    
    /**
     * True when either of two flag files exists in the Temp folder under the directory reported by
     * NativeFacade; false only when both are absent.
     */
    private boolean getRebootFlag()
    {
        NativeFacade nativeFacade = new NativeFacadeImpl();
        String windowsDir = nativeFacade.getWindowsDirectory();
        // For a directory "X" this gives "X\\Temp"; paths are joined with backslashes only.
        String tempFolder = makeSubPath(windowsDir, "Temp");
        
        String flagFilePath = makeSubPath(tempFolder, "as_reboot_d2d.ini");
        File flagFile = new File(flagFilePath);
        if (flagFile.exists())
            return true;
        
        flagFilePath = makeSubPath(tempFolder, "as_reboot_update_cm.ini");
        flagFile = new File(flagFilePath);
        if (flagFile.exists())
            return true;
        
        return false;
    }
    
    /**
     * Adds a backslash only when the parent lacks one, so "A" and "A\\" both give "A\\B" for sub
     * path "B".
     */
    private String makeSubPath(String parentPath, String subPath)
    {
        String finalPath = parentPath;
        if (!finalPath.endsWith("\\"))
            finalPath = finalPath + "\\";
        return finalPath + subPath;
    }
    
    /**
     * Connects through a ConsoleConnection from the IConnectionFactory bean; try-with-resources
     * closes that connection on return and on exception.
     */
    private GatewayConnectInfo loginConsole_bak(GatewayMessageServiceSettings msgSvcSettings) throws Exception
    {
        // Prepare connection context
        ConnectionContext context = new ConnectionContext(msgSvcSettings.getConsoleProtocol(), 
                msgSvcSettings.getConsoleHost(), msgSvcSettings.getConsolePort());
        context.setAuthUuid(msgSvcSettings.getConsoleUuid());
        
        // Connect console
        IConnectionFactory connectionFactory = EdgeFactory.getBean(IConnectionFactory.class);
        try (ConsoleConnection connection = connectionFactory.createConsoleConnection(context))
        {
        	// Retries the connection for about five minutes before the login call is made; see
        	// tryConnectConcole.
        	tryConnectConcole(connection);
            
            // Login console
            GatewayLoginInfo loginInfo = new GatewayLoginInfo();
            loginInfo.setConsoleUuid(msgSvcSettings.getConsoleUuid());
            loginInfo.setGatewayUuid(msgSvcSettings.getGatewayUuid());
            loginInfo.setHostUuid(msgSvcSettings.getHostUuid());
            
            // The login info here carries only the three UUIDs, with no host version or reboot
            // flag.
            GatewayConnectInfo connInfo = ((IEdgeService) connection.getService()).gatewayLogin(loginInfo);

            return connInfo;
        }
    }
    
    /**
     * One step of the backoff table: once secondsPassed seconds have gone by since the first
     * attempt, retries wait interval seconds.
     */
    class RetryAndTimesRelationship
    {
    	private long secondsPassed;
    	private int interval;
    	
    	public RetryAndTimesRelationship(long secondsPassed,int interval)
    	{
    		this.secondsPassed = secondsPassed;
    		this.interval = interval;    		
    	}
    	
    	public long getSecondsPassed()
    	{
    		return secondsPassed;
    	}
    	public int getInterval()
    	{
    		return interval;
    	}
    }    
    
    /**
     * Must stay in ascending order of secondsPassed, because getRetryInterval scans from the end
     * and takes the first threshold not above the elapsed time.
     */
    private RetryAndTimesRelationship[] retryIntervalSettings = new RetryAndTimesRelationship[] 
    {
    		new RetryAndTimesRelationship(0, 5),
    		new RetryAndTimesRelationship(300, 10),
    		new RetryAndTimesRelationship(600, 30),
    };
    
    /**
     * Returns milliseconds for Thread.sleep: 0 to 299 seconds gives 5000, 300 to 599 gives 10000,
     * and 600 or more gives 30000.
     */
    private int getRetryInterval(long secondsPassed)
    {
    	// Since the first threshold is 0, this 60 is kept only when secondsPassed is negative, as
    	// when the clock moves back.
    	int interval = 60;
    	for (int i = retryIntervalSettings.length - 1; i >= 0; i--)
        {
            if (secondsPassed >= retryIntervalSettings[i].getSecondsPassed())
            {
                interval = retryIntervalSettings[i].getInterval();
                break;
            }
        }
    	// The table holds seconds, so the value is multiplied here; for example 30 becomes 30000
    	// ms.
    	return interval * 1000;
    }
    
    private void tryConnectConcole(ConsoleConnection connection) throws Exception
    {
        // Console connection patience is configured to 5 minutes
        int tryDuration = 300;// in seconds
        int tryInterval = 5;
        // 300 / 5 + 1 = 61 attempts, and the sleep also runs after the last failure, so the whole
        // span can reach about 305 seconds.
        int totalTryCount = tryDuration / tryInterval + 1;
        Exception exception = null;
        for (int i = 0; i < totalTryCount; i++)
        {
            try
            {
                connection.connect(false);
                return;
            }
            catch (Exception e)
            {
                exception = e;
                try
                {
                    Thread.sleep(tryInterval * 1000);
                }
                catch (InterruptedException e2)
                {
                    return;
                }
            }
        }
        
        // After all attempts fail, the last exception caught is thrown, not the first.
        if (exception != null)
            throw exception;
    }
    
    private String makeConsoleBrokerUrl(GatewayConnectInfo connInfo)
    {
        String url = connInfo.getMqBrokerUrl();
        url = url.replace("$BROKER_HOST", connInfo.getMqBrokerHost());
        url = url.replace("$BROKER_PORT", Integer.toString(connInfo.getMqBrokerPort()));
        // Logged before $BROKER_PARAM is replaced, so the proxy parameter is not in this log line.
        logger.info("remote gateway connect broker url : " + url);
        String proxyInfo = EdgeGatewayProxyUtil.getBrokerProxyParam();
        // The proxy parameter is read again on each call, so every connection retry uses the
        // current proxy setting.
        url = url.replace("$BROKER_PARAM", proxyInfo);
        
        if((proxyInfo != null) && (!proxyInfo.equalsIgnoreCase("")))
        {
            logger.info("remote gateway use proxy!");
        }
        
        return url;
    }

    /**
     * Retries without limit with the getRetryInterval backoff; the loop ends on a successful start
     * or when the sleep is interrupted.
     */
    private void connectMessageQueueBroker(GatewayConnectInfo connInfo)
    {
    	logger.info(this.getClass().getSimpleName() + ": Connecting message queue broker ...");

    	long startTime = getCurrentTimeInSecs();
    	
    	while (true)
    	{
    		try
    		{    
	    		// The URL and SSL setup are rebuilt on every attempt, not once before the loop.
	    		String brokerUrl = makeConsoleBrokerUrl(connInfo);

		        // Connect message queue broker
		        GatewayApplication gatewayApp = (GatewayApplication) UDPApplication.getInstance();            
		        MessageService messageService = (MessageService) gatewayApp.getMessageService();
		        
		        // The SSL context is installed immediately before start, on the same thread.
		        prepareTrustAllSSLEnv();
		        
		        messageService.start(brokerUrl, connInfo.getMqBrokerUsername(), 
		            connInfo.getMqBrokerPassword());
		        
		        logger.info(this.getClass().getSimpleName() + ": Connecting to message queue broker succeed.");
		        
		        break;
    		}
    		catch (Exception e1)
    		{
    			logger.error(this.getClass().getSimpleName() + ": Failed to connect to message queue broker. Error message: " + e1.getMessage());
    			
    			// startTime is set once before the loop, so waits grow from 5 s to 10 s after five
    			// minutes and to 30 s after ten minutes of failures.
    			int interval = getRetryInterval(getCurrentTimeInSecs() - startTime);
	            try
	            {
	                Thread.sleep(interval);
	            }
	            catch (InterruptedException e2)
	            {
	                break;
	            }
    		}
    	}
    }
    
    /**
     * Builds a TLS context with no key managers, a SelfSignTrustManager and a new SecureRandom,
     * and installs it as ActiveMQ's current SslContext.
     */
    private void prepareTrustAllSSLEnv() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
    {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(new X509KeyManager[0], new TrustManager[] { new SelfSignTrustManager(null) }, new SecureRandom());

        // Wraps the JSSE context in ActiveMQ's SslContext type, which is the type
        // setCurrentSslContext takes.
        SslContext sslt = new SslContext();
        sslt.setSSLContext(sc);
        SslContext.setCurrentSslContext(sslt);
    }
    
    /**
     * Listens to the response queue before the request queue, so replies to calls the gateway
     * makes to the console can be received as soon as console requests are handled.
     */
    private void listenToQueues(MessageService messageService, GatewayConnectInfo connInfo)
            throws JMSException
    {
        try
        {
            // Create gateway host service instance
            IGatewayHostService gatewayHostService = new GatewayHostServiceImpl();

            // Register the service for web service class
            EdgeFactory.registerSingleton(IGatewayHostService.class, gatewayHostService);
            
            // Listen to the queue of invocation-to-console
            IDestinationFactory toConsoleResponseDestFactory = new GatewayDestinationFactory(
                connInfo.getToConsoleResponseQueue());
            // Both queue names come from the connection info the console sent at login; responses
            // run on the shared cached pool.
            messageService.listenResponse(toConsoleResponseDestFactory,
                EdgeExecutors.getCachedPool(), null);
            
            logger.info(this.getClass().getSimpleName() + ": Listened to the invocation-to-console response queue.");
            
            // Register request handlers
            MethodRequestHandler[] handlers = {
                    new FlashServiceRequestHandler(),
                    new RPSService4CPMRequestHandler(),
                    new RemoteNativeFacadeRequestHandler(),
                    new ProductDeployServiceRequestHandler(),
                    new VmwareManagementServiceRequestHandler(),
                    new RemoteShareFolderServiceRequestHandler(),
                    new ASBUServiceRequestHandler(),
                    new LinuxBackupServerServiceRequestHandler(),
                    new InstantVMServiceRequestHandler(),
                    new RemoteNodeServiceRequestHandler(),
                    new GatewayHostServiceHandler(),
                    new OldASBUServiceReauestHandler() };
            
            // Listen to the queue of invocation-from-console
            IDestinationFactory fromConsoleRequestDestFactory = new GatewayDestinationFactory(
                connInfo.getFromConsoleRequestQueue());
            // Incoming console requests are passed to the handlers above; all listeners share the
            // cached pool from EdgeExecutors.
            messageService.listenRequest(fromConsoleRequestDestFactory,
                EdgeExecutors.getCachedPool(), null, handlers);
            
            logger.info(this.getClass().getSimpleName() + ": Listened to the invocation-from-console request queue.");
        }
        catch (Exception e)
        {
            logger.error(this.getClass().getSimpleName() + ": Error listening to requests and responses come from console.", e);
            throw e;
        }
    }
    
    /**
     * Called only after the broker and queues are up, so other code does not find the settings and
     * connection info in the application until then.
     */
    private void setAppInfo(GatewayMessageServiceSettings msgSvcSetting, GatewayConnectInfo connInfo)
    {
        GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();        
        gatewayApp.setMessageServiceSettings(msgSvcSetting);        
        gatewayApp.setGatewayConnectInfo(connInfo);
    }

    /**
     * Events of other types are ignored; each registered-host event starts a new connect run, even
     * when an earlier one has not finished.
     */
    @Override
    public void onEdgeEvent(IEdgeEventCenter.IEdgeEvent event, Object publisher)
    {
        if (event instanceof GatewayHostRegisteredEvent)
        {
            logger.info("Got event for gateway host registered, start the connecting console thread.");
            GatewayHostRegisteredEvent ghrEvent = (GatewayHostRegisteredEvent) event;
            
            //generate the default register configuration for the console
            EdgeCommonUtil.generateRegConfigration(ghrEvent.getConsoleUuid());
            // The registration configurations are generated for the console UUID in the event
            // before the connect run is queued.
            EdgeCommonUtil.generateRegRPSConfigration(ghrEvent.getConsoleUuid());

            startConnectingConsoleThread();
        }
    }
    
    /**
     * Whole seconds since the epoch; integer division drops the rest, so 1999 ms gives 1.
     */
    private long getCurrentTimeInSecs()
    {
        Date currentTime = new Date();
        return (currentTime.getTime())/1000;
    }
    
    /**
     * The interval from the console is set before start so the service uses it from the first
     * beat.
     */
    private void startHeartbeatThread(GatewayConnectInfo connInfo)
    {
    	HeartbeatService.getInstance().setHeartbeatInterval(connInfo.getHeartbeatInterval());
    	HeartbeatService.getInstance().start();
    }
    
    /**
     * Gets the gateway service bean from EdgeFactory and sends the gateway and host UUIDs; any
     * failure is logged and swallowed, so the application stays Ready.
     */
    private void notifyConsoleGatewayHostIsReady(GatewayMessageServiceSettings msgSvcSetting)
    {
        String logPrefix = getLogPrefix();
        try
        {
            IEdgeGatewayService gatewayService = EdgeFactory.getBean(IEdgeGatewayService.class);
            gatewayService.announceGatewayHostReady(msgSvcSetting.getGatewayUuid(), msgSvcSetting.getHostUuid());
        }
        catch(Exception e)
        {
            logger.error(logPrefix + "Error nofitying console the gateway host is ready.", e);
        }
    }
}
