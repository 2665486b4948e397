/*
 * Loading screen for a game: the constructor inflates game_loading_layout into this RelativeLayout
 * and keeps references to the icon, title, tip and ad-container children, which the setters then
 * update. Callers place ad views themselves through getAdContainer.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;

public class GameLoadingView extends RelativeLayout {

    private Context context;
    private RoundCornerView gameIcon;
    private TextView gameTitle;
    private TextView loadingTip;
    private ViewGroup adContainer;

    public GameLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The two shorter constructors funnel here with zero style defaults; this four-argument
     * RelativeLayout constructor needs API 21 or later.
     */
    public GameLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.game_loading_layout, this);
        gameIcon = (RoundCornerView) findViewById(R.id.game_icon);
        gameTitle = (TextView) findViewById(R.id.game_title);
        loadingTip = (TextView) findViewById(R.id.loading_tip);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
    }

    public void setGameIcon(String gameUrl) {
        // Binding Glide to the application context keeps the load off the hosting activity's
        // lifecycle; DiskCacheStrategy.ALL caches both source and resized images on disk.
        Glide.with(context.getApplicationContext()).load(gameUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(gameIcon);
    }

    public void setGameTitle(String title) {
        gameTitle.setText(title);
    }

    public void setLoadingTips(String tips) {
        loadingTip.setText(tips);
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
