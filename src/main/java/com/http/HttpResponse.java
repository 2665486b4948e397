/*
 * Carries the outcome of one request: status, the length and type of the body, the URLs before and
 * after redirects, and the body stream for 2xx answers.
 */
package com.http;

import java.io.InputStream;

/**
 * @Description: Http请求返回结果包装类
 */
public class HttpResponse {
    // -1:非跳转，其他值代表原始请求的跳转状态码
    public int redirectCode = -1;
    public String requestUrl = "";
    public int statusCode;
    public String statusMessage;
    public String contentType;
    public long contentLength = -1;

    /**
     * 重定向后的最终URL
     */
    public String finalUrl = "";

    /**
     * Null unless the status was 2xx; the receiver must consume and close it.
     */
    public InputStream stream;


    public HttpResponse() {

    }

    /**
     * 构造函数
     */
    public HttpResponse(int code, String statusMessage) {
        this.statusCode = code;
        this.statusMessage = statusMessage;
    }

    /**
     * Http请求是否成功，请求结果HTTPCODE[200,299]为成功
     */
    public boolean isSuccess() {
        if (statusCode >= 200 && statusCode < 300)
            return true;
        else
            return false;
    }
}
