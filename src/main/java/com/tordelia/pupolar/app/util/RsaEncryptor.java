/*
 * Encrypts a byte buffer with an RSA public key embedded as a string, which is decoded with
 * AesCipher.decode and parsed as an X.509 key.
 */
package com.tordelia.pupolar.app.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.tordelia.pupolar.app.model.network.crypto.AesCipher;

public class RsaEncryptor {
    /**
     * The key is parsed again on each call; PKCS#1 v1.5 padding takes 11 bytes, so the buffer must
     * be at most the modulus length minus 11 or doFinal throws, and the random padding makes each
     * output differ for the same input.
     */
    public static byte[] encryptWithPublicKey(byte[] buffer) throws Exception {
        PublicKey key = loadPublicKey(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw5gYidm9r+iyaIM66hqEDNxCYE+c39VF6rQheOHwcSJuPOrnwWUsEVuhMLApo5OOh56tPpSUbry8iczJRCgrJXVP1p5TDrc0NJiC+JnCQbOD2yU3zQXmrEqWAEhcBV8GiGe2gawtLhDfpwRgAgcMNsw7aBhDuM1u1fWtt0gG7EwNZKR0eO2pyMJ4Ry4ycdE+cHPFeaNF9TFgpbSWxCikxLRhCUBqZnX2WOKQVdrMvibMQTD+2vzP5QnmGVQNhW/RveXchdV1lr9NX/S5JY+cpAOpWXVaRAKhRk8Rplkmxxg8v5soZV1wi/vAqC3Krz8e3Ajp5GS3FtZvAhUkXKbgXQIDAQAB");

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(buffer);
    }

    private static PublicKey loadPublicKey(String cer) throws Exception {
        byte[] src = AesCipher.decode(cer.getBytes(StandardCharsets.UTF_8));
        // Expects DER-encoded SubjectPublicKeyInfo bytes; anything else makes generatePublic throw
        // InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(src);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(x509KeySpec);
    }

}
