package com.tordelia.pupolar.app.model.network.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encryption shared with the server: AES-256/CBC/PKCS5Padding, text as Base64
 * (AesCipher). For a request with random value r the key is SHA-256(SECRET + r) and the IV is
 * MD5(r + SECRET); the reply to that request uses the same key and IV. With an explicit 32-char
 * key (the "m" mode) that key's UTF-8 bytes replace the derived one. Values kept on the device
 * use a key and IV derived the same way from the device id; socket payloads use a fixed key.
 */
public class CipherUtil {

    static final String SECRET = "pupolar.gamecenter.101";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain, long r) throws Exception {
        return encryptText(plain, sha256(SECRET + r), md5(r + SECRET));
    }

    public static String encrypt(String plain, long r, String key) throws Exception {
        return encryptText(plain, key.getBytes(StandardCharsets.UTF_8), md5(r + SECRET));
    }

    public static String decrypt(String encrypted, long r) throws Exception {
        return decryptText(encrypted, sha256(SECRET + r), md5(r + SECRET));
    }

    public static String encrypt(String plain, String deviceId) throws Exception {
        return encryptText(plain, sha256(SECRET + deviceId), md5(deviceId + SECRET));
    }

    public static String decrypt(String encrypted, String deviceId) throws Exception {
        return decryptText(encrypted, sha256(SECRET + deviceId), md5(deviceId + SECRET));
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, sha256(SECRET + ":socket"), md5(":socket" + SECRET));
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, sha256(SECRET + ":socket"), md5(":socket" + SECRET));
    }

    /**
     * Lower-case hex MD5 of the text; "" for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    private static String encryptText(String plain, byte[] key, byte[] iv) throws Exception {
        byte[] out = crypt(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, iv);
        return new String(AesCipher.encode(out), StandardCharsets.UTF_8);
    }

    private static String decryptText(String encrypted, byte[] key, byte[] iv) throws Exception {
        byte[] in = AesCipher.decode(encrypted.trim().getBytes(StandardCharsets.UTF_8));
        return new String(crypt(Cipher.DECRYPT_MODE, in, key, iv), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] sha256(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] md5(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
