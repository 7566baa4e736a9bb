/*
 * Sends a periodic heartbeat from the gateway to the console through a Quartz scheduler, and
 * starts an upgrade when the console answers that one is needed. start builds the scheduler and
 * schedules HeartbeatJob. setHeartbeatInterval either stores the interval for the next start or
 * reschedules the running job, and stop shuts the scheduler down. The scheduler field doubles as
 * the running flag: it is non-null only between a start that got a scheduler and the next stop.
 */
package com.mimenex.edge.msp.proxy;

import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IEdgeGatewayService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatParam;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayHostHeartbeatResponse2;
import com.ca.mimenex.edge.app.base.webservice.gateway.EdgeGatewayBean;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class HeartbeatService
{
	private static Logger logger = Logger.getLogger(HeartbeatService.class);
	
	/**
	 * Eager singleton paired with the private constructor below.
	 */
	private static HeartbeatService instance = new HeartbeatService();

	/**
	 * Null means not running; start, stop and setHeartbeatInterval all branch on this.
	 */
	private Scheduler scheduler = null;
	
	/**
	 * Seconds between heartbeats; 0 means not set, and start then uses 1800, which is 30 minutes.
	 */
	private int interval = 0;
	
	private HeartbeatService()
	{}
	
	public static HeartbeatService getInstance()
	{
		return instance;
	}
	
	public void start()
	{
		String logPrefix = getClass().getSimpleName() + ".start(): ";
		logger.info(logPrefix + "Start heartbeat thread...");
		
		// A second start while running is ignored, which keeps a single scheduled job.
		if (scheduler != null)
		{
			logger.info(logPrefix + "Heartbeat thread is already running. Return directly.");
			return;// already running
		}
		
		if (interval == 0)
		{
			logger.info(logPrefix 
					+ "Heartbeat interval is not set, use default interval (" + 1800 + ")");
			interval = 1800;
		}
		
		// This local shadows the field, so the field stays null until the job has been scheduled.
		Scheduler scheduler = null;
		try
		{
			SchedulerFactory factory = new StdSchedulerFactory();
			scheduler = factory.getScheduler();
		}
		catch (Exception e)
		{
			// If the factory fails, the service stays stopped and a later start can try again.
			logger.error(logPrefix + "Error instanciate the scheduler for heartbeat job.", e);
			// failed to instanciate the scheduler
			return;
		}
		
		scheduleHeartbeatJob(scheduler, interval);
		
		// Scheduling errors are logged inside scheduleHeartbeatJob, not thrown, so the field is
		// set even when the job did not get scheduled.
		this.scheduler = scheduler;
	}
	
	public void stop()
	{
		String logPrefix = getClass().getSimpleName() + ".stop(): ";
		logger.info(logPrefix + "Stop heartbeat thread...");
		
		try
		{
			if (scheduler != null)
			{
				scheduler.shutdown();
				// Cleared after shutdown so that start can build a fresh scheduler; if shutdown
				// throws, the field keeps the old scheduler.
				scheduler = null;
				logger.info(logPrefix + "Heartbeat thread stopped.");
			}
			else
			{
				logger.info(logPrefix + "Heartbeat thread not ran.");
			}
		}
		catch (SchedulerException e)
		{
			logger.error(logPrefix + "Error shutting down the scheduler for heartbeat job.", e);
		}
	}
	
	public void setHeartbeatInterval(int newInterval)
	{
		String logPrefix = getClass().getSimpleName() + ".setHeartbeatInterval(): ";
		
		logger.info(logPrefix + "Set heartbeat interval to " + newInterval);
		
		if (scheduler == null)
		{
			// While stopped, only the value is stored and it takes effect on the next start; a 0
			// stored here makes start fall back to 1800.
			interval = newInterval;
			return;
		}
		
		logger.info(logPrefix + "Heartbeat thread is running, reschedule the heartbeat job.");
		// Rescheduling happens only on a change; setting 600 twice while running replaces the job
		// once.
		if (newInterval != interval)
		{
			scheduleHeartbeatJob(scheduler, newInterval);
			interval = newInterval;
		}
	}
	
	private void scheduleHeartbeatJob(Scheduler scheduler, int interval)
	{
		String logPrefix = getClass().getSimpleName() + ".scheduleHeartbeatJob(): ";
		try
		{
			// clear removes every job and trigger in this scheduler. The old heartbeat job is
			// therefore gone before the new one with the same identity is added; otherwise Quartz
			// would reject the duplicate job name.
			scheduler.clear();
			
			JobDetail jobDetail = JobBuilder.newJob(HeartbeatJob.class).withIdentity("HeartbeatJob").build();
			
			// Fires immediately, then every interval seconds with no end; with 1800 that is once
			// every 30 minutes.
			Trigger trigger = TriggerBuilder
					.newTrigger()
					.withSchedule(SimpleScheduleBuilder.simpleSchedule()
							.withIntervalInSeconds(interval).repeatForever())
					.startNow().build();
			
			scheduler.scheduleJob(jobDetail, trigger);
			
			scheduler.start();
			
			logger.info(logPrefix + "Heartbeat job scheduled. Interval: " + interval);
		}
		catch (Exception e)
		{
			logger.error(logPrefix + "Error schedule heartbeat job. Interval: " + interval, e);
		}
	}
	
	/**
	 * Quartz creates this class itself from HeartbeatJob.class, so it is a public static nested
	 * class and reads all its data from the gateway application singleton.
	 */
	public static class HeartbeatJob implements Job
	{
		@Override
		public void execute(JobExecutionContext execContext) throws JobExecutionException
		{
			String logPrefix = getClass().getSimpleName() + ".execute(): ";
			GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();
			
			GatewayHostHeartbeatParam heartbeatParam = new GatewayHostHeartbeatParam();
			heartbeatParam.setGatewayUuid(gatewayApp.getMessageServiceSettings().getGatewayUuid());
			heartbeatParam.setHostUuid(gatewayApp.getMessageServiceSettings().getHostUuid());
			heartbeatParam.setHostVersion(EdgeGatewayBean.getConsoleVersion());
			
			try
			{
				IEdgeGatewayService gatewayService = EdgeFactory.getBean(IEdgeGatewayService.class);
				GatewayHostHeartbeatResponse2 response = gatewayService.gatewayHostHeartbeat(heartbeatParam);
				// The state check stops repeated heartbeats from relaunching while the application
				// is already marked Updating; doUpdate also ignores a call while its own upgrading
				// flag is set.
				if (response.isNeedToUpdate())
				{
					if (gatewayApp.getGatewayAppState() != GatewayApplication.GatewayAppState.Updating)
					{
						gatewayApp.setGatewayAppState(GatewayApplication.GatewayAppState.Updating);
						GatewayUpdater.getInstance().doUpdate(gatewayApp.getMessageServiceSettings());
					}
				}
			}
			catch (EdgeServiceFault e)
			{
				// Catches faults from both the heartbeat call and doUpdate; the job only logs them
				// and runs again at the next interval.
				logger.error(logPrefix + "Error sending heartbeat to console. Param: " + heartbeatParam, e);
			}
		}
	}
}
