package com.tordelia.pupolar.app.util;

import android.text.TextUtils;

/**
 * Page addresses as the web views load them.
 */
public class UrlUtil {

    /** Trims the address and adds "http://" when it has no scheme. */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        url = url.trim();
        int sep = url.indexOf("://");
        boolean hasScheme = sep >= 0 && !url.substring(0, sep).matches("(?s).*[/?#].*");
        if (!hasScheme && !url.startsWith("javascript:") && !url.startsWith("about:")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String buildUrl(String url) {
        return normalizeUrl(url);
    }
}
