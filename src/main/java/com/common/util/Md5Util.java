/*
 * Computes lowercase MD5 hex strings with one MessageDigest created when the class loads, shared
 * by all callers.
 */
package com.common.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * digest() resets the instance after each hash, so the next call starts fresh.
     */
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Util", "NoSuchAlgorithmException", e);
        }

    }
    public static String md5Hex(String msg) {
        // The string is converted with the platform default charset before hashing.
        return md5Hex(msg.getBytes());
    }

    /**
     * Synchronized because the shared digest keeps state between update and digest.
     */
    public static synchronized String md5Hex(byte[] message) {
        digest.update(message);
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int start, int len) {
        StringBuffer buffer = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], buffer);
        }
        return buffer.toString();
    }

    private static char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                    'f'};

    private static void appendHexByte(byte value, StringBuffer buffer) {
        // The high nibble is written before the low one, and masking avoids sign extension; for
        // example, byte -81 (0xAF) gives 'a' then 'f'.
        char a = HEX_DIGITS[(value & 0xF0) >> 4];
        char b = HEX_DIGITS[value & 0x0F];
        buffer.append(a).append(b);
    }

}
