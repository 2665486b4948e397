package com.cmcm.cmgame.utils;

/**
 * The page loader FirstPacketUtil drives; H5GameActivity wraps its WebView in it.
 */
public interface IWebView {
    void loadUrl(String url);
}
