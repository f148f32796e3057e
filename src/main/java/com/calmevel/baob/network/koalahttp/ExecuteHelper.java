package com.calmevel.baob.network.koalahttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking work (uploads followed by requests) off the main thread.
 */
public class ExecuteHelper {

    private static final ExecuteHelper helper = new ExecuteHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecuteHelper getLogicHelper() {
        return helper;
    }

    public void executeOnBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
