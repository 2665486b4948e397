/*
 * OkHttp interceptor that wraps POST form requests in an encrypted envelope and decrypts their
 * responses. For each call it draws a random key, merges the form fields with device and account
 * details into one JSON object, encrypts it with that key and sends it as field p beside the key,
 * app id, timestamp and signature. The response body is URL-decoded and decrypted with the same
 * key, and if that fails the original response is returned. Other requests pass through unchanged.
 */
package com.qk.scratch.data.net;

import android.os.Build;

import com.qk.scratch.ScratchManager;
import com.qk.scratch.utils.AESUtil;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.DeviceUtil;
import com.qk.scratch.utils.EncodeUtilities;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSafeInterceptor implements Interceptor {
    private static final String TAG = "DataSafeInterceptor";
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Per-request key in 0 to Integer.MAX_VALUE - 1, sent as r and used both to encrypt p and
        // to decrypt the reply, so both steps must use this same value.
        long randomKey = new SecureRandom().nextInt(Integer.MAX_VALUE);

        Request request = chain.request();
        RequestBody oldBody = request.body();
        // Only POST requests with a FormBody are rewritten; a GET, or a POST with a JSON or
        // multipart body, goes on unchanged.
        if ("POST".equals(request.method()) && oldBody instanceof FormBody) {

            // 提取请求参数
            FormBody oldFormBody = (FormBody) oldBody;
            Map<String, Object> mapRequest = new HashMap<>();
            for (int i = 0; i < oldFormBody.size(); i++) {
                // Repeated field names collapse to the last value, since the map keeps one value
                // per name.
                mapRequest.put(oldFormBody.name(i), oldFormBody.value(i));
            }

            JSONObject params = new JSONObject(mapRequest);
            // The original fields leave the device only inside p, never as plain form fields.
            Map<String, Object> map = rebuildBodyParam(randomKey, params);

            // 重建请求参数
            FormBody framgnetBody = buildFormBody(map);

            if (oldBody != null) {
                // post swaps the body while keeping the URL and headers.
                request = request.newBuilder().post(framgnetBody).build();
            }

            Response response = chain.proceed(request);
            CLog.d(TAG, request.url().url() +
                    " --> " + ((response != null) ? response.code(): "null")  +
                    " -->");
            // Falls back to the undecrypted response when decryption returns null.
            Response decryptedResponse = decryptResponse(randomKey, response);
            if (decryptedResponse == null) {
                return response;
            }
            return decryptedResponse;
        }

        return chain.proceed(request);
    }

    /**
     * 解密返回数据并重建 Response, 失败时返回 null
     */
    private Response decryptResponse(long randomKey, Response response) {
        try {
            // 获取网络返回数据
            ResponseBody body = response.body();
            // Buffers the whole body and later reads a clone, so the original buffer stays unread
            // and the fallback response can still be consumed.
            BufferedSource source = body.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // Uses the content type's charset, or the platform default when none is given.
            Charset charset = Charset.defaultCharset();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }

            String resultData = buffer.clone().readByteString().string(charset);
            // Reverses the sending side: URL-decode first, then AES-decrypt with this request's
            // key.
            String decodeData = URLDecoder.decode(resultData, "UTF-8");

            String decryptData = AESUtil.decrypt(decodeData, randomKey);
            CLog.i(TAG, "decrypt data ==> " + decryptData);

            // 重建返回 response
            ResponseBody responseBody = ResponseBody.create(contentType, decryptData);
            return response.newBuilder().body(responseBody).build();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, including a failed decrypt, ends here and yields null.
        return null;
    }



    /**
     * 键值对重新构造FormBody
     */
    private final FormBody buildFormBody(Map<String, Object> bodyMap) {

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : bodyMap.entrySet()) {
            // Each value is turned into text with String.valueOf, so the long key r is sent as its
            // decimal digits.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return builder.build();
    }

    /**
     * 重构参数
     */
    private Map<String, Object> rebuildBodyParam(long randomKey, JSONObject params) {
        Map<String, Object> map = new HashMap<>();
        try {
            String appId = DeviceUtil.getInstance().getAppIdFromManifest();
            // Milliseconds since the epoch as text; the signature is built from this timestamp,
            // the key and the app id.
            String t = System.currentTimeMillis() + "";
            String sign = MindMeCloud.SignUtil.buildSign(t, String.valueOf(randomKey), appId);

            BuildPConfig config = new BuildPConfig();
            config.isNeedRSA = false;
            config.m = EncodeUtilities.generateRandomString(32);

            map.put("r", randomKey);
            map.put("appId", appId);
            map.put("t", t);
            map.put("sign", sign);

            /**** 生成参数P ****/
            String p = buildPParams(randomKey, params, config);
            // If an earlier step throws, the map is returned with whatever entries were already
            // put.
            map.put("p", p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 构造参数P: 设备信息与请求参数组成 json 串, aes 加密后进行 URLEncode 编码
     */
    private String buildPParams(long randomKey, JSONObject params, BuildPConfig config) {
        String p = "";

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("appVer", DeviceUtil.getInstance().getVersionCode());
            jObject.put("ch", DeviceUtil.getInstance().getChannelNum());
            jObject.put("devModel", Build.MODEL);
            jObject.put("devBrand", Build.BRAND);
            jObject.put("isAbroad", DeviceUtil.getInstance().isAbroad());
            jObject.put("osVer", Build.VERSION.RELEASE);
            jObject.put("cpuId", DeviceUtil.getInstance().getCpuid());
            jObject.put("aId", Build.VERSION.SDK_INT);
            jObject.put("netType", DeviceUtil.getInstance().getNetworkType());
            jObject.put("clientId", "");
            jObject.put("lan", DeviceUtil.getInstance().getLanguageCountry());
            jObject.put("region", DeviceUtil.getInstance().getCountry());

            // 回调暴露用户数据
            ScratchManager.Callback callback = ScratchManager.get().getCallback();
            if (callback != null) {
                jObject.put("accountId", callback.onGetUserAccountId());
                jObject.put("gToken", callback.onGetPlatformToken());
                jObject.put("longitude", callback.onGetLongitude());    // 经度
                jObject.put("latitude", callback.onGetLatitude());      // 纬度
            }
            jObject.put("uuid", DeviceUtil.getInstance().getDeviceUuid());

            jObject.put("D", DeviceUtil.getInstance().getScreenDensity());
            jObject.put("W", DeviceUtil.getInstance().getScreenWidth());
            jObject.put("H", DeviceUtil.getInstance().getScreenHeight());
            jObject.put("devMem", DeviceUtil.getInstance().getMemInfoType());
            jObject.put("pkg", DeviceUtil.getInstance().getPkgName());
            jObject.put("chSelf", DeviceUtil.getInstance().getChannel());

            // Request fields are copied last, so a form field with the same name as a device key,
            // such as pkg, overwrites it.
            Iterator<String> itr = params.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                jObject.put(key, params.get(key));
            }

            String data = jObject.toString();

            // 不输出参数内容, 其中含有用户令牌
            CLog.i(TAG, "build P, length: " + data.length());

            // Encrypt, then URL-encode; on any failure p stays the empty string.
            data = AESUtil.encrypt(data, randomKey);
            data = URLEncoder.encode(data, "UTF-8");

            p = data;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

    class BuildPConfig {
        boolean isNeedRSA;
        String m;
    }
}
