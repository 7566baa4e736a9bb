/*
 * Builds "cmd /c" command lines that start, stop or query a Windows service through a given
 * utility, or that stop one with net stop, then runs them and returns the exit code.
 * restartUDPService instead hands the work to a restart command object.
 */
package com.mimenex.edge.util;

import com.mimenex.edge.command.ICommand;
import com.mimenex.edge.command.IWindowsServiceBiz;
import com.mimenex.edge.command.RestartWindowsServiceCommand;
import com.mimenex.edge.command.UDPService;
import com.mimenex.edge.command.WindowsServiceBizImpl;

public class WindowsServiceUtils {

	private static final String CMD_START = "cmd /c ";
	private static final String CMD_STOP = "cmd /c ";
	private static final String CMD_QUERY = "cmd /c ";

	public static int startService(String utilPath, String serviceName)
			throws Exception {
		// execCmd splits on whitespace, so utilPath must not contain spaces to stay one argument.
		return execCmd(CMD_START + utilPath + " /service /start /name:"
				+ "\"" + serviceName + "\"");
	}

	public static int stopService(String utilPath, String serviceName)
			throws Exception {
		// The double space does no harm, because execCmd splits on runs of whitespace.
		return execCmd(CMD_STOP + utilPath + "  /service /stop /name:"
				+ "\"" + serviceName + "\"");
	}

	public static int queryServiceStatus(String utilPath, String serviceName)
			throws Exception {
		return execCmd(CMD_QUERY + utilPath + "  /service /query /name:"
				+ "\"" + serviceName + "\"");
	}

	public static int stopServiceByNet(String serviceName) throws Exception {
		// The exit code is cmd's, which cmd /c takes from net.
		return execCmd(CMD_STOP + " net " + " stop " + "\"" + serviceName + "\"");
	}
	
	/**
	 * Wraps a service object for UDPService in a RestartWindowsServiceCommand and executes it.
	 */
	public static void restartUDPService() {
		IWindowsServiceBiz serviceBiz = new WindowsServiceBizImpl(new UDPService());
		ICommand restartCommand = new RestartWindowsServiceCommand(serviceBiz);
		restartCommand.execute();
	}

	/**
	 * Blocks until the command exits and drops its output, split into words as Runtime.exec does.
	 * Returns the command's exit code.
	 */
	private static int execCmd(String cmdLine) throws Exception {
		// stderr is merged into stdout and both are discarded, so the child cannot block on a full
		// pipe while waitFor is in progress.
		Process process = new ProcessBuilder(cmdLine.trim().split("\\s+")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		process.waitFor();
		return process.exitValue();
	}
}
