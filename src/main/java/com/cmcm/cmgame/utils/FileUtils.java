/*
 * Static, stateless file helpers: the SDK cache folder, whole-file UTF-8 text write and read,
 * folder listing, recursive delete and folder creation. Failures come back as false or null, not
 * as exceptions, and the text write and read also log their IOException.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import com.cmcm.cmgame.log.LogFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * The SDK's own folder inside the app cache; null when it can't be made.
     */
    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "cmgamesdk");
        // An existing folder is reused; mkdirs also creates missing parents, and if it fails the
        // method answers null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static boolean writeString(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Parents are made first so a file in a new folder can be opened; if that fails, opening
        // throws and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogFacade.error("gamesdk_file", "writeString failed " + path, e);
            return false;
        }
    }

    /**
     * null when the file is missing or unreadable.
     */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads 8 KB at a time; an empty file yields "" rather than null.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once, after all bytes are in, keeps a UTF-8 character that is split across
            // two chunks whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogFacade.error("gamesdk_file", "readString failed " + path, e);
            return null;
        }
    }

    /**
     * Direct children of the folder; null when it does not exist or is not a folder.
     */
    public static List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        // Copied into an ArrayList because Arrays.asList is fixed in size.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // File.delete removes only an empty folder, so the children go first; a child left behind
        // makes the final delete return false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean prepareDir(String dir) {
        File file = new File(dir);
        // An existing folder succeeds without calling mkdirs; a plain file at that path makes
        // mkdirs fail.
        return file.isDirectory() || file.mkdirs();
    }
}
