/*
 * Extracts a zip archive file into a directory, streaming each entry through one reused buffer and
 * checking each entry's resolved path against the destination before anything is written for it.
 */
package com.cmcm.cmgame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip under destDir, keeping the entry paths. An entry whose path
     * leads out of destDir fails the whole unzip.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as "/x/dest2" from passing the prefix test
        // for "/x/dest". An entry like "../a.txt" resolves outside and throws, but entries written
        // before it stay on disk.
        String base = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (InputStream fileIn = new FileInputStream(zipPath); ZipInputStream in = new ZipInputStream(fileIn)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes.
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
