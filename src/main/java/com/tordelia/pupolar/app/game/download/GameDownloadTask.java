/*
 * Downloads one game package over HTTP with byte-range resume, checks it by md5 and installs it,
 * reporting through a DownloadCallback. start stores the callback and runs startDownload on a
 * shared pool. startDownload compares the DownloadRecordStore record with the disk and chooses
 * between ready, resume or fresh download. downloadWithResume streams into a .crdl temp file via
 * transferData, checks md5, renames it to game.zip and either records the zip (KIND_THREE) or
 * unzips it and records a FileProvider uri of index.html. onStateChanged uses -1 for failure, 0
 * plus a path when playable and 1 for cancel; onProgress uses 1 while downloading and 2 after
 * unzip.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tordelia.pupolar.app.model.bean.DownloadInfo;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.DownloadRecordStore;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 游戏网络下载任务
 */
class GameDownloadTask implements DownloadTask2 {

    private static final String TAG = "GameDownload";
    /**
     * Shared by all tasks, so pool threads get increasing numbers in their names.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);
    //下载任务执行线程池
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(32),
            new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("DownloadThread " + threadCounter.getAndIncrement());
                    return thread;
                }
            });

    static{
        // With core size 1 and a queue bounded at 32, the pool adds threads only once 32 tasks
        // wait, up to 5; past that execute throws RejectedExecutionException. Core timeout lets
        // even the last idle thread end after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    private final Context context;
    private final String gameId;
    private final String downloadUrl;
    private final int newVersion;
    private final String md5;
    //游戏类型
    private final int gameType;
    /**
     * Set by cancel from any thread and polled by transferData; the finally block there resets it
     * to false when it consumes a cancel, so the task can be started again.
     */
    private volatile AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Null until start; every call on it is null-checked.
     */
    private DownloadCallback listener;
    /**
     * Built lazily by the path getters: root is <external files>/game/<gameId>, the zip is
     * root/zip/game.zip and the unzip target is root/package.
     */
    private File gameRootDir;
    private File gameZipFile;
    private File gameIndexDir;

    public GameDownloadTask(Context context, String gameId, String downloadUrl, int newVersion, String md5, int gameType) {
        this.context = context;
        this.gameId = gameId;
        this.downloadUrl = downloadUrl;
        this.newVersion = newVersion;
        this.md5 = md5;
        this.gameType = gameType;
    }

    /**
     * A web game is stored as the FileProvider uri of its index.html, and its md5 is that of the
     * unzipped package folder; this gives that folder. Other paths are returned as they are.
     */
    private String toPackagePath(String storedPath) {
        String prefix = "content://com.android.tordelia.gmbox.fileprovider/game_external_files";
        // Without external storage, or for any other path, the input is returned unchanged.
        if (storedPath != null && storedPath.startsWith(prefix) && context.getExternalFilesDir(null) != null) {
            // Example: ".../game_external_files/game/7/package/p/index.html" becomes <external
            // files>/game/7/package/p/index.html, and its parent <external files>/game/7/package/p
            // is returned.
            File index = new File(context.getExternalFilesDir(null), storedPath.substring(prefix.length()));
            return index.getParent();
        }
        return storedPath;
    }

    /**
     * 检测游戏下载的状态，是否需要下载
     */
    void startDownload() {
        Logger2.debug(TAG, "this game is to download id = " + gameId);
        String downloadUrl = this.downloadUrl;
        //   check url
        if (TextUtils.isEmpty(downloadUrl)) {
            Logger2.warn(TAG, "this game download url is empty, please check : " + gameId);
            // Reported as a failure so the task leaves the active slot.
            if (this.listener != null) {
                this.listener.onStateChanged(this.gameId, -1, "download url is empty");
            }
            return;
        }

        // This is the same directory getGameRootPath builds; if it is missing, any stored record
        // is ignored and a full download starts without resume.
        String gamePath = new File(new File(context.getExternalFilesDir(null), "game"), gameId).getAbsolutePath();
        if (!new File(gamePath).exists()) {//根目录不存在
            //如果因为游戏文件被删除，而造成的根目录不存在
            Logger2.debug(TAG, "there game file is not exist!");
            // queueDownload passes no record, so downloadSize stays 0 and any temp file is
            // overwritten.
            queueDownload(downloadUrl, null);
            return;
        }

        DownloadInfo gameInfo = loadGameInfo(gameId);
        String oldGamePath = (gameInfo == null ? null : gameInfo.getPath());
        //   game info is not download
        if (gameInfo == null) {
            Logger2.debug(TAG, "the game info has not been downloaded, game id =  " + gameId);
            //将这个游戏设置为要下载的状态 status = 0
            saveDownloadState(0, 0);
            queueDownload(downloadUrl, oldGamePath);
            return;
        }
        //   game info alreay download but has a new edition
        int localVersion = gameInfo.getVersion();
        // A newer remote version is fetched from scratch: the old record is not passed on, so its
        // stored length is not used.
        if (newVersion > localVersion) {
            Logger2.debug(TAG, "there is a new version: " + newVersion + "; old version: " + localVersion);
            queueDownload(downloadUrl, oldGamePath);
            return;
        }
        //   game already downloaded check md5
        String localMd5 = gameInfo.getMd5();
        int status = gameInfo.getDownloadedStatus();
        // Only onDownloadSuccess writes status 2; any other status, or a record without a path,
        // resumes using the record's stored content length.
        if (status != 2
                || TextUtils.isEmpty(gameInfo.getPath())) {//文件没下载完
            Logger2.debug(TAG, "the game download status is not complete, game id =" + gameId);
            downloadGame(downloadUrl, oldGamePath, gameInfo);
            return;
        } else {//   game info already download check md5
            // For web games the stored path is a uri, which toPackagePath maps back to the
            // unzipped folder whose md5 was saved; for KIND_THREE it is the zip file itself.
            String gamePackageMd5 = FileUtil.getMd5ByPath(toPackagePath(oldGamePath));
            if (!gamePackageMd5.equalsIgnoreCase(localMd5)) {
                Logger2.debug(TAG, "there game has be changed!");
                // The record is passed here, so a temp file left by an earlier attempt may still
                // be resumed.
                downloadGame(downloadUrl, oldGamePath, gameInfo);
                return;
            }
        }
        //不需要下载 直接加载游戏
        if (listener != null) {
            Logger2.debug(TAG, "loadUrl game ...");
            // State 0 with the stored path means the game can be used as it is, and no download
            // runs.
            listener.onStateChanged(gameId, 0, oldGamePath);
        }
    }

    /**
     * 开始下载游戏(没有已保存的下载信息)
     *
     * @param downloadUrl 游戏的下载地址
     * @param gamePath    游戏的地址(可能不存在)
     */
    private void queueDownload(final String downloadUrl, final String gamePath) {
        downloadGame(downloadUrl, gamePath, null);
    }

    /**
     * 开启下载游戏的任务
     *
     * @param downloadUrl 游戏的下载地址
     * @param gamePath    游戏的地址(可能不存在)
     * @param gameInfo    游戏的信息
     */
    private void downloadGame(final String downloadUrl, final String gamePath, final DownloadInfo gameInfo) {
        //      check url
        if (TextUtils.isEmpty(downloadUrl)) {
            // Unlike the same check in startDownload, this early return sends no callback.
            Logger2.warn(TAG, "this game download url is empty, please check : " + gameId);
            return;
        }

        long downloadSize = 0;

        if (null != gameInfo) {
            try {
                // The length is stored as text; a missing or unparsable value leaves 0, which
                // turns resume off.
                downloadSize = Long.parseLong(gameInfo.getContentLength());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //开启游戏下载并断点续传
        downloadWithResume(downloadUrl, getGameZipFilePath(), downloadSize);
    }

    /**
     * 开启游戏下载并断点续传
     *
     * @param downloadUrl  游戏的下载地址
     * @param entireGame   游戏压缩包的地址(可能不存在)
     * @param downloadSize 游戏的总大小
     */
    private void downloadWithResume(String downloadUrl, String entireGame, long downloadSize) {
        File gameDir = new File(getGameRootPath());


        if (!gameDir.exists()) {
            gameDir.mkdirs();
        }
        //压缩包后缀
        String zipTempFix = ".crdl";
        // Example: root/zip/game.zip is written as root/zip/game.zip.crdl, and the final name is
        // used only after the md5 check passes.
        String tempName = entireGame.concat(zipTempFix);
        long rangeDownloadSize = 0;
        // check temp file
        if (downloadSize > 0) {//之前下载的大小不为空
            File tempFile = new File(tempName);
            if (tempFile.exists()) {
                //之前存在缓存文件
                rangeDownloadSize = tempFile.length();
            }
        }
        // Results 1 (cancelled) and -1 (failed) get no further handling here, because transferData
        // has already sent the matching state.
        int result = transferData(downloadUrl, tempName, rangeDownloadSize, downloadSize);//返回 0。为成功
        if (result == 0) {
            // check md5
            //获取下载包的 Md5值 用于对比
            String tempMd5 = FileUtil.getMd5ByPath(tempName);
            if (TextUtils.isEmpty(tempMd5) || !tempMd5.equalsIgnoreCase(md5)) {
                Logger2.warn(TAG, "md5 is incorrect, download md5:" + tempMd5 + "; file md5: " + md5);
                FileUtil.deleteFile(tempName);
                if (this.listener != null) {
                    this.listener.onStateChanged(this.gameId, -1, "md5 is incorrect!");
                }
                return;
            }
            //md5校验成功  准备解压
            //获取之前从服务器下载来的压缩包
            File tempFile = new File(tempName);
            //获取压缩包的最终位置
            File file = new File(entireGame);
            //删除旧文件
            if (file.exists() && !file.delete()) {
                Logger2.warn(TAG, "delete the old file failed!");
            }
            //将下载的下载包改名 用于解压
            if (!tempFile.renameTo(file)) {
                Logger2.warn(TAG, "rename the dst file failed!");
                if (this.listener != null) {
                    this.listener.onStateChanged(this.gameId, -1, "rename failed!");
                }
                return;
            }

            // KIND_THREE games are kept as the zip; its path and the zip md5 are recorded, and
            // startDownload later hashes that same path.
            if (gameType == GameInfo2.KIND_THREE) {//游戏为 runtime 类型
                Logger2.debug(TAG, "the game is runtime type");
                //保存游戏信息到数据库
                onDownloadSuccess(entireGame, tempMd5);
                //回调start
                if (this.listener != null) {
                    this.listener.onStateChanged(this.gameId, 0, entireGame);
                }
            } else {
                Logger2.debug(TAG, "the game is web type");
                // unzip
                FileUtil.clearDirectory(getGameIndexPath());
                // The package directory was emptied just above so files from an older version do
                // not survive the unzip; pkgRoot is the folder that FileUtil.unzip returns inside
                // it.
                String pkgRoot;
                try {
                    //解压游戏
                    pkgRoot = FileUtil.unzip(entireGame, getGameIndexPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deleting the zip after a failed unzip leaves nothing from this attempt to
                    // resume.
                    FileUtil.deleteFile(entireGame);
                    if (this.listener != null) {
                        this.listener.onStateChanged(this.gameId, -1, e.getMessage());
                    }
                    return;
                }
                //获取解压之后包目录的 index.html 文件
                String indexHtml = pkgRoot + File.separator + "index.html";
                //index存在
                if (new File(indexHtml).exists()) {
                    // Progress 100 with state 2 is sent only when index.html exists; the uri is
                    // built and the game recorded either way.
                    if (this.listener != null) {
                        this.listener.onProgress(this.gameId, 100, 2);
                    }
                }

                //使用FileProvider 来跨进程分享文件
                String path = FileProvider.getUriForFile(this.context,"com.android.tordelia.gmbox.fileprovider",new File(indexHtml)).toString();


                //保存游戏信息到数据库
                onDownloadSuccess(path, FileUtil.getMd5ByPath(pkgRoot));
                //开启游戏
                if (this.listener != null) {
                    // Reports the same uri that was just recorded; since the pkgRoot md5 was saved
                    // with it, the next startDownload can verify the unzipped folder.
                    this.listener.onStateChanged(this.gameId, 0, path);
                }
            }
        }
    }

    /**
     * 获取游戏的存储根目录
     */
    //  game root path
    private String getGameRootPath() {
        // The result is cached after the first call. mkdirs also returns false when the directory
        // already exists, so this debug line appears on normal runs too.
        if (gameRootDir == null) {
            File path = new File(context.getExternalFilesDir(null), "game");
            gameRootDir = new File(path, gameId);
            if (!gameRootDir.mkdirs()) {
                Logger2.debug(TAG, "mkdirs failed in getGameRootPath");
            }
        }

        return gameRootDir.getAbsolutePath();
    }

    /**
     * 获取游戏压缩包的存储路径
     */
    //  game zip file path
    private String getGameZipFilePath() {
        if (gameZipFile == null) {
            // Makes sure gameRootDir is set before it serves as the parent.
            getGameRootPath();
            gameZipFile = new File(gameRootDir, "zip");
            if (!gameZipFile.mkdirs()) {
                Logger2.debug(TAG, "mkdirs failed in getGameZipFilePath");
            }
            // The field first names the zip directory, which is created, and is then replaced by
            // the game.zip file inside it, which is not created here.
            gameZipFile = new File(gameZipFile, "game.zip");
        }
        return gameZipFile.getAbsolutePath();
    }

    /**
     * 获取游戏解压包目录
     */
    //  get game index path
    private String getGameIndexPath() {
        if (gameIndexDir == null) {
            getGameRootPath();
            gameIndexDir = new File(gameRootDir, "package");
            if (!gameIndexDir.mkdirs()) {
                Logger2.debug(TAG, "mkdirs failed in getGameIndexFile");
            }
        }
        return gameIndexDir.getAbsolutePath();
    }

    /**
     * 从数据库读取信息
     *
     * @param gameId 游戏的id
     * @return 包含游戏信息的类
     */
    private DownloadInfo loadGameInfo(String gameId) {
        return DownloadRecordStore.getDownloadRecord(context, gameId);
    }

    /**
     * 保存下载 游戏之前信息
     *
     * @param state         游戏下载的状态
     * @param contentLength 下载的大小
     */
    private void saveDownloadState(int state, long contentLength) {
        DownloadInfo info = new DownloadInfo();
        // Only id, version, status and length are set on this record; path and md5 are not.
        info.setSourceId(String.valueOf(gameId));
        info.setVersion(newVersion);
        info.setDownloadedStatus(state);
        // A negative length, such as OkHttp's -1 for an unknown body size, is not stored.
        if (contentLength >= 0) {
            info.setContentLength(String.valueOf(contentLength));
        }
        DownloadRecordStore.saveDownloadRecord(context, info);
    }

    /**
     * 在游戏下载成功之后保存下载之后游戏相关信息到数据库
     *
     * @param path       游戏包的位置
     * @param unZipMd5   md5值 用于校验
     */
    private void onDownloadSuccess(final String path, final String unZipMd5) {
        long startTime = System.currentTimeMillis();
        final DownloadInfo info = new DownloadInfo();
        info.setVersion(newVersion);
        info.setSourceId(String.valueOf(gameId));
        // When no md5 is supplied, the md5 of path itself is stored.
        info.setMd5(TextUtils.isEmpty(unZipMd5) ? String.valueOf(FileUtil.getMd5ByPath(path)) : unZipMd5);
        // Status 2 is what startDownload reads as fully installed.
        info.setDownloadedStatus(2);
        //将游戏存储位置保存到数据库
        info.setPath(path);
        DownloadRecordStore.saveDownloadRecord(context, info);
        Logger2.debug(TAG, "downLoadedGameSuccess take: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * 读取服务器文件到本地指定位置
     *
     * @param downloadUrl 下载地址
     * @param fileName    本地存储位置
     * @param len         已下载的文件大小
     * @param fileTotal   文件总大小
     * @return 0 下载完成, 1 已取消, -1 下载失败
     */
    private int transferData(String downloadUrl, String fileName, long len, long fileTotal) {
        int result = -1;
        InputStream is = null;
        RandomAccessFile saveFile = null;
        Response response = null;
        boolean isRange = false;
        //   build range
        OkHttpClient.Builder build = new OkHttpClient.Builder();
        //设置超时时间
        build.connectTimeout(10, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS);
        OkHttpClient client = build.build();
        // A range is requested only when 0 < len < fileTotal; for example len 4000 and total 10000
        // send bytes=4000-10000.
        Request.Builder request = new Request.Builder().url(downloadUrl);
        //断点续传start-end
        if (fileTotal > len && fileTotal > 0 && len > 0) {
            //包含RANGE字段则表示断点续传
            request.header("RANGE", "bytes=" + len + "-" + fileTotal);
            isRange = true;
        }

        Call call = client.newCall(request.build());
        // execute request
        try {
            // Cancel is checked before and after the blocking execute and again before reading;
            // each early return still passes through finally, which sends state 1.
            if (cancelled.get()) {
                return 1;
            }
            response = call.execute();
            if (cancelled.get()) {
                return 1;
            }
            if (!response.isSuccessful()) {
                // A non-2xx answer goes to the catch block and is reported as -1.
                throw new IOException("http status " + response.code());
            }
            // A server that ignores the range and answers with anything but 206 restarts the file
            // from offset 0.
            if (isRange && response.code() != 206) {
                isRange = false;
                len = 0;
            }

            // download
            int tempLen = 0;
            float progress = 0;
            float progress_last = progress;
            // For a range answer this is the remaining length, so fileTotal keeps the stored full
            // size; for a full answer, this length is saved with status 1 and used as the total.
            long total = response.body().contentLength();
            if (!isRange) {//若不包含RANGE头  文件不是断点续传的
                saveDownloadState(1, total);
                fileTotal = total;
            }
            if (cancelled.get()) {//取消了下载
                return 1;
            }
            is = response.body().byteStream();//下载到的数据流
            saveFile = new RandomAccessFile(new File(fileName), "rw");//开启一个可读可写的文件RAF 随机读写文件
            // A resume writes from offset len, while a fresh download truncates whatever the temp
            // file held.
            if (isRange) {
                saveFile.seek(len);//将指针定位到len
            } else {
                saveFile.setLength(0);
            }
            byte[] buffer = new byte[16 * 1024];
            int totalLen;
            // The loop ends on cancel or when read returns -1 at end of stream.
            while (!cancelled.get()) {
                //读取下载的内容
                totalLen = is.read(buffer);
                if (totalLen > 0) {
                    saveFile.write(buffer, 0, totalLen);
                    // Example: resumed at len 4000 with 1000 new bytes and a total of 10000,
                    // progress is (1000+4000)/10000*100 = 50.
                    tempLen += totalLen;
                    //(本次已下载 + 断点位置) / 文件总大小 的百分比
                    progress = (tempLen + len) * 1.0f / fileTotal * 100;
                    //    record log every 0.9 percentage
                    if (progress - progress_last > 0.9f) {
                        // A report is sent only after a gain of more than 0.9 points, which keeps
                        // calls to about one per percent.
                        progress_last = progress;
                        if (this.listener != null) {
                            this.listener.onProgress(gameId, progress, 1);
                        }
                    }
                } else {
                    break;
                }
            }
            // A cancel during the loop returns 1; the partial temp file stays on disk for a later
            // resume.
            result = cancelled.get() ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception " + e.getMessage());
            // Exceptions report -1 with their message and make the method return -1.
            if (this.listener != null) {
                this.listener.onStateChanged(this.gameId, -1, e.getMessage());
            }
            result = -1;
        } finally {
            // compareAndSet consumes the cancel, so state 1 is sent once and the flag is cleared
            // for a later start.
            if (cancelled.compareAndSet(true, false) && listener != null) {
                listener.onStateChanged(gameId, 1, "");
            }
            FileUtil.closeQuietly(is);
            FileUtil.closeQuietly(saveFile);
            FileUtil.closeQuietly(response);
        }

        return result;
    }

    @Override
    public boolean start(DownloadCallback listener) {
        // The callback is stored before queueing so the background startDownload sees it.
        this.listener = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startDownload();
            }
        });
        // Always returns false; the download's outcome arrives only through the callback.
        return false;
    }

    @Override
    public void cancel() {
        // Only sets the flag: it takes effect at transferData's next check and stays set until a
        // transfer consumes it.
        cancelled.set(true);
    }
}
