/*
 * Builds random strings of letters and digits with a SecureRandom, and joins list items with a
 * separator.
 */
package com.tordelia.pupolar.app.util;

import java.security.SecureRandom;
import java.util.List;

/**
 * Random strings of letters and digits, and joining of strings.
 */
public class RandomStringUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; a length of 0 gives "".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String join(String separator, List<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        // Items are appended in their string form, a null item as "null"; joining 1 and 2 with ","
        // gives "1,2".
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
