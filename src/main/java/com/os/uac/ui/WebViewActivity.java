/*
 * Shows a web page in an embedded WebView, loading the URL from the "webUrl" extra or, when that
 * is empty, a phone-change page on the server built with the current token. onCreate wires the
 * views and applies the WebView settings, then calls loadUrl, which installs the shared
 * mWebViewClient and a progress-reporting chrome client before loading. When navigation reaches a
 * URL containing "success.html", the client asks for fresh user info and closes the activity with
 * a confirmation toast. The lifecycle callbacks pause, resume and tear down the WebView, and
 * onDestroy sets it to null, which the null checks in the other callbacks test for.
 */
package com.os.uac.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.os.uac.R;
import com.os.uac.Uac;
import com.os.uac.UacReqHelper;
import com.os.uac.utils.Constants;

public class WebViewActivity extends BaseActivity {

    private final String TAG = "WebViewActivity";
    private WebView mWebView;
    private WebSettings mSettings;
    private ProgressBar progressBar;
    private LinearLayout backImg;

    /**
     * Holds this activity so the anonymous listeners and clients below can pass a Context to
     * toasts, the token lookup and the request helper.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uac_activity_webview);
        mContext = this;
        setStatusBarTransparent();
        setDarkStatusIcon(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.webview);
        // Asks for focus even in touch mode, so inputs on the loaded page can receive it.
        mWebView.requestFocusFromTouch();
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWebSettings();
        initActionBar();
        // Starts empty so that a failed extra read still reaches loadUrl; a missing extra gives
        // null, and both cases fall back to the default page there.
        String url = "";
        try {
            url = getIntent().getStringExtra("webUrl");

        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[onCreate][Throwable]" + e);
        }

        loadUrl(url);
    }

    private void initActionBar() {
        // Registering a listener again replaces the one set in onCreate, so tapping the back area
        // still only finishes the activity.
        backImg = (LinearLayout) this.findViewById(R.id.ll_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView == null) return;
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView == null) return;
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mWebView == null) return;
        // The client is removed first so the blank load below does not reach onPageFinished or
        // shouldOverrideUrlLoading while the activity is going away.
        mWebView.setWebViewClient(null);
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.removeAllViews();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();   //释放资源
        mWebView = null;
    }

    public void loadUrl(String url) {
        // Passing false clears only the in-memory cache; cached files on disk are kept.
        mWebView.clearCache(false);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100: a value such as 40 shows the bar at 40, and only
                // 100 hides it again.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        if (TextUtils.isEmpty(url)) {
            // The fallback page gets the stored token as a query parameter so the server can
            // identify the user.
            url = Constants.getServerUrl() + "/uc/changephone.html?token=" + Uac.getInstance().getToken(mContext);
        }
        mWebView.loadUrl(url);
    }

    private void reloadUrl() {
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.reload();
    }

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        // Returning the superclass result lets the WebView keep loading the URL itself; a success
        // match also requests user info with no callback and posts closeActivity, so the activity
        // finishes after the toast.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 成功页面时刷新用户信息
            if (!TextUtils.isEmpty(url) && url.contains("success.html")) {
                UacReqHelper.getInstance(mContext).reqUserInfo(null);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    closeActivity();
                }
            });
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    private void closeActivity() {
        showToast(mContext, R.string.uac_tips_change_phone_ok);
        finish();

    }

    /**
     * Returns early if the view or its settings are missing, leaving the WebView with its
     * defaults.
     */
    private void initWebSettings() {
        if (mWebView == null) return;
        mSettings = mWebView.getSettings();
        if (mSettings == null) return;
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕大小
        mSettings.setSupportZoom(true);   //支持缩放，默认为true。是下面那个的前提。
        mSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        mSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        mSettings.supportMultipleWindows();  //多窗口
        mSettings.setDomStorageEnabled(true);
        mSettings.setDatabaseEnabled(true);
        mSettings.setAppCacheEnabled(true);
        mSettings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        // File access stays on, but pages loaded from file URLs cannot read other files or reach
        // other origins.
        mSettings.setAllowFileAccessFromFileURLs(false);
        mSettings.setAllowUniversalAccessFromFileURLs(false);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        mSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        mSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        mSettings.setSavePassword(false);
        CookieManager.getInstance().setAcceptCookie(true);

        // Mixed-content mode and third-party cookie control exist only from Lollipop on, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启javascript
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A hardware layer renders the page through the GPU.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

}
