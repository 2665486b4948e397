/*
 * Serializes request objects to JSON with Gson and sends them as signed form posts to fixed
 * endpoints, asynchronously, over one shared OkHttp client with 20-second connect, write and read
 * timeouts. Each post draws a random r and passes it to HttpRequestHelper to build the body. The
 * same r goes to enqueueRequest so handleResponse can decrypt the reply with it. Results and
 * transport errors reach the caller only through ResponseListener callbacks on OkHttp's callback
 * thread. uploadFile puts the same signed fields in a multipart form beside the file, and
 * downloadFile streams a plain GET response into a file through DownloadListener.
 */
package com.tordelia.pupolar.app.model.network;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.model.network.entity.AccountUpdateRequest;
import com.tordelia.pupolar.app.model.network.entity.ChannelRecordRequest;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.model.network.entity.MyGameRequest;
import com.tordelia.pupolar.app.model.network.entity.RecordRequest;
import com.tordelia.pupolar.app.model.network.entity.SelfServerLogRequest;
import com.tordelia.pupolar.app.model.network.entity.TalentGameRequest;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.vendor.common.base.util.text.check.StringCheck;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.tordelia.pupolar.app.base.AppContext.application;

/**
 * 网络请求
 */

public class ApiClient {
    /**
     * Shared by every request and download here, so all calls share its connection pool and the
     * 20-second limits.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Unencrypted shorthand, so the form carries no m field.
     */
    private static void postJson(String jsonStr, final String url, final ResponseListener listener) {
        postJson(jsonStr, url, false, listener);
    }

    private static void postJson(String jsonStr, final String url, boolean encrypted, final ResponseListener listener) {
        Logger2.debug("HttpRequest", "doPostOkHttp url = " + url);

        // r lies in [0, Integer.MAX_VALUE) and is widened to long. It feeds the signature, the
        // payload encryption and later the response decryption, so the same value must reach both
        // buildRequestBody and enqueueRequest.
        long r = new SecureRandom().nextInt(Integer.MAX_VALUE);

        // With encrypted true the form also carries m, the wrapped payload key built in
        // HttpRequestHelper.buildParams.
        RequestBody formBody = HttpRequestHelper.buildRequestBody(jsonStr, r, encrypted);
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();
        enqueueRequest(url, listener, r, request);
    }

    /**
     * jsonStr fields travel next to the file, and the payload also gains the file's md5.
     */
    private static void uploadFile(String jsonStr, final String url, final File file,
                                   final ResponseListener listener) {
        Logger2.debug("HttpRequest", "doUploadFileOkHttp url = " + url);

        long r = new SecureRandom().nextInt(Integer.MAX_VALUE);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = null;
        // A null file or an unknown MIME type fails with code -2 before any network call, so in
        // those cases the listener fires synchronously on the caller's thread.
        if (file != null) {
            String mimeType = FileUtil.getMimeType(file.getAbsolutePath());
            if (StringCheck.isEmpty(mimeType)) {
                listener.onError(-2, "file.getMimeType() = null");
                return;
            }

            requestBody = RequestBody.create(MediaType.parse(mimeType), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
            // The signed fields come back as a FormBody and are copied into the multipart form as
            // text parts, so the server sees the same r, appId, t, sign and p fields as in a plain
            // post.
            FormBody formBody = HttpRequestHelper.buildRequestBody(jsonStr, r, file);
            for (int i = 0; i < formBody.size(); i++) {
                builder.addFormDataPart(formBody.name(i), formBody.value(i));
            }
            MultipartBody multipartBody = builder.build();
            final Request request = new Request.Builder()
                    .post(multipartBody)
                    .url(url)
                    .build();

            enqueueRequest(url, listener, r, request);
        } else {
            listener.onError(-2, "file = null ");
        }

    }

    private static void enqueueRequest(final String url, final ResponseListener listener, final long r, final Request request) {
        // Connectivity is sampled when the call is queued, not when it fails, so a later failure
        // report reflects the state at send time.
        final boolean networkAvaliable = NetworkUtil2.isNetworkAvailable(application);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure reaches the listener as -2. Only timeouts and refused
                // connections are also sent to analytics, with code -4. When no network was seen
                // at queue time, the message is replaced by network_not_connected.
                listener.onError(-2, e.getMessage());
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    if (networkAvaliable) {
                        HttpRequestHelper.reportApiError(url, -4, e.getMessage());
                    } else {
                        HttpRequestHelper.reportApiError(url, -4, "network_not_connected");
                    }

                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The HTTP status is not inspected here; every response goes to handleResponse to
                // be decoded with the same r.
                HttpRequestHelper.handleResponse(url, response, r, listener);
            }
        });
    }

    public static void login(LoginRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        // Platform 6 routes to LOGIN_ALT and every other value to LOGIN, with the same JSON body.
        if(request.getPlatform() == 6) {
            ApiClient.postJson(jsonStr, ApiUrl.LOGIN_ALT, listener);
        } else {
            ApiClient.postJson(jsonStr, ApiUrl.LOGIN, listener);
        }
    }

    public static void fetchMyGames(MyGameRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.MY_GAMES, listener);
    }

    public static void fetchTalentGames(TalentGameRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.TALENT_GAMES, listener);
    }

    public static void fetchRecommendGames(MyGameRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.RECOMMEND_GAMES, listener);
    }

    public static void uploadLogFile(File file, ResponseListener listener) {
        // The empty jsonStr makes the custom-field merge in buildPayload fail and be logged. The
        // payload then holds only the common device fields plus md5.
        ApiClient.uploadFile("", ApiUrl.UPLOAD_LOG, file, listener);
    }

    public static void updateAccount(AccountUpdateRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.ACCOUNT_UPDATE, listener);
    }

    public static void uploadRecord(RecordRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.RECORD, listener);
    }

    public static void uploadSelfServerLog(SelfServerLogRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        ApiClient.postJson(jsonStr, ApiUrl.SELF_SERVER_LOG, listener);
    }

    /**
     * 渠道记录上报，p加密
     */
    public static void uploadChannelRecord(ChannelRecordRequest request, ResponseListener listener) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        // The true flag makes this the only call here that sends the m field and encrypts p with a
        // per-request random key.
        ApiClient.postJson(jsonStr, ApiUrl.CHANNEL_RECORD, true, listener);
    }

    /**
     * Plain GET with no signing or payload. Progress, completion and failure all reach
     * DownloadListener from OkHttp's callback thread.
     */
    public static void downloadFile(String url, final String dir, final String fileName, final DownloadListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any response, whatever its status, is written to dir/fileName.
                HttpRequestHelper.downloadToFile(response, dir, fileName, listener);
            }
        });
    }
}
