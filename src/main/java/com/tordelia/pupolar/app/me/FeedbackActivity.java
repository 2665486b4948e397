package com.tordelia.pupolar.app.me;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackActivity";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Pending file-chooser answer for the page; it is non-null only while the picker launched with
     * request code 100 is open, and it is cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil2.setStatusBarStyle(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        webView = findViewById(R.id.webView);
        View btnBack = findViewById(R.id.btnBack);
        progressBar = findViewById(R.id.progressBar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置 WebView 属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new FeedbackWebViewClient());
        webView.setWebChromeClient(new FeedbackChromeClient());

        // The feedback form is served by the app server (its host and port are a setting).
        webView.loadUrl(ApiUrl.BASE_URL + "/feedback");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack(); // 如果 WebView 能返回上一页，则执行返回操作
        } else {
            super.onBackPressed(); // 否则执行默认的返回操作
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (filePathCallback == null) {
                return;
            }

            // parseResult turns the picker's result into the Uri array the page expects, or null
            // when the picker was cancelled. The callback is then cleared so a later chooser never
            // reuses one that was already answered.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    private class FeedbackWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);
            if (url.startsWith("weixin://")) {
                boolean wechatInstalled = AppInfoUtil.isPackageInstalled(FeedbackActivity.this, "com.tencent.mm");
                if (wechatInstalled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            view.loadUrl(url);
            return true;
        }
    }

    private class FeedbackChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden only at exactly 100; onPageStarted shows it again for the next
            // page.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // WebView waits for each callback to be answered once, so a still-pending earlier
            // request is answered with null before the new one is stored.
            if (FeedbackActivity.this.filePathCallback != null) {
                FeedbackActivity.this.filePathCallback.onReceiveValue(null);
                FeedbackActivity.this.filePathCallback = null;
            }

            FeedbackActivity.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the picker intent, the stored callback is dropped and
                // false is returned, telling WebView this callback will not be invoked.
                FeedbackActivity.this.filePathCallback = null;
                Toast.makeText(FeedbackActivity.this, "打开文件选择器失败", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }
    }
}
