/*
 * Runs the app's background work on one shared pool of five threads; tasks beyond the five running
 * ones wait in the pool's queue.
 */
package com.ty.lbsp.net;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskThreadPool {

    static ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * The request runs on the pool; the callback runs on the main thread.
     */
    public static void connect(String url, JSONObject jsonObject, NetRequest.NetCallBack netCallBack) {
        executeRunnable(new NetRequest(url, jsonObject, netCallBack));
    }

    public static void executeRunnable(Runnable runnable) {
        executorService.execute(runnable);
    }
}
