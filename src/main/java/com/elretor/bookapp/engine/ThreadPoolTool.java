/*
 * Holds three app-wide executors created at class load: a 10-thread general pool, a 5-thread
 * network pool and a single-thread serial executor.
 */
package com.elretor.bookapp.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolTool {
    // 通用线程池
    public static ExecutorService commonTheadPool = Executors.newFixedThreadPool(10);
    public static ExecutorService netThreadPool = Executors.newFixedThreadPool(5);
    public static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
}
