/*
 * Hashes text with SHA-256 into 64 lower-case hex characters, returning "" when the digest cannot
 * be made.
 */
package com.os.uac.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ShaUtils {

    /**
     * SHA-256 of the UTF-8 text as lower-case hex; null is hashed as "".
     */
    public static String shaEncrypt(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
                // byte 0x0a becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
