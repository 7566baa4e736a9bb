package com.mimenex.edge.setup;

import com.ca.mimenex.edge.webservice.jni.model.EdgeAccount;

import java.util.Observable;
import java.util.Observer;

public class UpdateIdentityServiceLogOnInfo extends AbstractUpdateWSO2 implements Observer
{

    @Override
    public void update(Observable o, Object arg)
    {
        try
        {

            EdgeAccount account = getEdgeAccount();
            logger.info("Begin to update identity service logon info...");
            String domain = account.getDomain();
            String username = account.getUserName();
            // For example, domain CORP and user svc give the logon name CORP\svc.
            username = domain + "\\" + username;
            String password = account.getPassword();

            // Pass each argument separately so account values cannot split or inject arguments
            String[] updateCommand = { "sc", "config", "MimenexUDPIS", "obj=", username,
                    "password=", password };
            Process process = Runtime.getRuntime().exec(updateCommand);

            // Blocks the notifying thread until sc exits, so the notifyObservers call does not
            // return before this step ends.
            int exitCode = process.waitFor();
            logger.info("Finish update identity service logon info with exit code " + exitCode + ".");
            process.destroy();
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(),e);
        }
    }
}
