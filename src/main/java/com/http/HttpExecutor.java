/*
 * Runs HTTP requests on a shared pool. enqueue wraps the URL, config, body and callback in a task,
 * which makes a blocking HttpRequester call on a pool thread and reports the response or any
 * thrown error to the callback. The pool is created lazily by the synchronized getInstance, so
 * enqueue must be called on the instance it returns.
 */
package com.http;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: Http请求异步线程池调度器
 */
public class HttpExecutor {

    /**
     * Read only when the singleton is first created; changing it afterwards does not resize the
     * pool.
     */
    public static int poolSize = 5; //默认核心线程数量

    private ExecutorService executor;

    private static HttpExecutor instance;

    /**
     * 获取单例对象
     */
    public static synchronized HttpExecutor getInstance() {
        if (instance == null) {
            instance = new HttpExecutor();
            // Core and maximum size are equal and the queue is unbounded, so requests beyond
            // poolSize wait in the queue instead of starting new threads.
            instance.executor =
                    new ThreadPoolExecutor(poolSize, poolSize, 0,
                            TimeUnit.MILLISECONDS,
                            new PriorityBlockingQueue<Runnable>());
        }
        return instance;
    }

    /**
     * 发起异步网络请求
     *
     * @param url      请求的URL
     * @param config   请求配置信息
     * @param params   请求参数
     * @param callback 回调
     */
    public void enqueue(String url, HttpConfig config, byte[] params,
                        HttpCallback callback) {
        try {
            HttpTask task = new HttpTask(url, config, params, callback);
            executor.execute(task);
        } catch (Throwable e) {
            // Errors from building or submitting the task are reported on the caller's thread, not
            // on a pool thread.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * 轻量线程任务封装类
     * <p>
     * 封装一个Http请求，便于调度器内部排序处理
     */
    private class HttpTask extends Thread implements Comparable {

        private String url;
        private HttpConfig config;
        private byte[] body;
        private HttpCallback callback;

        /**
         * 构造函数
         *
         * @param url      清求URL
         * @param config   请求配置信息
         * @param body     请求体
         * @param callback 异步回调函数
         */
        public HttpTask(String url, HttpConfig config, byte[] body, HttpCallback callback) {
            this.config = config;
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        /**
         * Http请求执行方法
         */
        public HttpResponse perform() throws Throwable {
            return new HttpRequester(config).execute(url, body);
        }

        /**
         * 复写基类Run方法，此方法将自动被调用
         */
        @Override
        public void run() {
            try {
                HttpResponse resp = perform();
                // Callbacks run on the pool thread; an exception thrown by onResponse is also
                // routed to onError.
                callback.onResponse(resp);
            } catch (Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Every task compares equal, so the priority queue imposes no ordering among them.
            return 0;
        }
    }
}
