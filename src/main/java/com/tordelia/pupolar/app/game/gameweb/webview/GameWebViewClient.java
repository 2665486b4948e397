package com.tordelia.pupolar.app.game.gameweb.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordelia.pupolar.app.util.MimeTypes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GameWebViewClient extends WebViewClient {

    // Serves local files directly, with a MIME type looked up from the file extension.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        String url = request.getUrl().toString();
        if (url.startsWith("file:///")) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String name = getFileExtension(path);
            String mimeType = MimeTypes.lookupMimeType(name);
            // A null type means MimeTypes has no entry for the extension, so the request is left
            // to the WebView.
            if (mimeType != null) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    // The stream stays open; the WebView reads and closes it.
                    response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }
            }
        }
        return response;
    }

    /**
     * Returns the text after the last dot, e.g. "/a/main.js" gives "js". A dot inside a directory
     * counts too, so "/a.b/file" gives "b/file". With no dot or a trailing dot, the whole input
     * comes back, and null or empty input is returned unchanged.
     */
    public String getFileExtension(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i > -1) && (i < (filename.length() - 1))) {
                return filename.substring(i + 1);
            } else {
                return filename;
            }
        } else {
            return filename;
        }
    }
}
