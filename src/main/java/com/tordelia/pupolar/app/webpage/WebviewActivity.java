/*
 * Shows one web page given by intent extras, with a title bar, a load progress bar, an optional
 * banner ad and an optional button that opens the game's main screen. The title comes from the
 * extra, or from the page while no extra title was given. The progress bar is shown at each page
 * start, follows the load percentage and is hidden when the page finishes. Back first steps
 * through the web history, and onDestroy releases the banner and the web view.
 */
package com.tordelia.pupolar.app.webpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.BannerAd;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;

/**
 * A plain web page (agreements, policies, activity pages). Extras: "EXTR_URL" the page,
 * "EXTRA_TITLE" the title (the page's own title when absent), "extra_banner" a banner ad below
 * the page, "start_game_view" a button that opens the main screen.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WebviewActivity";
    /**
     * Senders must use this constant's value as the key; a URL put under any other key is read as
     * null, and nothing is loaded.
     */
    public static final String EXTRA_URL = "EXTR_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_BANNER = "extra_banner";
    public static final String EXTRA_START_GAME_VIEW = "start_game_view";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private FrameLayout bannerContainer;
    private BannerAd.BannerAdHandle bannerAd;
    /**
     * True when a non-empty title extra was given; page titles then never replace it.
     */
    private boolean hasFixedTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarStyle(this, true);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);
        titleView = findViewById(R.id.web_title);
        bannerContainer = findViewById(R.id.web_banner_container);
        findViewById(R.id.web_back).setOnClickListener(this);
        // The listener is always set, but the button is hidden unless the start-game extra is
        // true.
        View startGame = findViewById(R.id.web_start_game);
        startGame.setOnClickListener(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        // An empty title counts as absent, so the page's own title is used.
        hasFixedTitle = !TextUtils.isEmpty(title);
        titleView.setText(hasFixedTitle ? title : "");
        startGame.setVisibility(intent.getBooleanExtra(EXTRA_START_GAME_VIEW, false) ? View.VISIBLE : View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Null titles are ignored and the previous text stays.
                if (!hasFixedTitle && pageTitle != null) {
                    titleView.setText(pageTitle);
                }
            }
        });
        Logger2.debug(TAG, "load url : " + url);
        // With a null or empty URL the web view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // The banner is loaded only when the extra is true; otherwise bannerAd stays null, which
        // onDestroy checks.
        if (intent.getBooleanExtra(EXTRA_BANNER, false)) {
            loadBanner();
        }
    }

    private void loadBanner() {
        AdManager.getInstance(this).init(this);
        bannerAd = AdManager.getInstance(this).createBannerAd(AdManager.getDefaultBannerAdUnitId(this), new BannerAd.BannerAdCallback() {
            @Override
            public void onRendered(View view) {
                // The ad may render after the activity started finishing; the view is then not
                // attached. A null view leaves the container as it was.
                if (isFinishing() || view == null) {
                    return;
                }
                // A view can have only one parent, and addView throws IllegalStateException if it
                // already has one, so it is detached first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Clearing first keeps at most one banner in the container when onRendered runs
                // again.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String error) {
                bannerContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_back) {
            onBackPressed();
        } else if (id == R.id.web_start_game) {
            Intent intent = new Intent(this, GameMainActivity.class);
            // If GameMainActivity is already in the task, the activities above it are cleared and
            // the existing instance gets the intent instead of a new one being created; this page
            // then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back button and system back go through here, so the activity closes only when
        // the web view has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad handle is released and the web view destroyed before super.onDestroy.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        webView.destroy();
        super.onDestroy();
    }
}
