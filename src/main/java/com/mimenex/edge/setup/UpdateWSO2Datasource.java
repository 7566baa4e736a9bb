/*
 * Reads the console database connection from CommonUtil.getConConfiguration, writes url, username
 * and password into master-datasources.xml, and saves it.
 */
package com.mimenex.edge.setup;

import com.ca.mimenex.edge.app.base.db.IConfiguration;
import com.ca.mimenex.edge.app.base.util.CommonUtil;

import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;

/**
 * Observer that points master-datasources.xml at the mimenexMaster database, using the console's
 * connection user and URI.
 */
public class UpdateWSO2Datasource extends AbstractUpdateWSO2 implements Observer
{
    public void update(Observable observable, java.lang.Object o)
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Update master-datasources.xml, identity server database connection information: Begin");
        }

        IConfiguration configuration = CommonUtil.getConConfiguration();

        String wso2DBConfigFile = basePath + "IdentityServer\\repository\\conf\\datasources\\master-datasources.xml";
        Document document = getDomfromFile(wso2DBConfigFile);
        // replace swaps every occurrence of the database name in the URI, e.g.
        // ";databaseName=edge" becomes ";databaseName=mimenexMaster".
        changeTextByTag(document, "url",
                configuration.getDbURI().replace(configuration.getDatabaseName(), "mimenexMaster"));
        changeTextByTag(document, "username", configuration.getDbUser());
        // The password tag receives the fixed text "password", not a value from the configuration.
        changeTextByTag(document, "password", "password");

        saveXml(wso2DBConfigFile, document);

        if (logger.isInfoEnabled())
        {
            logger.info("Update master-datasources.xml, identity server database connection information: End");
        }
    }
}
