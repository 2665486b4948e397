package com.tordelia.pupolar.app.model.network.download;

/**
 * Helpers for files downloaded from the server.
 */
public class DownloadUtils {

    /**
     * The last path segment of a URL, without query or fragment: "http://h/a/b.png?v=2" gives
     * "b.png". A URL ending in "/" gives the hex hash of the whole URL instead, so the name is
     * never empty; null gives "".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? Integer.toHexString(url.hashCode()) : name;
    }
}
