/*
 * Serves an H5 game's files from local storage instead of the network. loadUrl parses the page URL
 * into a base URL, resource name and version. It then checks the unpacked cache under
 * dataDir/first and either loads the page at once or first downloads and unzips
 * resource_<name>_<version>.zip, loading the page from the download callback. While mFirstReady is
 * true, getInterceptResponse maps a request URL to a local file, by exact script URL or by
 * swapping the base URL for the cache directory. downloadCmplayJs separately prefetches the mapped
 * scripts into the same directory.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.cmcm.cmgame.download.DownloadManager;
import com.cmcm.cmgame.log.LogFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 首包H5游戏相关
 */
public class FirstPacketUtil {

    /**
     * Script URLs under the SDK server's base URL, mapped to file names under the first directory.
     * They are served locally by exact URL match, checked before the base-URL prefix rule.
     * downloadCmplayJs fetches every entry into that directory.
     */
    static HashMap<String, String> urlFileMap = new HashMap<String, String>() {
        {
            put(AppConfig2.getBaseUrl() + "/cmplaysdk/loader.js", "loader.js");
            put(AppConfig2.getBaseUrl() + "/cmplaysdk2/loader.js", "loader2.js");
            put(AppConfig2.getBaseUrl() + "/cmplaysdk/cm/cmplay.2e834.js", "cmplay.2e834.js");
            put(AppConfig2.getBaseUrl() + "/cmplaysdk2/cm/cmplay.2e834.js", "cmplay.2e834_2.js");
        }
    };

    /**
     * Name of the cache directory under the app data dir; the zip unpacking and the script
     * prefetch both write here, and intercepted URLs resolve into it.
     */
    public static final String FIRST_ROOT_DIR = "first";

    private String mZipFileName = "";
    private String mFirstRootDir;  // 首包游戏zip包下载并解压之后的路径：dataDir/first
    private String mDataDir;
    private String mUrl;
    private IWebView mWebView;
    private Boolean mHasUpdate;
    /**
     * Gate for all interception: set by parsing, set by a finished download (true after unzip,
     * false on failure), and cleared after repeated cache misses; loadUrl recomputes it for each
     * page.
     */
    private Boolean mFirstReady;
    private String mVersion;
    private String mFirstZipFileUrl;
    /**
     * Counts prefix-rule misses for the current page; loadUrl resets it to zero.
     */
    private int mLoadFailCount = 0;
    private String mBaseUrl;
    private String mResourceName;
    private Handler mainHandler;
    public static boolean sFirstOpen;

    public FirstPacketUtil(Context context) {
        mDataDir = context.getApplicationInfo().dataDir;
        mFirstRootDir = mDataDir + "/" + FIRST_ROOT_DIR;
        mHasUpdate = false;
        // Static, so each construction overwrites it: the remote "fpack" config flag ANDed with
        // the stored first-package preference.
        sFirstOpen = ConfigUtils.getConfigValue( "", "fpack", false, boolean.class);
        sFirstOpen &= PreferencesUtils.isFirstPackageOpen();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The miss counter and readiness are recomputed from this URL. When parsing succeeds but no
     * cached version exists, the page load waits for the download callback. When parsing fails or
     * the cache is present, the page loads at once, with interception enabled only in the cached
     * case.
     */
    public void loadUrl(String url, IWebView webView) {
        LogFacade.debug("gamesdk_first_packet","url: "+ mUrl);
        mUrl = url;
        mWebView = webView;
        mLoadFailCount = 0;
        mFirstReady = parseZipUrl(mUrl);
        mHasUpdate = true;
        if (mFirstReady && !checkCachedZip()) {
            downloadFirstZip(mUrl);
        } else {
            mWebView.loadUrl(url);
        }
    }

    public boolean haveUpdate() {
        return mHasUpdate;
    }

    /**
     * 解析zip文件下载路径，url的第5段为资源名，第6段为版本号
     *
     * @param url 游戏页面url
     * @return 是否解析成功
     */

    private boolean parseZipUrl(String url) {
        if (url == null) {
            return false;
        }
        // Example: a URL with scheme, host and path segments base, game, 7, index.html splits into
        // seven pieces, the second being the empty piece between the double slash. The base URL
        // becomes scheme//host/base, the resource name game, the version 7 and the zip name
        // resource_game_7.zip.
        String[] subSrings = url.split("/");
        if (subSrings.length > 5) {
            try {
                mBaseUrl = subSrings[0]+"//"+subSrings[2]+"/"+subSrings[3];
                mResourceName = subSrings[4];
                mVersion = subSrings[5];
                mZipFileName = "resource_" + mResourceName + "_" + mVersion + ".zip";
                // The zip sits beside the page: everything up to and including the last slash of
                // the page URL, followed by the zip name.
                mFirstZipFileUrl = url.substring(0, url.lastIndexOf("/") + 1) + mZipFileName;
                LogFacade.debug("gamesdk_first_packet","mFirstZipFileUrl = " + mFirstZipFileUrl);
                LogFacade.debug("gamesdk_first_packet","mVersion:" + mVersion);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 检查本地是否已经有zip包，其它版本的文件会被删除
     *
     * @return 是否
     */
    private boolean checkCachedZip() {
        // Expects a first/<resource>/<version> entry after unpacking; any sibling entry with
        // another name is treated as an older version and deleted during the scan, so only the
        // current version remains.
        List<File> files = FileUtils.listFiles(mFirstRootDir + "/" + mResourceName);
        boolean found = false;
        if (files != null) {
            for (File file : files){
                if (file.getName().equals(mVersion)){
                    LogFacade.debug("gamesdk_first_packet"," haveFirstZip: " + mZipFileName + " exist");
                    found = true;
                } else {
                    FileUtils.delete(file);
                }
            }
        }
        LogFacade.debug("gamesdk_first_packet"," not haveFirstZip: " + mZipFileName);
        return found;
    }

    public void downloadFirstZip(String url){
        // loadUrl calls this after a successful parse, but it can also be called on its own, in
        // which case the URL is parsed here.
        if (!mFirstReady){
            mFirstReady = parseZipUrl(url);
        }
        // Nothing to fetch when no URL has ever parsed successfully.
        if (mFirstZipFileUrl == null || mZipFileName.equals("")) {
            return;
        }
        final long time = System.currentTimeMillis();
        // The zip is saved straight into the data dir and deleted once it has been unpacked.
        DownloadManager.getInstance().download(mFirstZipFileUrl, mDataDir, mZipFileName,
            new DownloadManager.DownloadCallback() {
                @Override
                public void onDownloadProgress(int progress) {
                }

                @Override
                public void onDownloadSuccess(File file) {
                    // The target directory must exist before unzipping into it.
                    FileUtils.prepareDir(mFirstRootDir);
                    try {
                        ZipUtils.unzip(file.getAbsolutePath(), mFirstRootDir);
                        mFirstReady = true;
                        FileUtils.delete(file);
                        LogFacade.debug("gamesdk_first_packet","download and unzip onSuccess: time=" + (
                                System.currentTimeMillis() - time));
                    } catch (Exception e) {
                        mFirstReady = false;
                        LogFacade.error("gamesdk_first_packet",e.getMessage());
                    } finally {
                        // Runs whether unzip succeeded or not, so the page always loads; after a
                        // failure mFirstReady is false and the page comes from the network.
                        // Posting through the main-looper handler puts the load on the main
                        // thread, whatever thread the callback uses.
                        if (mWebView != null && mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(mUrl);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    LogFacade.error("gamesdk_first_packet","onDownloadFailed: " + mFirstZipFileUrl + " not found");
                    // A failed download disables interception but still loads the page from the
                    // network.
                    mFirstReady = false;
                    if (mWebView != null && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(mUrl);
                            }
                        });
                    }
                }
            });
    }

    /**
     * 请求拦截，如果已经下载好了zip包，直接使用本地文件
     */
    public FileInputStream getInterceptResponseStream(String url) {
        if (!mFirstReady) {
            return null;
        }
        try {
            // Exact script-URL matches are tried first. A missing mapped file returns null without
            // trying the prefix rule, while an exception falls through to it.
            if (urlFileMap != null && urlFileMap.containsKey(url)) {
                try {
                    String fileName = mFirstRootDir + "/" + urlFileMap.get(url);
                    File file = new File(fileName);
                    String msg = file.getAbsolutePath();
                    if (file.exists()) {
                        LogFacade.debug("gamesdk_first_packet",msg + " exit");
                        return new FileInputStream(file);
                    } else {
                        LogFacade.error("gamesdk_first_packet",msg + " not exit");
                        return null;
                    }
                } catch (Exception e) {
                    LogFacade.error("gamesdk_first_packet","shouldInterceptRequest: " + e.getMessage());
                }
            }

            // Prefix rule example: base + /game/7/main.js?v=2 has its query cut at the last '?'
            // and the base replaced by the cache dir, giving dataDir/first/game/7/main.js.
            if (url.startsWith(mBaseUrl)
                    &&mFirstRootDir != null) {
                String tempUrl = url;
                if (tempUrl.contains("?")) {
                    tempUrl = tempUrl.substring(0, tempUrl.lastIndexOf("?"));
                }

                try {
                    String fileName = tempUrl.replace(mBaseUrl,mFirstRootDir);
                    File file = new File(fileName);
                    // The canonical-path check keeps the mapped file inside the cache dir, so
                    // segments such as .. cannot reach other app files.
                    if (!isInsideDir(file, mFirstRootDir)) {
                        return null;
                    }
                    String msg = file.getAbsolutePath();
                    if (file.exists()) {
                        LogFacade.debug("gamesdk_first_packet",msg + " exist");

                        return new FileInputStream(file);
                    } else {
                        // Each miss counts; on the eleventh miss interception is switched off for
                        // the rest of this page, and later requests go to the network.
                        mLoadFailCount++;
                        if (mLoadFailCount > 10) {
                            mFirstReady = false;
                        }
                        LogFacade.error("gamesdk_first_packet",msg + " not exist");
                    }
                } catch (Exception e) {
                    LogFacade.error("gamesdk_first_packet","shouldInterceptRequest: " + e.getMessage());
                    return null;
                }
            }
        } catch (Exception e) {
            LogFacade.error("gamesdk_first_packet","getInterceptResponse: ", e);
        }
        return null;
    }

    /**
     * Compares canonical paths; requiring the separator after the base keeps a sibling such as
     * first2 from matching first.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    public WebResourceResponse getInterceptResponse(String url) {
        if (!mFirstReady) {
            return null;
        }
        try {
            // The type comes from the URL suffix only, so other suffixes, or a URL ending in a
            // query string, get "*". The same utf-8 encoding is declared for every type.
            String contentType = "*";
            if (url.endsWith(".html")) {
                contentType = "text/html";
            } else if (url.endsWith(".js")) {
                contentType = "application/javascript";
            } else if (url.endsWith(".css")) {
                contentType = "text/css";
            } else if (url.endsWith(".png")) {
                contentType = "image/png";
            } else if (url.endsWith(".jpg")) {
                contentType = "image/jpeg";
            }

            FileInputStream inputStream = getInterceptResponseStream(url);
            if (inputStream != null){
                return new WebResourceResponse(contentType, "utf-8",inputStream);
            }

        } catch (Exception e) {
            LogFacade.error("gamesdk_first_packet","getInterceptResponse: ", e);
        }
        return null;
    }

    /**
     * Static prefetch that does not depend on any page: each mapped script URL is downloaded into
     * dataDir/first under its mapped name. The callback is null, so completion is not observed
     * here.
     */
    public static void downloadCmplayJs(Context context) {
        String path = context.getApplicationInfo().dataDir + "/" + FIRST_ROOT_DIR;
        for (Map.Entry<String, String> entry : urlFileMap.entrySet()) {
            DownloadManager.getInstance().download(entry.getKey(), path, entry.getValue(), null);
        }
    }
}
