/*
 * Controls one Windows service through WindowsServiceUtils, passing the helper executable name
 * with the service key. start and stop each query the current state first and act only when the
 * service is not already in the target state, then log the exit code instead of returning it.
 * Every Throwable is caught and logged, so restart and the command classes never see a failure.
 */
package com.mimenex.edge.command;

import com.mimenex.edge.util.WindowsServiceUtils;

import org.apache.log4j.Logger;

public class WindowsServiceBizImpl extends AbstractWindowsServiceBiz<IWindowsService>{
    private static final String CMD_EXE_NAME = "CMDUtil.exe";
    private static final Logger logger = Logger.getLogger(WindowsServiceBizImpl.class);

    public WindowsServiceBizImpl(){
        
    }
    
    public WindowsServiceBizImpl(IWindowsService service){
        super(service);
    }

    @Override
    public void start() {
        // Stays -1 unless the query returns a value.
        int status = QUERY_SERVICE_FAILED;

        try {

            status = WindowsServiceUtils.queryServiceStatus(CMD_EXE_NAME, service.getServiceName());

            // Only SERVICE_RUNNING (4) skips the start; a pending state such as 2 or 6, or any
            // unexpected value, still calls startService.
            if (status != SERVICE_RUNNING) {
                logger.info("Begin to start '" + service.getServiceDisplayName() + "' ...");
                int code = WindowsServiceUtils.startService(CMD_EXE_NAME, service.getServiceName());
                logger.info("Finish startted '" + service.getServiceDisplayName() + "' with exit code: " + code);
            }
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            logger.error("Start '" + service.getServiceDisplayName() + "' failed");
        }
    }

    @Override
    public void stop() {
        int status = QUERY_SERVICE_FAILED;

        try {
            status = WindowsServiceUtils.queryServiceStatus(CMD_EXE_NAME, service.getServiceName());

            // Only SERVICE_STOPPED (1) skips the stop; STOP_PENDING (3) still sends another stop
            // request.
            if (status != SERVICE_STOPPED) {
                logger.info("Begin to stop '" + service.getServiceDisplayName() + "' ...");
                int code = WindowsServiceUtils.stopService(CMD_EXE_NAME, service.getServiceName());
                logger.info("Finish stopped '" + service.getServiceDisplayName() + "' with exit code: " + code);
            }
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            logger.error("Stop '" + service.getServiceDisplayName() + "' failed");
        }
    }
}
