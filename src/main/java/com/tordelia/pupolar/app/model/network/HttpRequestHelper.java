/*
 * Builds the signed, encrypted form fields each API request carries, and turns server replies and
 * downloads into listener callbacks. buildParams creates a timestamp t, the fixed appId 101, a
 * signature over t, r and appId, and a random 32-character key m. buildPayload then merges device,
 * account and location fields with the caller's JSON, encrypts the result with r (plus m when
 * encrypted), and URL-encodes it into p. handleResponse reverses this with the same r: it
 * URL-decodes the body, then calls CipherUtil.decrypt. Most failures are caught and logged, then
 * turned into listener errors, return codes or analytics events rather than thrown.
 */
package com.tordelia.pupolar.app.model.network;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.network.crypto.AesCipher;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.model.network.crypto.sign.SignatureUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.DeviceIdProvider;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.RandomStringUtil;
import com.tordelia.pupolar.app.util.RsaEncryptor;
import com.tordelia.pupolar.app.util.Utilities2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import static com.tordelia.pupolar.app.base.AppContext.application;
import static com.tordelia.pupolar.app.base.AppContext.density;
import static com.tordelia.pupolar.app.base.AppContext.screenHeight;
import static com.tordelia.pupolar.app.base.AppContext.screenWidth;

/**
 * 网络请求
 */

public class HttpRequestHelper {

    /**
     * Unencrypted, file-less form of buildParams.
     */
    public static HashMap<String, Object> buildParams(long r, String jsonStr) {
        return buildParams(r, jsonStr, false);
    }

    public static HashMap<String, Object> buildParams(long r, String jsonStr, boolean encrypted) {

        return buildParams(r, jsonStr, null, encrypted);
    }

    /**
     * Used for multipart uploads: encrypted is false and the payload gains the file's md5.
     */
    public static FormBody buildRequestBody(String jsonStr, long r, File file) {

        return toFormBody(buildParams(r, jsonStr, file));

    }

    public static FormBody buildRequestBody(String jsonStr, long r, boolean encrypted) {

        return toFormBody(buildParams(r, jsonStr, encrypted));

    }

    /**
     * Returns null, after logging, if building fails.
     */
    private static FormBody toFormBody(HashMap<String, Object> params) {
        FormBody formBody = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value is sent as its String.valueOf text, so a long r of 12345 becomes
                // "12345".
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            formBody = builder.build();
        } catch(Exception e) {
            Logger2.error("HttpRequestHelper", e.getMessage());
        }
        return formBody;
    }

    public static void handleResponse(String url, Response response, long r, ResponseListener listener) {
        try {
            // The body is read fully as text and URL-decoded before decryption, mirroring the
            // URL-encoding of p on the way out.
            String respStr = URLDecoder.decode(response.body().string(), "UTF-8");
            String resut = CipherUtil.decrypt(respStr, r);
            // Success is signalled with code -1 and the decrypted text, while failures use -2, so
            // callers tell them apart by code.
            listener.onResponse(-1, resut);
        } catch (IOException e) {
            listener.onError(-2, e.getMessage());
            reportApiError(url, -2, e.getMessage());

        } catch (Exception e) {
            Logger2.error("HttpRequestHelper", e.getMessage());
            listener.onError(-2, e.getMessage());
            reportApiError(url, -2, e.getMessage());

        }
    }

    /**
     * Streams the body to dirPath/fileName in 4 KB chunks, creating the directory if missing and
     * overwriting any existing file.
     */
    public static void downloadToFile(Response response, final String dirPath,
                                      final String fileName, final DownloadListener listener) {

        byte[] buf = new byte[4096];
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        InputStream is = null;
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is a share of the declared length: with total 10000 and 4096 bytes
                // written, 4096/10000*100 = 40.96, which the cast turns into 40.
                listener.onProgress((int) (sum * 1.0f / total * 100));
            }
            fos.flush();
            // onComplete is called only after flush inside the try, so any read or write error
            // goes to onFailure instead and completion is never reported for it.
            listener.onComplete(file);
        } catch (Exception e) {
            listener.onFailure(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.error("HttpRequestHelper", e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger2.error("HttpRequestHelper", e.getMessage());
                }
            }
        }
    }

    /**
     * Synchronous copy that returns 0 on success and -1 when there is no body or copying fails,
     * with no progress reporting.
     */
    public static int writeToFile(Response response, String dirPath, final String fileName) {
        byte[] buf = new byte[4096];
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The directory has already been created even when this returns -1.
        if (response.body() == null) {
            return -1;
        }
        File file = new File(dir, fileName);
        InputStream is = null;
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return 0;
    }

    public static HashMap<String, Object> buildParams(long r, String jsonStr, File file) {
        return buildParams(r, jsonStr, file, false);
    }

    /**
     * Only t, r and appId feed the signature; p is not among the signed inputs.
     */
    public static HashMap<String, Object> buildParams(long r, String jsonStr, File file, boolean encrypted) {
        HashMap<String, Object> params = new HashMap<>();

        // Wall-clock milliseconds as decimal text.
        String t = System.currentTimeMillis() + "";
        String appId = "101";
        String sign = SignatureUtil.sign(t, r + "", appId);
        // A fresh 32-character key per request. cryptoParams keeps this plain value before m is
        // replaced below.
        String m = RandomStringUtil.randomString(32);

        CryptoParams cryptoParams = new CryptoParams();
        cryptoParams.encrypted = encrypted;
        cryptoParams.key = m;

        // For encrypted requests, m is encrypted with the RSA public key and then passed through
        // AesCipher.encode. The wrapped form is what the form field carries.
        if(encrypted) {
            try {
                byte[] encryptedValue = RsaEncryptor.encryptWithPublicKey(m.getBytes(StandardCharsets.UTF_8));
                m = new String(AesCipher.encode(encryptedValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The payload is built from cryptoParams, so it is encrypted with the plain key while the
        // form carries only the wrapped key.
        String p = buildPayload(r, jsonStr, file, cryptoParams);
        Logger2.debug("HttpRequestHelper", "buildP: aes = " + p);
        params.put("r", r);
        params.put("appId", appId);
        params.put("t", t);
        params.put("sign", sign);
        params.put("p", p);
        // Plain requests carry no key field, and their payload goes through CipherUtil.encrypt
        // with r alone.
        if(encrypted) {
            params.put("m", m);
        }
        Logger2.debug("HttpRequestHelper", "r = " + r + " appId =" + appId + " t = " + t + "sign = " + sign + " m = " + m + " p = " + p);
        return params;
    }

    /**
     * Sets encrypted to false, so the payload goes through CipherUtil.encrypt keyed by r only and
     * no m is involved.
     */
    public static String buildEncryptedPayload(long r, String jsonStr, File file) {
        CryptoParams cryptoParams = new CryptoParams();
        cryptoParams.encrypted = false;
        return buildPayload(r, jsonStr, file, cryptoParams);
    }

    /**
     * Returns "" if encryption or URL-encoding fails, since p starts empty and errors are only
     * logged.
     */
    public static String buildPayload(long r, String jsonStr, File file, CryptoParams cryptoParams) {
        String p = "";
        boolean encrypted = cryptoParams.encrypted;
        JSONObject payloadJson = new JSONObject();
        try {
            // Common fields are put first, and keys from jsonStr are put afterwards. A request
            // JSON containing "accountId" therefore replaces the stored account id.
            payloadJson.put("appVer", AppInfoUtil.getVersionCode(application));
            payloadJson.put("ch", Utilities2.getSystemProperty("ro.vendor.channel.number", ""));
            payloadJson.put("devModel", Build.MODEL);
            payloadJson.put("devBrand", Build.BRAND);
            payloadJson.put("isAbroad", Utilities2.getSystemProperty("persist.qiku.operators.isabroad", "0"));
            payloadJson.put("osVer", Build.VERSION.RELEASE);
            payloadJson.put("cpuId", Utilities2.getSystemProperty("ro.boot.cpuid", ""));
            payloadJson.put("aId", Build.VERSION.SDK_INT);
            payloadJson.put("netType", Utilities2.getNetworkType2(application));
            payloadJson.put("clientId", "");
            payloadJson.put("lan", Utilities2.getLocaleTag());
            payloadJson.put("region", Utilities2.getCountry2());
            payloadJson.put("accountId", LoginInfoDao.getAccountId(application));
            payloadJson.put("gToken", LoginInfoDao.getGToken(application));

            payloadJson.put("uuid", new DeviceIdProvider(application).getUuid());
            payloadJson.put("D", density);
            payloadJson.put("W", screenWidth);
            payloadJson.put("H", screenHeight);
            // A saved coordinate of exactly 0 is sent as an empty string instead of a number.
            payloadJson.put("longitude", LocationManagerUtil.getInstance().getSavedLongitude() == 0 ? "" : LocationManagerUtil.getInstance().getSavedLongitude() + "");
            payloadJson.put("latitude", LocationManagerUtil.getInstance().getSavedLatitude() == 0 ? "" : LocationManagerUtil.getInstance().getSavedLatitude() + "");
            payloadJson.put("devMem", getMemoryLevel());
            payloadJson.put("pkg", application.getPackageName());
            payloadJson.put("chSelf", AppInfoUtil.getChannelTag());
            payloadJson.put("apiVersion", "2.4.0(SL)_VER_32555881316973");
            // md5 is added only when a file is given.
            if(file != null) {
                payloadJson.put("md5", FileUtil.getMd5(file));
            }
        } catch (JSONException e) {
            Logger2.error("HttpRequestHelper", e.getMessage());
        }
        try {
            // jsonStr must be a JSON object. Anything else, including "", is logged and skipped,
            // leaving only the common fields.
            JSONObject customParamsJson = new JSONObject(jsonStr);
            Iterator it = customParamsJson.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                payloadJson.put(key, customParamsJson.get(key));
            }
        } catch (Exception e) {
            Logger2.error("HttpRequestHelper", e.getMessage());
        }
        String json = payloadJson.toString();
        // the payload carries the account token, so only its size is logged
        Logger2.debug("HttpRequestHelper", "buildP: json length = " + json.length());
        try {
            if(encrypted) {
                p = CipherUtil.encrypt(json, r, cryptoParams.key);
                p = URLEncoder.encode(p, "UTF-8");
            } else {
                p = CipherUtil.encrypt(json, r);
                p = URLEncoder.encode(p, "UTF-8");
            }
        } catch (Exception e) {
            Logger2.error("HttpRequestHelper", e.getMessage());

        }
        return p;
    }


    /**
     * Codes used in this document are -2 for body or decode failures and -4 for timeouts or
     * refused connections.
     */
    public static void reportApiError(String url, int errorCode, String errorMsg) {
        Bundle params = new Bundle();
        params.putString("api_url", url);
        params.putString("error_code", String.valueOf(errorCode));
        params.putString("error_msg", errorMsg);
        AnalyticsUtil.logEvent("api_error", params);
    }

    /**
     * 根据当前内存大小划分内存等级
     *
     * @return 1-(0,512M] 2-(512M,1024M],3-(1024,2048M),4-(2G,3G),
     * 5-(3G-4G),6-[4G,∞)
     */
    private static int getMemoryLevel() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Total RAM is floored to whole MiB, so 3,000,000,000 bytes gives 2861 and level 4.
        // Exactly 512 and 1024 fall into the lower level, while 2048, 3072 and 4096 fall into the
        // higher one.
        long mb = mi.totalMem / (1024 * 1024);
        if (mb <= 512) {
            return 1;
        } else if (mb <= 1024) {
            return 2;
        } else if (mb < 2048) {
            return 3;
        } else if (mb < 3072) {
            return 4;
        } else if (mb < 4096) {
            return 5;
        } else {
            return 6;
        }
    }
}
