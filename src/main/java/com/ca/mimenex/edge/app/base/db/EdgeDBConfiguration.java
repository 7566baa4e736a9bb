/*
 * Holds the console database connection settings, which JAXB fills straight into the fields
 * because access is by field. CommonUtil.getConConfiguration reads the file into this class, and
 * checkDBAvaliable uses the URI, user and password to open a test connection.
 */
package com.ca.mimenex.edge.app.base.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * db_configuration.xml in the configuration folder.
 */
@XmlRootElement(name = "EdgeDBConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class EdgeDBConfiguration implements IConfiguration {

    public static final String SETTING_FILE_NAME = "db_configuration.xml";

    private String dbURI;
    private String dbUser;
    private String dbPassword;

    @Override
    public String getDbURI() {
        return dbURI;
    }

    @Override
    public String getDbUser() {
        return dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    /**
     * The databaseName property of the URL.
     */
    @Override
    public String getDatabaseName() {
        // Splits the URI on semicolons and returns the text after the first entry starting with
        // databaseName=. For example, "x;databaseName=db1;y" gives "db1", and a URI without that
        // entry gives null. The match is case-sensitive, so "DatabaseName=" is not found.
        for (String property : dbURI.split(";")) {
            if (property.startsWith("databaseName=")) {
                return property.substring("databaseName=".length());
            }
        }
        return null;
    }
}
