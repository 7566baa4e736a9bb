/*
 * Holds the latest contact time of each gateway in a concurrent map, and a single scheduled thread
 * copies those times into the stored console data. contacted may be called at any time, but
 * nothing is written until start has scheduled update. update takes a snapshot of the map, then
 * loads, patches and saves ConsoleData while holding the ConsoleDataStore class lock. It then
 * drops only the entries it wrote, so a contact that arrives during a save stays for the next
 * round.
 */
package com.ca.mimenex.edge.app.base.webservice.gateway;

import com.ca.mimenex.edge.app.base.dao.ConsoleData;
import com.ca.mimenex.edge.app.base.dao.ConsoleDataStore;
import com.ca.mimenex.edge.app.base.dao.DaoException;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Keeps the last contact time of each gateway in memory and writes them to the console data
 * every few seconds.
 */
public class GatewayContactTimeUpdater {

    private static Logger logger = Logger.getLogger(GatewayContactTimeUpdater.class);
    private static final int UPDATE_INTERVAL_SECONDS = 5;
    private static GatewayContactTimeUpdater instance = new GatewayContactTimeUpdater();

    /**
     * Holds only pending times: entries leave once they are written, so an empty map means there
     * is nothing to save.
     */
    private Map<GatewayId, Long> contactTimes = new ConcurrentHashMap<GatewayId, Long>();
    private ScheduledExecutorService scheduler;

    public static GatewayContactTimeUpdater getInstance() {
        return instance;
    }

    public void contacted(GatewayId gatewayId) {
        contactTimes.put(gatewayId, System.currentTimeMillis());
    }

    /**
     * Synchronized with stop, so a second call leaves the single existing scheduler in place.
     */
    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each run starts 5 seconds after the previous one ends, after a first
        // wait of 5 seconds.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                update();
            }
        }, UPDATE_INTERVAL_SECONDS, UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS);
        logger.info("Gateway contact time updater started.");
    }

    public synchronized void stop() {
        if (scheduler == null) {
            return;
        }
        // shutdownNow stops future runs, and the direct update call then flushes whatever is still
        // pending in the caller's thread.
        scheduler.shutdownNow();
        scheduler = null;
        update();
        logger.info("Gateway contact time updater stopped.");
    }

    private void update() {
        if (contactTimes.isEmpty()) {
            return;
        }
        // The snapshot fixes the values this round writes and later removes, even while contacted
        // keeps changing the live map.
        Map<GatewayId, Long> times = new HashMap<GatewayId, Long>(contactTimes);
        try {
            // Loading, patching and saving happen under one lock, so they cannot interleave with
            // other code that locks the same class object.
            synchronized (ConsoleDataStore.class) {
                ConsoleData data = ConsoleDataStore.load();
                for (GatewayEntity gateway : data.gateways) {
                    Long time = times.get(gateway.getId());
                    if (time != null) {
                        gateway.setLastContactTime(time);
                    }
                }
                ConsoleDataStore.save(data);
            }
            for (Map.Entry<GatewayId, Long> entry : times.entrySet()) {
                // The two-argument remove deletes an entry only if it is unchanged: if 1000 was
                // written but a new contact stored 6000 meanwhile, 6000 stays. Times of gateways
                // absent from the data are dropped here too.
                contactTimes.remove(entry.getKey(), entry.getValue());
            }
        } catch (DaoException e) {
            // On failure no entry is removed, so the next run tries again with the same and any
            // newer times.
            logger.error("Failed to update the gateways' contact times.", e);
        }
    }
}
