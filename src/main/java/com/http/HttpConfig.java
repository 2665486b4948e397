/*
 * Holds the per-request settings that HttpRequester reads when it opens and configures a
 * connection: method, content type, timeouts, user-agent strings and multipart form data. The
 * as... presets overwrite method, content type and timeouts in one call and return this for
 * chaining. asMultipart also flags the request as multipart and creates a fresh boundary, which
 * goes into the content type and is later reused by the body writer. Both user-agent strings are
 * computed once in the constructor, so the Context must be usable at construction time.
 */
package com.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Map;

/**
 * @Description: HTTP网络请求配置类
 */
public class HttpConfig {
    private Context context;

    private String requestMethod;
    private String charset = "UTF-8";
    private String contentType;
    private String userAgent;
    private String userAgent2;
    private String range;
    private boolean multipart;
    /**
     * These 5000 ms defaults apply only if no preset is called; every preset sets connect to 5000
     * and write/read to 10000.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 5000;
    private int writeTimeout = 5000;
    private Map<String, String> files;
    private Map<String, String> formFields;
    private String boundary;
    private boolean cancelled = false;

    /**
     * 创建Get请求配置
     */
    public HttpConfig asGet() {
        setRequestMethod("GET");
        // An empty content type makes applyConfig skip the Content-Type header entirely.
        setContentType("");
        setConnectTimeout(5000);
        setWriteTimeout(10000);
        setReadTimeout(10000);
        return this;
    }

    /**
     * 创建Post请求配置
     */
    public HttpConfig asJson() {
        setRequestMethod("POST");
        setContentType("application/json");
        setConnectTimeout(5000);
        setWriteTimeout(10000);
        setReadTimeout(10000);
        return this;
    }

    /**
     * 上传流文件配置
     */
    public HttpConfig asMultipart() {
        // The requester branches on isMultipart when the body is null, and applyConfig enables
        // input and output on the connection for it, so the flag must be set here.
        setMultipart();
        setRequestMethod("POST");
        // The boundary must exist before the next line embeds it in the content type, because the
        // body writer later uses the same value to separate parts.
        generateBoundary();
        setContentType("multipart/form-data;boundary=" + this.boundary);
        setConnectTimeout(5000);
        setWriteTimeout(10000);
        setReadTimeout(10000);
        return this;
    }

    /**
     * 设置表单字段
     */
    public void setFormFields(Map<String, String> formFields) {
        this.formFields = formFields;
    }

    /**
     * 获取表单字段
     */
    public Map<String, String> getFormFields() {
        return formFields;
    }

    /**
     * 设置要上传的文件
     */
    public void setFiles(Map<String, String> files) {
        this.files = files;
    }

    /**
     * 获取要上传的文件
     */
    public Map<String, String> getFiles() {
        return files;
    }

    /**
     * 创建文件上传的boundary(分割线)字符串
     */
    private void generateBoundary() {
        // The boundary is the current millisecond clock as decimal text, so two multipart configs
        // created in the same millisecond share a boundary.
        this.boundary = System.currentTimeMillis() + "";
    }

    /**
     * 获取文件上传boundary(分割线)字符串
     */
    public String getBoundary() {
        return boundary;
    }

    /**
     * 设置是上传文件
     */
    public void setMultipart() {
        multipart = true;
    }

    /**
     * 获取是否上传文件
     */
    public boolean isMultipart() {
        return multipart;
    }

    /**
     * 构造函数
     */
    public HttpConfig(Context context) {
        this.context = context;
        userAgent = buildDefaultUserAgent();
        userAgent2 = buildUserAgent2();
    }

    /**
     * 获取是否取消网络请求
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 设置网络请求类型
     */
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * 设置网络请求ContentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 获取连接超时时间
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置连接超时时间
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 获取请求超时时间
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置请求超时时间
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 设置写入超时时间
     */
    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * 获取网络请求类型
     */
    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * 获取网络请求字符编码集类型
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 获取网络请求UA
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * 获取网络请求UA2
     */
    public String getUserAgent2() {
        return userAgent2;
    }

    /**
     * 获取网络请求Range
     */
    public String getRange() {
        return range;
    }

    /**
     * 获取网络请求ContentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * 获取是否Octet-Stream类型
     */
    public boolean isOctetStream() {
        // Only an exact match of "application/octet-stream" counts; any parameter suffix such as a
        // charset makes this false.
        if(TextUtils.isEmpty(contentType)) {
            return false;
        } else if(TextUtils.equals("application/octet-stream", contentType)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有Range
     */
    public boolean hasRange() {
        return !TextUtils.isEmpty(range);
    }

    private String buildDefaultUserAgent() {
        StringBuffer result = new StringBuffer();
        try {
            // Prefers the JVM http.agent property and falls back to the WebView default agent only
            // when that property is empty and the API level is 17 or higher.
            String userAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(userAgent) && Build.VERSION.SDK_INT >= 17) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            }

            // 非可打印ASCII字符转义为\\uXXXX形式
            int length = userAgent.length();
            for (int i = 0; i < length; i++) {
                char ch = userAgent.charAt(i);
                if ((ch > 0x001F) && (ch < 0x007F)) {
                    result.append(ch);
                } else {
                    result.append(String.format("\\u%04x", (int) ch));
                }
            }
        } catch (Throwable e) {
            // 出错时返回已拼接的部分
        }
        // With no property and no WebView default, userAgent is null, length() throws, and the
        // caught path returns an empty string.
        return result.toString();
    }

    private String buildUserAgent2() {
        // Unlike the first agent, this one is the raw WebView string without escaping, and it
        // stays empty below API 17; on failure it takes the http.agent property, which may be
        // null.
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }
}
