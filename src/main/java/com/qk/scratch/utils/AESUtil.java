package com.qk.scratch.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload cipher of the scratch API, keyed by the request's random number r: the AES-128 key is
 * the MD5 of r's decimal text, the mode AES/ECB/PKCS5Padding, and the cipher text travels as
 * Base64 without line breaks (the caller URL-encodes it). The server uses the same r to decrypt
 * the request and to encrypt its reply.
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec buildKey(long r) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(String.valueOf(r).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    public static String encrypt(String plain, long r) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(r));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, long r) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(r));
        byte[] out = cipher.doFinal(Base64.decode(encrypted.trim(), Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
