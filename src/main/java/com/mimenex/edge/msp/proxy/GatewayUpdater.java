/*
 * Launches the external update program for the gateway and stops a second launch while one is in
 * progress. doUpdate claims the shared isGatewayUpgrading flag and writes an empty flag file with
 * a random name. It passes that file's path to the program on the command line, then starts a
 * thread that polls for the file every five seconds. The upgrade counts as finished once the file
 * is gone: either the poller or the next doUpdate call sees its absence through checkFlagFile and
 * clears the flag. currentFlagFilePath and isGatewayUpgrading are static and shared by all
 * callers.
 */
package com.mimenex.edge.msp.proxy;

import com.mimenex.edge.util.FileSystemUtils;
import com.ca.mimenex.edge.app.base.common.udpapplication.GatewayApplication;
import com.ca.mimenex.edge.app.base.common.udpapplication.UDPApplication;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;
import com.ca.mimenex.edge.app.base.webservice.gateway.settings.GatewayMessageServiceSettings;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Singleton that launches AutoUpdate.exe and tracks at most one upgrade at a time, through
 * isGatewayUpgrading and a flag file.
 */
public class GatewayUpdater
{
	private static final String AUTOUPDATE_EXE = "AutoUpdate.exe";
	
	private static final Logger logger = Logger.getLogger(GatewayUpdater.class);
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance always
	 * returns this one object.
	 */
	private static GatewayUpdater instance = new GatewayUpdater();
	
	/**
	 * Format for the flag file name; the %s takes a random UUID, so each launch gets its own file.
	 */
	private static String UPGRADING_FLAG_FILE = "GatewayUpgrading-%s.flag";

	/**
	 * Path of the latest launch's flag file, or null before the first launch. checkFlagFile clears
	 * the upgrading state only for this file, so an older poller whose file vanishes does not
	 * reset a newer upgrade.
	 */
	private static String currentFlagFilePath = null;

	/**
	 * Public and static, so code outside this class can read or change the upgrading state
	 * directly.
	 */
	public static AtomicBoolean isGatewayUpgrading = new AtomicBoolean(false);
	
	private GatewayUpdater()
	{}
	
	public static GatewayUpdater getInstance()
	{
		return instance;
	}
	
	
	/**
	 * Launch AutoUpdate.exe to do upgrade.
	 * @param msgSvcSettings Can be null, in which case, the settings will be retrieved.
	 * @throws EdgeServiceFault
	 */
	public void doUpdate(GatewayMessageServiceSettings msgSvcSettings) throws EdgeServiceFault
	{
		String logPrefix = getClass().getSimpleName() + ".doGatewayUpdate(): ";
		
		// Checks the last flag file before testing the flag. If the program has already removed
		// the file but the poller has not yet noticed, the flag is reset here and this call can
		// start a new upgrade.
		if(currentFlagFilePath != null){
			File f = new File(currentFlagFilePath);
			checkFlagFile(f);
		}
		// Atomic claim: only one caller moves the flag from false to true; every other caller
		// returns without launching.
		if (!isGatewayUpgrading.compareAndSet(false, true))
		{
			logger.info(logPrefix + "Upgrading is in progress. Do nothing and return.");
			// already upgrading
			return;
		}
		
		try
		{
			// The flag file is created before the launch because its path is part of the command
			// line.
			currentFlagFilePath = createFlagFile();
			if (msgSvcSettings == null)
			{
				GatewayApplication gatewayApp = (GatewayApplication)UDPApplication.getInstance();
				msgSvcSettings = gatewayApp.getMessageServiceSettings();
			}
			
			String udpHome = CommonUtil.BaseEdgeInstallPath;
			String workingDir = FileSystemUtils.combinePath(udpHome, "bin");
			String exePath = concatPath(workingDir, AUTOUPDATE_EXE);
			// Each value is passed as a -name:value switch; the exe path and the whole flag file
			// switch are wrapped in quotes.
			String cmdLine = String.format("\"%s\" -consoleHost:%s -consolePort:%d -consoleProtocol:%s -consoleUuid:%s -gatewayUUid:%s -hostUuid:%s \"-flagFile:%s\"", 
					exePath, 
					msgSvcSettings.getConsoleHost(),
					msgSvcSettings.getConsolePort(),
					msgSvcSettings.getConsoleProtocol(),
					msgSvcSettings.getConsoleUuid(),
					msgSvcSettings.getGatewayUuid(),
					msgSvcSettings.getHostUuid(),
					currentFlagFilePath);
			// Runs with bin as the working directory and the inherited environment; the call
			// returns once the process has started, without waiting for it to end.
			Runtime.getRuntime().exec(cmdLine, null, new File(workingDir));
			startCheckFlagFileThread(currentFlagFilePath);
		}
		catch (Exception e)
		{
			// re-set the update flag so that the user can update again.
			isGatewayUpgrading.compareAndSet(true, false);
			// Any failure, from creating the flag file through starting the poller, is logged and
			// turned into one fault code, so callers never see the underlying exception.
			logger.error(logPrefix + "Error launching AutoUpdate.exe", e);
			throw EdgeServiceFault.getFault(EdgeServiceErrorCode.GATEWAY_ErrorLaunchingAutoUpdateExe, "GATEWAY_ErrorLaunchingAutoUpdateExe");
		}
	}
	
	/**
	 * Joins with a backslash unless absPath already ends with one; for example "...\bin" and
	 * "AutoUpdate.exe" give "...\bin\AutoUpdate.exe".
	 */
	private String concatPath(String absPath,String relPath){
		String result = absPath;
		if (!result.endsWith("\\"))
			result += "\\";
		result += relPath;
		return result;
	}
	
	private String createFlagFile() throws Exception{
		
		try {
			// The flag file goes in the configuration folder of the CentralManagement application
			// type.
			String folderPath = CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement);
			
			String flagFileName = String.format(UPGRADING_FLAG_FILE, UUID.randomUUID().toString());
			
			String filePath = folderPath;
			if(!filePath.endsWith("\\")){
				filePath += "\\";
			}
			
			filePath += flagFileName;
			
			//if the file exists, the gateway is upgrading
			FileWriter writer = new FileWriter(new File(filePath));
			writer.write("");
			writer.close();
			return filePath;
		} catch (Exception e) {
			logger.error("Error create gateway upgrade flag file.", e);
			// The cause is logged here and replaced by a bare Exception, which doUpdate then turns
			// into its fault.
			throw new Exception();
		}
	}
	
	/**
	 * The poller runs on its own plain thread; nothing keeps a reference to it.
	 */
	private void startCheckFlagFileThread(String flagFilePath){
		CheckUpgradingFlagFileRunnable runnable = new CheckUpgradingFlagFileRunnable(flagFilePath);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Returns true while the file exists. Once it is gone, returns false and, when it is the file of
	 * the latest launch, resets the upgrading state.
	 */
	private boolean checkFlagFile(File flagFile){
		if(!flagFile.exists()){
			if (currentFlagFilePath != null && flagFile.equals(new File(currentFlagFilePath)))
				isGatewayUpgrading.compareAndSet(true, false);
			return false;
		}
		return true;
	}
	
	private class CheckUpgradingFlagFileRunnable implements Runnable{
		private String flagFilePath;
		public CheckUpgradingFlagFileRunnable(String flagFilePath){
			this.flagFilePath = flagFilePath;
		}
		public void run() {
			File file = new File(flagFilePath);
			// Loops until the file no longer exists; that last checkFlagFile call is the one that
			// may clear the upgrading flag.
			while(checkFlagFile(file)){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// An interrupt stops polling without clearing the flag; the next doUpdate call
					// then does the check instead.
					break;
				}
			}
		}
	}
}
