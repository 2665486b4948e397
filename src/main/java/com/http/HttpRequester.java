/*
 * Performs one blocking HTTP exchange with HttpURLConnection, driven by an HttpConfig. execute
 * opens the connection and applies method, headers and timeouts through applyConfig. It then sends
 * the raw body, or a multipart body built from the config's form fields and files, or nothing.
 * Automatic redirects are disabled, so 301 and 302 are followed by hand. For a 2xx answer the
 * still-open input stream is handed to the caller inside HttpResponse; other status codes return
 * only code and message.
 */
package com.http;

import android.text.TextUtils;

import com.common.logger.log.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description: Http静默网络请求类，该类直接使用setConnectTimeout方法进行超时控制，即本质是同步网络请求
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class HttpRequester {

    /**
     * 网络请求配置类
     */
    private HttpConfig config;

    /**
     * 字符编码集
     */
    private final String charset = "utf-8";

    /**
     * boundary符号
     */
    private final String boundaryPrefix = "--";
    /**
     * CRLF line endings separate every multipart header line and part, as the multipart/form-data
     * format requires.
     */
    private final String lineEnd = "\r\n";

    /**
     * 构造函数
     *
     * @param config 网络请求配置
     */
    public HttpRequester(HttpConfig config) {
        this.config = config;
    }

    /**
     * 发起静默网络请求
     *
     * @return post返回值
     */
    public HttpResponse execute(String url, byte[] postBody) throws Throwable {
        Log.i("HttpUtils",  "[execReq][reqUrl]" + url);
        HttpResponse response = new HttpResponse();

        // 判断用户取消线程
        if (config != null && config.isCancelled()) {
            // 用户取消网络请求
        }

        URL reqUrl = new URL(url);
        HttpURLConnection httpConnection = (HttpURLConnection) reqUrl
                .openConnection();
        applyConfig(httpConnection);

        // 向连接写入Post数据
        if (postBody == null) {
            // With no body, a multipart config writes the form and file parts; otherwise connect()
            // only opens the link, as for a GET.
            if (config.isMultipart()) {
                writeMultipartBody(httpConnection);
            } else {
                httpConnection.connect();
            }
        } else {
            OutputStream os;
            // The body is written and the stream closed before the response code is read; if the
            // write fails, the connection is dropped and the original error rethrown.
            httpConnection.setDoOutput(true);
            os = httpConnection.getOutputStream();
            try {
                os.write(postBody);
                os.flush();
                os.close();
            } catch (Throwable e) {
                closeAll(os);
                httpConnection.disconnect();
                throw e;
            }
        }
        response.requestUrl = url;
        // Stays -1 unless the first answer was 301 or 302; only that first hop's code is recorded,
        // even when later hops redirect again.
        int redirectCode = -1;
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                || httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
            redirectCode = httpConnection.getResponseCode();
            // The redirect target must be an absolute URL, since new URL is given only the
            // Location header with no base.
            URL location = new URL(httpConnection.getHeaderField("location"));
            httpConnection.disconnect();
            // The new connection gets the same method and headers, but no request body is sent
            // again.
            URLConnection redCon = followRedirects(location.openConnection());
            httpConnection = (HttpURLConnection) redCon;
        }
        response.statusCode = httpConnection.getResponseCode();
        if (response.statusCode < 200 || response.statusCode >= 300) {
            // Non-2xx responses return without a stream and the connection is disconnected here,
            // so callers check isSuccess before reading.
            response.statusMessage = httpConnection.getResponseMessage();
            httpConnection.disconnect();
            return response;
        }
        readResponse(response, httpConnection);

        if (redirectCode > 0) {
            response.redirectCode = redirectCode;
            Log.i("HttpUtils",  "[respOriCode]" + redirectCode + "[reqOriUrl]" + url);
        }
        return response;
    }

    // 递归跟随301/302跳转，直到非跳转响应
    private URLConnection followRedirects(URLConnection con) throws Throwable {
        HttpURLConnection httpCon = (HttpURLConnection) con;
        applyConfig(httpCon);

        // Recurses until an answer other than 301 or 302 arrives, applying the config to each new
        // connection before it is queried.
        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                || httpCon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
            String Location = httpCon.getHeaderField("location");
            URL base = new URL(Location);
            con = base.openConnection();
            return followRedirects(con);
        }

        return con;
    }

    private void writeMultipartBody(HttpURLConnection con) throws Throwable {
        OutputStream os = con.getOutputStream();
        FileInputStream fis = null;
        try {
            // getFormFields must be non-null; a null map fails inside buildFormPart, and the
            // stream is closed before the error is rethrown.
            StringBuilder sb = buildFormPart(config.getFormFields());
            os.write(sb.toString().getBytes());
            os.flush();
        } catch (Throwable e) {
            closeAll(os);
            throw e;
        }

        // Files must be held in a HashMap keyed by the filename sent in the part header, with the
        // local path as value; any other Map type fails this cast.
        Map<String, String> files = (HashMap<String, String>) config.getFiles();
        if (files != null && !files.isEmpty()) {
            try {
                Iterator it = files.keySet().iterator();
                while (it.hasNext()) {
                    String fileName = it.next().toString();
                    fis = new FileInputStream(files.get(fileName));
                    StringBuilder sb = new StringBuilder();
                    sb.append(boundaryPrefix)
                            .append(config.getBoundary()).append(lineEnd);
                    // Every file part uses the field name "file" and the image/jpg content type,
                    // whatever the file's actual type.
                    sb.append("Content-Disposition: form-data; name=\"file\"");
                    sb.append("; filename=\"");
                    sb.append(fileName).append("\"").append(lineEnd);
                    sb.append("Content-Type: image/jpg").append(lineEnd);
                    sb.append("Content-Transfer-Encoding: 8bit").append(lineEnd)
                            .append(lineEnd);
                    os.write(sb.toString().getBytes());
                    os.flush();
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }

                    fis.close();
                    os.write("\r\n".getBytes());
                }
                // Closes the body with the boundary plus a trailing "--"; with boundary 123 this
                // writes "--123--\r\n".
                byte[] endData = (boundaryPrefix + config.getBoundary() + boundaryPrefix + lineEnd)
                        .getBytes();
                os.write(endData);
                os.flush();
                os.close();
            } finally {
                // Runs on both success and failure, closing the output stream and the most
                // recently opened file.
                closeAll(os, fis);
            }
        } else {
            // An empty or null file map aborts the request with an error after the form fields
            // have already been written.
            closeAll(os);
            con.disconnect();
            throw new Throwable("file map is null!");
        }
    }

    private StringBuilder buildFormPart(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Each entry becomes one text part. With boundary B, key id and value 7 it yields "--B",
        // the disposition line naming id, the text/plain and 8bit headers, a blank line, then "7",
        // each followed by CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(boundaryPrefix).append(config.getBoundary()).append(lineEnd);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"").append(lineEnd);
            sb.append("Content-Type: text/plain; charset=" + charset).append(lineEnd);
            sb.append("Content-Transfer-Encoding: 8bit").append(lineEnd);
            sb.append(lineEnd);
            sb.append(entry.getValue());
            sb.append(lineEnd);
        }
        return sb;
    }

    /**
     * 根据配置信息，配置http连接
     */
    private void applyConfig(HttpURLConnection httpConnection)
            throws Throwable {
        if (httpConnection == null)
            throw new Exception("[buildConnection] input params httpConnection is null");
        if (config == null)
            throw new Exception("[buildConnection] input params mHttpConfig is null");
        if (TextUtils.isEmpty(config.getRequestMethod()))
            throw new Exception("[buildConnection] HttpConfig request method is empty");
        // Only GET and POST pass; any other method is rejected before the connection is touched.
        if (!TextUtils.equals("GET", config.getRequestMethod()) && !TextUtils.equals("POST", config.getRequestMethod()))
            throw new Exception("[buildConnection] HttpConfig request method is not exist");

        httpConnection.setRequestMethod(config.getRequestMethod());
        if (!TextUtils.isEmpty(config.getContentType())) {
            httpConnection.setRequestProperty("Content-Type",
                    config.getContentType());
        }
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
        httpConnection.setRequestProperty("User-Agent", config.getUserAgent());
        httpConnection.setRequestProperty("User-Agent2", config.getUserAgent2());
        if (config.isOctetStream()) {
            // Octet-Stream需要非压缩传输
            httpConnection.setRequestProperty("Accept-Encoding", "identity");
            // 判断是否有断点续传
            if (config.hasRange()) {
                httpConnection.setRequestProperty("Range", config.getRange());
            }
        }

        if (!TextUtils.isEmpty(config.getCharset())) {
            httpConnection.setRequestProperty("Charset", config.getCharset());
        }
        if (config.isMultipart()) {
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
        }
        // Disabled so that execute and followRedirects see each 301/302 themselves and can record
        // the original code.
        httpConnection.setInstanceFollowRedirects(false);
        httpConnection.setUseCaches(false);
        httpConnection.setConnectTimeout(config.getConnectTimeout());
        httpConnection.setReadTimeout(config.getReadTimeout());
    }

    private void readResponse(HttpResponse response,
                              HttpURLConnection httpConnection) throws Throwable {
        // The caller owns this stream and must read and close it; contentLength is -1 when the
        // server sends no length.
        response.stream = httpConnection.getInputStream();
        response.contentLength = httpConnection.getContentLength();
        response.contentType = httpConnection.getContentType();
        // Reflects the last redirect hop, while requestUrl keeps the URL passed to execute.
        response.finalUrl = httpConnection.getURL().toString();
    }

    private void closeAll(Closeable... arr) {
        if (arr == null) {
            return;
        }
        // A failed close is logged and skipped, so each remaining resource still gets its close
        // attempt.
        for (final Closeable res : arr) {
            if (res == null) {
                continue;
            }
            try {
                res.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
