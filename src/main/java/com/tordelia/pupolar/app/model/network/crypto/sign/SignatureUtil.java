package com.tordelia.pupolar.app.model.network.crypto.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signature: lower-case hex SHA-256 of "appId=..&r=..&t=..&key=SECRET". The server
 * recomputes it from the same three form fields.
 */
public class SignatureUtil {

    private static final String SECRET = "pupolar.gamecenter.101";

    public static String sign(String t, String r, String appId) {
        String text = "appId=" + appId + "&r=" + r + "&t=" + t + "&key=" + SECRET;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
