package com.tordelia.pupolar.app.model.network.crypto;

import android.util.Base64;

/**
 * Text form of binary values on the wire: standard Base64 without line breaks. Used for the
 * embedded RSA key and for the wrapped random key sent as "m".
 */
public class AesCipher {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
