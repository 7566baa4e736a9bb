package com.mimenex.edge.setup;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Setup of the identity server. The service provider, role and permission tasks run at once and
 * each counts the latch down when it ends; the localized names and the user sync start after all
 * three, because the names go on the permission collections.
 */
public abstract class InitWSO2Service
{
    protected Logger logger = Logger.getLogger(getClass());

    protected CountDownLatch latch = new CountDownLatch(3);

    abstract void initServiceProviders();

    abstract void initRoles();

    abstract void initPermissions();

    abstract void i18nPermissions();

    abstract void syncDCUsers();

    public void initAll()
    {
        initServiceProviders();
        initRoles();
        initPermissions();
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            logger.error("interrupted while waiting for the setup tasks", e);
            Thread.currentThread().interrupt();
            return;
        }
        i18nPermissions();
        syncDCUsers();
    }
}
