/*
 * A read-only view of the database settings, implemented by EdgeDBConfiguration.
 */
package com.ca.mimenex.edge.app.base.db;

/**
 * The console database's connection settings.
 */
public interface IConfiguration {

    String getDbURI();

    String getDatabaseName();

    String getDbUser();
}
