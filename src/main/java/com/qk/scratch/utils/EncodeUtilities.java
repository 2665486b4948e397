/*
 * Builds random strings of ASCII letters and digits from one shared SecureRandom.
 */
package com.qk.scratch.utils;

import java.security.SecureRandom;

public class EncodeUtilities {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A string of length letters and digits drawn at random.
     */
    public static String generateRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; length 0 returns "", and a
            // negative length throws in the StringBuilder constructor.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
