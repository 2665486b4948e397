package com.http;

/**
 * @Description: Http异步回调接口
 */
public interface HttpCallback {
    /**
     * 请求成功回调
     */
    void onResponse(HttpResponse response) throws Throwable;

    /**
     * 请求失败回调
     */
    void onError(Throwable throwable);
}
