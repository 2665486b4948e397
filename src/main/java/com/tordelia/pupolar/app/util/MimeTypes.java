/*
 * Fixed table from file extension to MIME type, filled once when the class loads.
 */
package com.tordelia.pupolar.app.util;

import java.util.HashMap;

public class MimeTypes {
    private static HashMap<String, String> mimeTypes = new HashMap<>();
    static {
        mimeTypes.put("json", "text/plain");
        mimeTypes.put("dbbin", "application/octet-stream");
        mimeTypes.put("fnt", "application/octet-stream");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("txt", "text/plain");
    }

    /**
     * Exact, case-sensitive match without the dot. "png" gives "image/png", while "PNG", ".png" or
     * any unlisted extension gives null.
     */
    public static final String lookupMimeType(String fileExtension) {
        return mimeTypes.get(fileExtension);
    }
}
