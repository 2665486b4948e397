/*
 * Gzips a string's bytes in the given charset and unzips gzip bytes, both wholly in memory.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of request and response bodies.
 */
public class GzipUtil {

    public static byte[] compress(String content, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            // Closing the stream at the end of the try writes the gzip trailer, so the bytes are
            // read only after the try ends.
            gzip.write(content.getBytes(charset));
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at the end of the data; input that isn't gzip throws an IOException
            // instead.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
