/*
 * Fetches one URL with OkHttp on a ThreadUtils worker and saves it as a file. It reports
 * whole-percent progress, then either success with the final file or failure with the exception.
 * Each call to download runs as its own task, and the singleton only shares the HTTP client and
 * its timeouts between them. A null callback is allowed and simply gets no reports.
 */
package com.cmcm.cmgame.download;

import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to dir/name on a background task. The file is written under a ".tmp" name and
 * renamed when complete, so a half-written file never stands at the final name. Callbacks run on
 * the download thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Allows fifteen seconds to connect and thirty between reads. No overall time limit is set, so
     * a slow but steady transfer is not cut off.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        ThreadUtils.execute(new ThreadUtils.ThreadTask() {
            @Override
            public String getName() {
                return "download_" + name;
            }

            @Override
            public void run() {
                File target = new File(dir, name);
                File temp = new File(dir, name + ".tmp");
                try {
                    File folder = new File(dir);
                    // mkdirs is tried only when the folder is missing, and a path that exists as a
                    // plain file also fails here.
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = client.newCall(request).execute()) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            throw new IOException("http " + response.code() + " for " + url);
                        }
                        // contentLength is -1 when the server sends no length, and in that case no
                        // progress is reported at all.
                        long total = body.contentLength();
                        long done = 0;
                        int lastProgress = -1;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                done += len;
                                if (total > 0 && callback != null) {
                                    // The multiplication is done in long arithmetic, so large
                                    // files do not overflow. Progress fires only when the whole
                                    // percent changes: for 20000 bytes read in full 8192-byte
                                    // chunks, it reports 40, 81 and 100.
                                    int progress = (int) (done * 100 / total);
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        callback.onDownloadProgress(progress);
                                    }
                                }
                            }
                        }
                    }
                    // The old file is removed first because File.renameTo can fail when the target
                    // already exists.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot rename to " + target);
                    }
                    LogFacade.debug("gamesdk_download", "downloaded " + url);
                    if (callback != null) {
                        callback.onDownloadSuccess(target);
                    }
                } catch (Exception e) {
                    // Removes any partial temporary file so a later attempt starts clean. An
                    // exception thrown by onDownloadSuccess also ends up here and is followed by
                    // onDownloadFailed.
                    temp.delete();
                    LogFacade.info("gamesdk_download", "download failed " + url + ": " + e.getMessage());
                    if (callback != null) {
                        callback.onDownloadFailed(e);
                    }
                }
            }
        });
    }

    public interface DownloadCallback {
        void onDownloadProgress(int progress);

        void onDownloadSuccess(File file);

        void onDownloadFailed(Exception e);
    }
}
