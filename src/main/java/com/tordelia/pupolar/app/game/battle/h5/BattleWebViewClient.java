package com.tordelia.pupolar.app.game.battle.h5;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordelia.pupolar.app.util.MimeTypes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BattleWebViewClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        String url = request.getUrl().toString();
        if (url.startsWith("file:///")) {
            String path = Uri.parse(url).getPath();
            // Holds the extension, not a name; for example "/sdcard/battle/index.js" gives "js".
            String fileName = getFileExtension(path);
            InputStream in = null;
            String mimeType = MimeTypes.lookupMimeType(fileName);
            if (mimeType != null) {
                try {
                    in = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The WebView reads the opened stream through the response, and every file is
                // declared UTF-8 whatever its content.
                if (null != in)
                    response = new WebResourceResponse(mimeType, "UTF-8", in);
            }
        }
        return response;
    }

    /**
     * Returns the text after the last dot. With no dot or a trailing dot the input comes back
     * unchanged: "/a/b" stays "/a/b" and "a." stays "a.". Null and empty are returned as given.
     */
    public String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && dot < fileName.length() - 1) {
                return fileName.substring(dot + 1);
            }
        }
        return fileName;
    }

}
