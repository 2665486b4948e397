package com.tordelia.pupolar.app.game.battle.h5;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tordelia.pupolar.app.util.Logger2;

public class BattleChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,  JsPromptResult result) {
        Logger2.debug("BattleChromeClient", message);
        Uri uri = Uri.parse(message);
        // Any prompt with the "js" scheme is consumed by returning true. Only the "callNative"
        // authority is confirmed; any other authority is cancelled, so the page's prompt() returns
        // null.
        if ("js".equals(uri.getScheme())) {
            if ("callNative".equals(uri.getAuthority())) {
                String cmd = uri.getQueryParameter("cmd");
                String param = uri.getQueryParameter("param");

                result.confirm("JS call Native method succeful ~~~");
            } else {
                result.cancel();
            }
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

}
