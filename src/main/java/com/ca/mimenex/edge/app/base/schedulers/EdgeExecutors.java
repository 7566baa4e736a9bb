/*
 * Provides one process-wide cached thread pool, which creates threads on demand and reuses idle
 * ones.
 */
package com.ca.mimenex.edge.app.base.schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EdgeExecutors {

    /**
     * Daemon threads let the JVM exit without the pool being shut down. Every thread gets the same
     * name, so thread dumps tell them apart only by id.
     */
    private static final ExecutorService cachedPool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "EdgeExecutors-cached");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }
}
