/*
 * Sends the library's server requests as blocking form posts and returns the decrypted reply text.
 * Each public request method puts its own fields into a map and passes it to syncPostRequest. That
 * method draws a random number r, wraps the fields together with device and account data into an
 * encrypted, URL-encoded "p" field next to r, appId, t and sign, and posts it to baseUrl() plus
 * the endpoint path. On HTTP 200 it URL-decodes the body and decrypts it with the same r. Network,
 * status and decryption failures all yield an empty string instead of an exception, and every call
 * shares the one OkHttpClient built in the constructor.
 */
package com.qk.scratch.data.net;

import android.content.Context;
import android.os.Build;

import com.qk.scratch.ScratchManager;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.utils.AESUtil;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.DeviceUtil;
import com.qk.scratch.utils.EncodeUtilities;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static String TAG = HttpClient.class.getSimpleName();

    /**
     * The base of every endpoint, read at each request: this field when set, else the system
     * property "scratch.base.url", else the app server's "pupolar.server.host" and
     * "pupolar.server.port" (default http://127.0.0.1:18080).
     */
    public static String BASE_WELFARE_URL = null;

    /**
     * This runs on every request, so a change to BASE_WELFARE_URL or to the system properties
     * applies from the next call. Integer.getInteger falls back to 18080 when the port property is
     * absent or not a number, so the port part is never null.
     */
    static String baseUrl() {
        return BASE_WELFARE_URL != null ? BASE_WELFARE_URL : System.getProperty("scratch.base.url",
                "http://" + System.getProperty("pupolar.server.host", "127.0.0.1") + ":"
                        + Integer.getInteger("pupolar.server.port", 18080));
    }

    /**
     * Result codes for callbacks. Of these, only ERR_CODE_INTERNAL_FAIL is used here, and it is
     * passed to the callback whenever an asynchronous post fails.
     */
    class BaseHttpErrorCode {

        public final static int ERR_CODE_SUCCESS = 0;
        public final static int ERR_CODE_PARAMS = 1;
        public final static int ERR_CODE_NO_DATA = 2;
        public final static int ERR_CODE_SIGN = 3;
        public final static int ERR_CODE_SERVER = 4;
        public final static int ERR_CODE_LOGIN = 5;
        public final static int ERR_CODE_TOKEN_EXPIRE = 6;
        public final static int ERR_CODE_THIRD_TOKEN_EXPIRE = 7;    // 第三方token过期
        public final static int ERR_CODE_INTERNAL_SUCC = -1;    // 以下是内部错误码
        public final static int ERR_CODE_INTERNAL_FAIL = -2;
        public final static int ERR_CODE_CURRENT_USER_NULL = -3;
        public final static int ERR_CODE_CONNECT_TIIME_OUT = -4;

    }

    class BuildPConfig {
        boolean isNeedRSA;
        String randomKey;
    }

    public static final String URL_API_COIN_QUERY = "/api/coin/query";
    public static final String URL_API_SCRATCH_QUERY = "/api/scratch";
    public static final String URL_API_AVATAR_LIST = "/api/avatar/list";
    public static final String URL_API_EXPIRE_CARD = "/api/expire/card";
    public static final String URL_API_TIMES_CARD = "/api/times/card";
    public static final String URL_API_CURRENT_TIME = "/api/now/systime";
    public static final String URL_API_CONFIG = "/api/gConf";

    private OkHttpClient mClient;

    /**
     * The Context argument is not kept. Each of the connect, write and read phases is limited to
     * 20 seconds, after which the call fails with an IOException.
     */
    public HttpClient(Context context) {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public String requestConfig() {
        Map<String, Object> bodyParam = new HashMap<>();
        return syncPostRequest(bodyParam, URL_API_CONFIG);
    }

    public String requestWelfareList() {
        Map<String, Object> bodyParam = new HashMap<>();
        return syncPostRequest(bodyParam, URL_API_SCRATCH_QUERY);
    }

    public String requestCoinNum() {
        Map<String, Object> bodyParam = new HashMap<>();
        return syncPostRequest(bodyParam, URL_API_COIN_QUERY);
    }

    public String requestAvatars(int limit) {
        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("limit", limit);
        return syncPostRequest(bodyParam, URL_API_AVATAR_LIST);
    }

    /**
     * Reports a card as expired and discards the reply. When rewardType is 1, the coin count sent
     * is the build prize quantity, or 0 if there is no build prize. Otherwise it is the card's
     * coin value, so rewardType 2 with coin 50 sends expCoinCnt 50.
     */
    public void expireCard(Welfare welfare) {
        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("expCardId", welfare.getId());
        bodyParam.put("expCoinCnt", (welfare.getRewardType() == 1)
                ? (welfare.getBuildPrize() != null ? welfare.getBuildPrize().getQuantity() : 0)
                : welfare.getCoin() );
        syncPostRequest(bodyParam, URL_API_EXPIRE_CARD);

    }

    public String requestAllTimes() {
        Map<String, Object> bodyParam = new HashMap<>();
        return syncPostRequest(bodyParam, URL_API_TIMES_CARD);
    }

    public String requestCurrentTime() {
        Map<String, Object> bodyParam = new HashMap<>();
        return syncPostRequest(bodyParam, URL_API_CURRENT_TIME);
    }

    /**
     * Blocks the calling thread, so it must run off the Android main thread. r lies between 0 and
     * Integer.MAX_VALUE - 1. It is passed to both rebuildBodyParam and decryptResponse because the
     * request is encrypted with it and the reply is decrypted with the same value.
     */
    private String syncPostRequest(Map<String, Object> params, final String url) {
        long r = new SecureRandom().nextInt(Integer.MAX_VALUE);
        JSONObject data = new JSONObject(params);
        Map<String, Object> newParams = rebuildBodyParam(r, data);
        FormBody body = buildFormBody(newParams);
        Request request = new Request.Builder().url(baseUrl() + url).post(body).build();
        Response response = null;
        try {
            // An IOException, such as a timeout, leaves response null, and the method then returns
            // the empty string.
            response = mClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String rep = "";
        // A status other than 200 is never decrypted and the result stays empty. If decryption
        // fails, decryptResponse returns null, and the exception thrown by body() is caught below,
        // so the result is again the empty string.
        if (null != response && response.code() == 200) {
            Response responseDecrypted = decryptResponse(r, response);
            try {
                rep = responseDecrypted.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (responseDecrypted != null) {
                    responseDecrypted.close();
                }
            }
        }
        // The original response is closed as well, because the rebuilt response only swaps in a
        // new in-memory body and does not replace the original.
        if (null != response) {
            response.close();
        }
        return rep;
    }

    /**
     * Loads the whole body into okio's buffer and reads it in the charset named by Content-Type,
     * or in the platform default. It then URL-decodes the text as UTF-8 and decrypts it with r.
     * The plain text becomes the body of a copy of the response that keeps its status and headers.
     * Any failure returns null.
     */
    private Response decryptResponse(long r, Response oldResponse) {
        try {
            ResponseBody data = oldResponse.body();
            BufferedSource buffer = data.source();
            buffer.request(Long.MAX_VALUE);
            Buffer bigBuf = buffer.buffer();
            Charset charset = Charset.defaultCharset();
            MediaType contentType = data.contentType();
            if (null != contentType) {
                charset = contentType.charset(charset);
            }
            // Reading from a clone leaves the source buffer unconsumed.
            String bodyRepStr = bigBuf.clone().readString(charset);
            String utf8 = URLDecoder.decode(bodyRepStr, "UTF-8");
            utf8 = AESUtil.decrypt(utf8, r);
            CLog.i(TAG, "decrypt data ==> " + utf8);
            data = ResponseBody.create(contentType, utf8);
            return oldResponse.newBuilder().body(data).build();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts params exactly as given, with no r/sign/p wrapping and no decryption of the reply. It
     * reports on OkHttp's callback thread: onSuccess gets the raw body whatever the status code,
     * and onFailed gets ERR_CODE_INTERNAL_FAIL with the exception message.
     */
    private void asyncPostRequest(Map<String, Object> params, final String url, final IHttpRequestCallback callback) {
        FormBody body = buildFormBody(params);
        Request request = new Request.Builder().post(body).url(baseUrl() + url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(BaseHttpErrorCode.ERR_CODE_INTERNAL_FAIL, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    CLog.i("morgan", url + " --> " + response.code());
                    String rep = response.body().string();
                    callback.onSuccess(rep);
                } catch (IOException e) {
                    callback.onFailed(BaseHttpErrorCode.ERR_CODE_INTERNAL_FAIL, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(BaseHttpErrorCode.ERR_CODE_INTERNAL_FAIL, e.getMessage());
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Builds the outer form fields: r, appId from the manifest, t as the current epoch
     * milliseconds, a sign computed from t, r and appId, and p holding the encrypted payload. The
     * puts come only after appId, sign and the random key are ready. If any of those steps throws,
     * the map comes back empty and the post is sent with no fields.
     */
    private Map<String, Object> rebuildBodyParam(long r, JSONObject data) {
        Map<String, Object> newParams = new HashMap<>();
        try {
            String appId = DeviceUtil.getInstance().getAppIdFromManifest();
            String t = System.currentTimeMillis() + "";
            String sign = MindMeCloud.SignUtil.buildSign(t, String.valueOf(r), appId);
            BuildPConfig config = new BuildPConfig();
            config.isNeedRSA = false;
            config.randomKey = EncodeUtilities.generateRandomString(32);
            newParams.put("r", r);
            newParams.put("appId", appId);
            newParams.put("t", t);
            newParams.put("sign", sign);
            newParams.put("p", buildPParams(r, data, config));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newParams;
    }

    /**
     * Merges device and app details with the request's own fields into one JSON object, encrypts
     * its text with r and URL-encodes the result. When ScratchManager has a callback, the account
     * id, platform token and location are added too. The request fields are copied last, so one
     * that shares a name with a device field overwrites it. Any failure returns an empty string,
     * which is then sent as p.
     */
    private String buildPParams(long r, JSONObject params, BuildPConfig config) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("appVer", DeviceUtil.getInstance().getVersionCode());
            jo.put("ch", DeviceUtil.getInstance().getChannelNum());
            jo.put("devModel", android.os.Build.MODEL);
            jo.put("devBrand", android.os.Build.BRAND);
            jo.put("isAbroad", DeviceUtil.getInstance().isAbroad());
            jo.put("osVer", android.os.Build.VERSION.RELEASE);
            jo.put("cpuId", DeviceUtil.getInstance().getCpuid());
            jo.put("aId", Build.VERSION.SDK_INT);
            jo.put("netType", DeviceUtil.getInstance().getNetworkType());
            jo.put("clientId", "");
            jo.put("lan", DeviceUtil.getInstance().getLanguageCountry());
            jo.put("region", DeviceUtil.getInstance().getCountry());
            ScratchManager.Callback callback = ScratchManager.get().getCallback();
            if (null != callback) {
                jo.put("accountId", callback.onGetUserAccountId());
                jo.put("gToken", callback.onGetPlatformToken());
                jo.put("longitude", callback.onGetLongitude());
                jo.put("latitude", callback.onGetLatitude());
            }
            jo.put("uuid", DeviceUtil.getInstance().getDeviceUuid());
            jo.put("D", DeviceUtil.getInstance().getScreenDensity());
            jo.put("W", DeviceUtil.getInstance().getScreenWidth());
            jo.put("H", DeviceUtil.getInstance().getScreenHeight());
            jo.put("devMem", DeviceUtil.getInstance().getMemInfoType());
            jo.put("pkg", DeviceUtil.getInstance().getPkgName());
            jo.put("chSelf", DeviceUtil.getInstance().getChannel());
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                jo.put(key, params.get(key));
            }
            String rep = jo.toString();

            // the payload carries account id and platform token, so it is not logged
            CLog.i(TAG, "build P");
            rep = AESUtil.encrypt(rep, r);
            // FormBody.Builder.add percent-encodes this value again, so the text on the wire is
            // encoded twice.
            return URLEncoder.encode(rep, "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each value becomes text through String.valueOf. A null value is therefore sent as the text
     * "null", and the long r as its decimal digits.
     */
    private final FormBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, Object>> sets = params.entrySet();
        for (Map.Entry<String, Object> param : sets) {
            builder.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build();
    }

}
