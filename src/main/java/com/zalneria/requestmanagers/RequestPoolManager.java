package com.zalneria.requestmanagers;

import com.zalneria.baserequests.BaseRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the processing step of finished requests on a small pool of background threads, so the
 * parsing and database work in processData() stays off the main thread. Each request reports
 * back to the main thread itself (BaseRequest.sendMessage).
 */
public class RequestPoolManager {

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static RequestPoolManager sInstance;

    private final ExecutorService executor;

    private RequestPoolManager() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "RequestPool #" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
        // With an unbounded queue the pool stays at its core size; idle threads end after the
        // keep-alive time.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static synchronized RequestPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestPoolManager();
        }
        return sInstance;
    }

    /**
     * Queues the request's processData() to run on a pool thread.
     */
    public void executeRequest(final BaseRequest<?> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.processData();
            }
        });
    }
}
