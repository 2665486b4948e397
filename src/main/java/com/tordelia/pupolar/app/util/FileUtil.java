/*
 * Static file helpers for the app: MD5 digests of files and whole directory trees, recursive
 * deletion, zip extraction kept inside a target folder, MIME type lookup, trimming the leading
 * lines of a text file, and timestamped picture and audio paths under the app's external storage.
 * Every hash goes through digestFile. A single file is rendered by bytesToHex, while a folder's
 * file digests are added up by getDirHashSum and padded by getDirMd5. Streams are released through
 * closeQuietly, and most helpers return an empty string, null or false instead of throwing. unzip
 * is the exception and propagates its errors.
 */
package com.tordelia.pupolar.app.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.app.base.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    public static final String TAG = "FileUtil";

    /**
     * Returns the hex MD5 of a file, or the folder digest built by getDirMd5 for a directory.
     * Gives "" for an empty path, a missing path or a file that can't be read.
     */
    public static String getMd5ByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.warn(TAG, "the file path is empty");
            return "";
        }

        File file = new File(path);

        if (!file.exists()) {
            return "";
        }

        if (file.isFile()) {
            return getFileMd5Str(file);
        } else {
            return getDirMd5(file);
        }
    }

    /**
     * Same dispatch as getMd5ByPath but takes a File. A null File yields "" without logging.
     */
    public static String getMd5(File file) {
        if (file == null) {
            return "";
        }

        if (!file.exists()) {
            return "";
        }

        if (file.isFile()) {
            return getFileMd5Str(file);
        } else {
            return getDirMd5(file);
        }
    }

    /**
     * Folder digest: the tree's file MD5 values are summed as unsigned numbers, written in hex and
     * left-padded with zeros to 32 digits. Since addition ignores order, only file contents count,
     * not names or listing order. An empty folder sums to 0, so "0" gets 31 zeros. Padding only
     * adds digits, so a sum above 128 bits gives more than 32.
     */
    private static String getDirMd5(File folder) {
        String md5 = getDirHashSum(folder).toString(16);
        int addZeroCount = 32 - md5.length();

        if (addZeroCount > 0) {
            StringBuilder sb = new StringBuilder();
            while (addZeroCount > 0) {
                sb.append(0);
                addZeroCount--;
            }

            sb.append(md5);

            md5 = sb.toString();
        }

        return md5;
    }

    /**
     * Each file adds its MD5 as a number and each subfolder adds its own sum. An empty folder, or
     * one listFiles can't read (it returns null), adds zero.
     */
    private static BigInteger getDirHashSum(File folder) {
        if (folder == null) {
            return BigInteger.ZERO;
        }

        BigInteger hashSum = BigInteger.ZERO;
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            Logger2.warn(TAG, "the game files is null!");
            return BigInteger.ZERO;
        }

        for (File file : files) {
            if (file.isFile()) {
                hashSum = hashSum.add(getFileHashValue(file));
            } else {
                hashSum = hashSum.add(getDirHashSum(file));
            }
        }

        return hashSum;
    }

    /**
     * Signum 1 reads the digest bytes as a positive number, so a digest starting with 0xff is not
     * negative. A file that can't be digested counts as zero.
     */
    private static BigInteger getFileHashValue(File file) {
        byte[] retBytes = digestFile(file);
        BigInteger bigIntValue = null;

        if (retBytes != null) {
            bigIntValue = new BigInteger(1, retBytes);
        }

        if (bigIntValue != null) {
            return bigIntValue;
        }

        return BigInteger.ZERO;
    }

    private static String getFileMd5Str(File file) {
        byte[] digitalDigest = null;
        String md5 = "";

        if (file != null) {
            digitalDigest = digestFile(file);
        }

        if (digitalDigest != null) {
            md5 = bytesToHex(digitalDigest);
        }

        return md5;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits. Byte -1 becomes 255,
     * giving "ff"; byte 10 gives "a", padded to "0a". A 16-byte MD5 yields 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String tempStr = Integer.toHexString(bytes[i] & 0xFF);

            if (tempStr.length() == 1) {
                strBuilder.append("0").append(tempStr);
            } else {
                strBuilder.append(tempStr);
            }
        }

        return strBuilder.toString();
    }

    /**
     * Feeds the file to MD5 in 4 KB chunks, so a large file is never held whole. Returns null for
     * a missing path, a directory or any read error, which is printed, not thrown.
     */
    private static byte[] digestFile(File file) {
        BufferedInputStream in = null;

        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        byte[] digestByteArray = null;

        try {
            byte[] buffer = new byte[1024 * 4];
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            in = new BufferedInputStream(new FileInputStream(file));
            int len;

            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }

            digestByteArray = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in is still null when opening failed, which closeQuietly accepts.
            closeQuietly(in);
        }

        return digestByteArray;
    }

    /**
     * Empties the folder but keeps it. Nothing happens for an empty path, a missing path or a
     * plain file.
     */
    public static void clearDirectory(String directory) {
        if (TextUtils.isEmpty(directory)) {
            return;
        }

        File fileDir = new File(directory);

        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] children = fileDir.listFiles();

            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Children go before the folder itself, since File.delete can't remove a non-empty directory.
     * Delete results are ignored, so the method gives no sign of entries it could not remove.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();

            if (children != null) {
                for (File child : children) {
                    if (child.isFile()) {
                        child.delete();
                    } else if (child.isDirectory()) {
                        deleteRecursively(child);
                    }
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * True when there is nothing to delete (empty path or missing file), otherwise the result of
     * File.delete.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return true;
        }

        return file.delete();
    }

    /**
     * Writes every entry of the zip into outPath, which must already exist, and returns outPath's
     * absolute path. Parent folders are made for file entries whose directory entry comes later or
     * is absent.
     */
    public static String unzip(String zip, String outPath) throws Exception {
        String RootPath = null;
        final int BUFFER = 16 * 1024;
        ZipInputStream zin = null;
        BufferedOutputStream bos = null;

        File outFile = new File(outPath);

        // Throws when outPath does not exist.
        if (!outFile.exists() && !outFile.isDirectory()) {
            throw new RuntimeException("the out path " + outPath + " doesn't existed or isn't directory");
        }

        try {
            // Computed once so that each entry's canonical path, with ".." and links resolved, is
            // compared against the resolved output folder.
            String outCanonicalPath = outFile.getCanonicalPath();
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry ze;
            File file;

            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();
                file = new File(outPath, name);

                // An entry such as "../x.txt" resolves outside the output folder and stops the
                // whole extraction with IOException. Files already written stay on disk.
                if (!isInsideDirectory(outCanonicalPath, file)) {
                    throw new IOException("the zip entry " + name + " is outside of the out path " + outPath);
                }

                if (ze.isDirectory()) {
                    if (!file.mkdirs()) {
                        Logger2.debug(TAG, "unZipFolder create folder failed!");
                    }
                    continue;
                }

                File parentFile = file.getParentFile();

                if (parentFile != null && !parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        Logger2.warn(TAG, "create parent file folder failed!");
                    }
                }

                // Each entry gets its own stream, closed by the inner finally before the next
                // entry. zin.read returns -1 at the end of the current entry, not of the archive.
                bos = new BufferedOutputStream(new FileOutputStream(file), BUFFER * 2);
                try {
                    int count;
                    byte data[] = new byte[BUFFER];

                    while ((count = zin.read(data)) != -1) {
                        bos.write(data, 0, count);
                    }

                    bos.flush();
                } finally {
                    closeQuietly(bos);
                }
            }

            // Set only after every entry succeeded; any exception propagates, so a normal return
            // is never null.
            RootPath = outFile.getAbsolutePath();
        } finally {
            closeQuietly(zin);
        }

        return RootPath;
    }

    /**
     * Appending the separator stops sibling names that share a prefix from matching. With
     * "/data/out", "/data/out2/a" fails while "/data/out/a" passes, and the folder itself also
     * counts as inside.
     */
    private static boolean isInsideDirectory(String dirCanonicalPath, File file) throws IOException {
        String fileCanonicalPath = file.getCanonicalPath();
        String prefix = dirCanonicalPath.endsWith(File.separator)
                ? dirCanonicalPath : dirCanonicalPath + File.separator;
        return fileCanonicalPath.equals(dirCanonicalPath) || fileCanonicalPath.startsWith(prefix);
    }

    public static String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url.replaceAll(" ", ""));

        if (extension.equals("aac")) {
            type = "audio/*";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Drops the first count lines of the file, or the file itself when no line is left.
     */
    public static void removeFirstLines(File file, int count) {
        // Kept lines are buffered in memory because the same file is read and then overwritten.
        List<String> remaining = new ArrayList<>();
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                if (index++ >= count) {
                    remaining.add(line);
                }
            }
            // Closed and nulled before the file is truncated for writing, so the finally block
            // doesn't close it again.
            closeQuietly(reader);
            reader = null;
            // Reached when count is at least the number of lines, including for an empty file.
            if (remaining.isEmpty()) {
                file.delete();
                return;
            }
            // The file is overwritten, and each line is written with "\n". The result always ends
            // in a newline, and "\r\n" endings become "\n".
            writer = new BufferedWriter(new FileWriter(file, false));
            for (String rest : remaining) {
                writer.write(rest);
                writer.write("\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);
        }
    }

    /**
     * Close errors are printed and swallowed, and null is ignored, so callers can pass streams
     * that were never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or null path maps to new File("") rather than new File(null), which would throw
     * NullPointerException.
     */
    public static File getFileFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return new File("");
        } else {
            return new File(path);
        }
    }

    public static boolean fileExists(String path) {
        return getFileFromPath(path).exists();
    }

    /**
     * Creates an empty JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the app's external pictures folder.
     * createTempFile adds the random part, so two calls in the same second don't collide. Returns
     * null, with the message logged, when creation fails.
     */
    @Nullable
    public static File createPictureTempFile(){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File fileStorageDir = AppContext.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    fileStorageDir    /* directory */
            );
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }

        return imageFile;
    }

    /**
     * Same naming as createPictureTempFile, but inside subfolder dirName, which is made first when
     * missing. The mkdirs result is ignored, so a folder that can't be made shows up as a
     * createTempFile failure and a null return.
     */
    @Nullable
    public static File createPictureTempFileInDir(String dirName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File rootFileStorageDir = AppContext.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File fileDir = new File(rootFileStorageDir.getAbsolutePath() + File.separator + dirName);
        File imageFile = null;

        if(!fileDir.exists()) {
            fileDir.mkdirs();
        }

        try {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    fileDir    /* directory */
            );
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }

        return imageFile;
    }

    /**
     * Returns <music folder>/dirName/AAC_<yyyyMMdd_HHmmss>_.aac without creating the file. There
     * is no random part, so two calls with the same dirName in one second return the same path.
     */
    @Nullable
    public static String createAacFilePath(String dirName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "AAC_" + timeStamp + "_";

        File rootFileStorageDir = AppContext.application.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        final String musicDir = rootFileStorageDir.getAbsolutePath() + File.separator + dirName;
        File fileDir = new File(musicDir);

        if(!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String filePath = musicDir + File.separator + imageFileName + ".aac";
        // The .nomedia marker makes the Android media scanner skip this folder. It is created on
        // the disk IO executor, so it may not exist yet when the path returns, and an existing one
        // is left alone.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File shouldMediaFile = new File(musicDir + File.separator + ".nomedia");

                if (!shouldMediaFile.exists()) {
                    try {
                        shouldMediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return filePath;
    }
}
