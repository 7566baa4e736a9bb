/*
 * Command-line and startup tool for the central management database settings and the MimenexUDPIS
 * service. init applies UpdateSecurityConfigurationFile and then restarts the service, logging any
 * failure rather than throwing it. main edits db_configuration.xml: with three arguments it first
 * rewrites dbUser, dbPassword and the integratedSecurity setting, then the host in dbURI. With any
 * other non-empty argument count it changes only the host, and the host edit saves the file and
 * calls WindowsServiceUtils.restartUDPService.
 */
package com.mimenex.edge.setup;

import com.mimenex.edge.util.WindowsServiceUtils;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.EdgeApplicationType;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSo2ConfigureUpdate {
	private static Logger logger = Logger.getLogger(WSo2ConfigureUpdate.class);

	public static void init() {
		try {
			logger.info("Update Configeration start...");
			new UpdateSecurityConfigurationFile().update();
			restartWSo2Service();
			logger.info("Configeration updated successfully!");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
    /**
     * Stop and start run in separate try blocks, so a failed stop is logged and the start is still
     * attempted. An exit code of 2 from net start triggers up to three more attempts, each after a
     * 60-second sleep, ending at the first exit code 0; the worst case waits three minutes.
     */
    public static void restartWSo2Service(){
        try {
            logger.info("Begin to stop WSo2 service...");
            String stopCommand = "net stop MimenexUDPIS";
            Process process = Runtime.getRuntime().exec(stopCommand);
            // waitFor blocks until net stop exits, so the start below never overlaps the stop.
            int exitCode = process.waitFor();
            logger.info("Finish stopping WSo2 service with exit code " + exitCode + ".");
            process.destroy();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        try {
            logger.info("Begin to start WSo2 service...");
            String startCommand = "net start MimenexUDPIS";
            Process process = Runtime.getRuntime().exec(startCommand);
            int exitCode = process.waitFor();
            logger.info("Finish starting WSo2 service with exit code " + exitCode + ".");
            if(exitCode == 2){
                int tryTimes = 3;
                while(tryTimes != 0){
                    Thread.sleep(60000);
                    Process retryProcess = Runtime.getRuntime().exec(startCommand);
                    int retryExitCode = retryProcess.waitFor();
                    logger.info("retry starting WSo2 service with exit code " + retryExitCode + ".");
                    retryProcess.destroy();    
                    if(retryExitCode == 0){
                        break;
                    }
                    tryTimes--;
                }
            }
            process.destroy();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
	
    private static void modifyDBHostname(String newHostname){
        try{
	        String dbConnectionFilePath = CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + "db_configuration.xml";
	        Document document = AbstractUpdateWSO2.getDomfromFile(dbConnectionFilePath);
	        
	        // Only the first dbURI element is read and written. The URL must contain "://"
	        // followed later by ";", or substring throws and the Throwable handler prints the
	        // error without saving.
	        Node urlNode = document.getElementsByTagName("dbURI").item(0);
	        String url = urlNode.getTextContent();
	        logger.info("before change, url = " + url);
	        //for url as jdbc:sqlserver://<host>\<instance>:<port>;databaseName=<db>
	        String hostnameAndInstanceName = url.substring(url.indexOf("://") + 3, url.indexOf(";"));
            // Only that part of the URL changes, wherever else its text occurs.
            if(hostnameAndInstanceName.indexOf("\\") != -1){
                //named instance: only the host part is replaced
                url = url.substring(0, url.indexOf("://") + 3) + newHostname + url.substring(url.indexOf("://") + 3 + hostnameAndInstanceName.indexOf("\\"));
            }else{
                //default instance: the whole part between "://" and ";" is replaced
                url = url.substring(0, url.indexOf("://") + 3) + newHostname + url.substring(url.indexOf(";"));
            }
	        
	        logger.info("after change, url = " + url);
	        urlNode.setTextContent(url);
	        
	        AbstractUpdateWSO2.saveXml(dbConnectionFilePath, document);
            // The service restart happens only after a successful save.
            WindowsServiceUtils.restartUDPService();

        }catch(Throwable t){
        	// Failures are printed, not rethrown, so main returns normally even when the host was
        	// not changed.
        	t.printStackTrace();
        }
    }
	
    /**
     * The password is stored encrypted by encryptByJNI, and a missing dbPassword tag is created
     * under EdgeDBConfiguration. No service restart happens here. A failure is printed and thrown,
     * so that main stops before the hostname change and its restart.
     */
    private static void modifyUsernameAndPassword(final String username, final String password){
    	
        try{
            String dbConnectionFilePath = CommonUtil.getConfigurationFolder(EdgeApplicationType.CentralManagement) + "db_configuration.xml";
	        Document document = AbstractUpdateWSO2.getDomfromFile(dbConnectionFilePath);
	        
	        // dbUser must exist, and so must EdgeDBConfiguration when dbPassword is absent. A
	        // missing one gives a NullPointerException, which is wrapped in the
	        // IllegalStateException below.
	        Node usernameNode = document.getElementsByTagName("dbUser").item(0);
            logger.info("before change, dbUser = " + usernameNode.getTextContent());
	        usernameNode.setTextContent(username);
            logger.info("after change, dbUser = " + username);
	        
	        Node passwordNode = document.getElementsByTagName("dbPassword").item(0);
	        if(passwordNode == null){
	            logger.info("password node was not exists, need to create new tag");
	            Element element = document.createElement("dbPassword");
	            element.setTextContent(CommonUtil.encryptByJNI(password));
	            document.getElementsByTagName("EdgeDBConfiguration").item(0).appendChild(element);
	        }else{
	            logger.info("password node was exists, modify its content text");
	            passwordNode.setTextContent(CommonUtil.encryptByJNI(password));
	        }
            
	        Node urlNode = document.getElementsByTagName("dbURI").item(0);
            String url = urlNode.getTextContent();
	        logger.info("before change, url = " + url);
	        
	        // Only the exact text ";integratedSecurity=true" is removed; other spellings or values
	        // stay in the URI.
	        url = url.replace(";integratedSecurity=true", "");
	        logger.info("after change, url = " + url);
	        urlNode.setTextContent(url);
	        
            // All three edits are saved together, so a failure before this line writes none of
            // them.
            AbstractUpdateWSO2.saveXml(dbConnectionFilePath, document);

        }catch(Throwable t){
        	t.printStackTrace();
        	throw new IllegalStateException("Failed to change the database user and password.", t);
        }
    }

    public static void main(final String[] args){
        // Exactly three arguments mean hostname, username, password, e.g. "dbhost sa secret".
        // Credentials are changed first, and if that throws, the hostname step never runs.
        if(args != null && args.length == 3){
            String username = args[1];
            String password = args[2];
            modifyUsernameAndPassword(username, password);
            
            String hostname = args[0];
            logger.info(hostname);
            modifyDBHostname(hostname);
        }else if(args != null && args.length >= 1){
            String hostname = args[0];
            logger.info(hostname);
            modifyDBHostname(hostname);
        }else{
            // Reached for null or empty args; nothing is changed.
            logger.warn("Invalid parameter, please retry and type new db hostname");
        }
        
    }

}
