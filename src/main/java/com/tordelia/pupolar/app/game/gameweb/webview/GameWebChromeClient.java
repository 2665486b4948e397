/*
 * Intercepts JavaScript prompt() calls whose message parses as a js: URI, so page script can
 * signal native code without a dialog being shown.
 */
package com.tordelia.pupolar.app.game.gameweb.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tordelia.pupolar.app.util.Logger2;

public class GameWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger2.debug("GameWebChromeClient", message);
        Uri uri = Uri.parse(message);
        // Any js: message is consumed by returning true. Only the callNative authority confirms
        // the result. Messages with any other scheme go to the default handling.
        if ("js".equals(uri.getScheme())) {
            if ("callNative".equals(uri.getAuthority())) {
                // cmd and param are read but not dispatched
                String cmd = uri.getQueryParameter("cmd");
                String param = uri.getQueryParameter("param");
                result.confirm("JS call Native method succeful ~~~");
            }
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
