/*
 * Shows a game-exit confirmation dialog with an optional list or grid of recommended games and, in
 * portrait only, an ad. onCreate builds the views, binds the three buttons and loads the ad. show
 * sizes the window to the screen and reports the display. Every button click and every
 * recommended-game start closes the dialog and then calls the QuitListener. Each path reports a
 * GameExitReport event whose first code is 1 for show, 2 for a game start and 3 for quit, 4 for
 * cancel; the close icon reports nothing. dismiss releases the ad only when initAd started one.
 */
package com.cmcm.cmgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.RecommendGridView;
import com.cmcm.cmgame.RecommendListView;
import com.cmcm.cmgame.GameStartListener;
import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.ads.AdManager;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameExitReport;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.DensityUtil;
import com.cmcm.cmgame.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class QuitDialog extends Dialog implements View.OnClickListener {
    /**
     * Recommendation layout chosen in initRecommend: 1 builds a list, 2 builds a grid. It is also
     * sent as the second code of every exit report.
     */
    private int style = 1;
    private TextView cancelButton;
    private TextView quitButton;
    private ImageView closeButton;
    private ViewGroup recommendLayout;
    private TextView exitTip;
    private TextView recommendTip;
    private View divider;
    private LinearLayout buttonLayout;
    /**
     * Own copy of the caller's tags, so later changes to the caller's list do not reach the
     * recommendation views. When it is empty, the recommendation section is hidden.
     */
    private List<String> queryTagList = new ArrayList<>();
    private QuitListener listener = null;
    private ViewGroup adContainer;
    private String scene = "";
    private String adSlot = "";
    /**
     * Set only when initAd requested an ad, so dismiss calls release only in that case.
     */
    private boolean adShown;

    private QuitDialog(@NonNull Context context, int style) {
        super(context, style);
    }

    public QuitDialog(@NonNull Context context, int style,List<String> queryTagList, String scene, String adSlot,QuitListener listener) {
        // The style argument picks the recommendation layout, not a window theme; the theme here
        // is always the platform dialog theme.
        this(context, android.R.style.Theme_Dialog);
        // The field still holds its initial 1 at this point, so the test passes and the argument
        // is stored as given. A value other than 1 or 2 yields no recommendation view.
        if (this.style == 1 || this.style == 2) {
            this.style = style;
        }
        if(queryTagList!=null && !queryTagList.isEmpty()) {
            this.queryTagList.addAll(queryTagList);
        }
        this.listener = listener;
        this.scene = scene;
        this.adSlot = adSlot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Requesting a window feature must happen before setContentView, or the framework
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.cmgame_sdk_dialog_game_quit);
        initViews();
        bindClicks();
        initAd();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.cmgame_sdk_tv_cancel_btn);
        quitButton = findViewById(R.id.cmgame_sdk_tv_quit_btn);
        closeButton = findViewById(R.id.cmgame_sdk_iv_close_btn);

        recommendLayout = findViewById(R.id.cmgame_sdk_game_recommend_layout);
        exitTip = findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
        recommendTip = findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip);
        divider = findViewById(R.id.cmgame_sdk_line);
        buttonLayout = findViewById(R.id.cmgame_sdk_buttonlayout);
        // Runs after every view lookup above, because initRecommend hides or resizes the divider,
        // the tip, the recommendation layout and the button row.
        initRecommend();

        String exitTipText = AppConfig2.getExitTip();
        // The length limit applies to the raw HTML string before parsing, so markup counts. A
        // 61-character tip, or an empty one, hides the view.
        if (!exitTipText.isEmpty() && exitTipText.length() <= 60) {
            exitTip.setVisibility(View.VISIBLE);
            exitTip.setText(Html.fromHtml(exitTipText));
        } else {
            exitTip.setVisibility(View.GONE);
        }


        recommendTip.setText(Html.fromHtml(getContext().getResources().getString(R.string.cmgame_sdk_label_game_recommend)));
        cancelButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cmgame_sdk_bg_quit_cancel_2_selector, null));
        quitButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cmgame_sdk_bg_quit_confirm_2_selector, null));
        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_yellow));
        quitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_game_red));
    }

    private void initAd() {
        // The orientation is checked once, at creation. Rotating later neither adds nor removes
        // the ad.
        if (DeviceUtils.isPortrait(getContext())) {
            adShown = true;
            adContainer = findViewById(R.id.cmgame_sdk_ad_container);
            AdManager.getInstance().showAd(adContainer, scene, adSlot);
        }
    }

    private void bindClicks() {
        cancelButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initRecommend() {
        ViewGroup recommendView = null;
        // Recommendations need both the remote switch and at least one tag. Otherwise the else
        // branch hides the section and re-margins the buttons.
        if (AppConfig2.isRecommendEnabled() && queryTagList.size() > 0) {
            switch (style) {
                case 1:
                    RecommendListView recommendListView = new RecommendListView(getContext());
                    recommendListView.setShowData(queryTagList);
                    recommendListView.setGameStartListener(new GameStartListener() {
                        @Override
                        public void onGameStart(String gameId) {
                            GameInfo info = GameDataCache.findGameById(gameId);
                            if (null != info) {
                                GameExitReport report = new GameExitReport();
                                // The game's name is reported, not its id, and only when the cache
                                // knows the id. Dismissal and the callback happen either way.
                                report.reportGameExit((byte) 2, (byte) style, info.getName(), (byte) 1);
                            }
                            // The dialog closes and releases its ad before the listener starts the
                            // chosen game.
                            dismiss();
                            if (null != listener) {
                                listener.onGameStart(gameId);
                            }
                        }
                    });
                    recommendView = recommendListView;
                    break;
                case 2:
                    RecommendGridView recommendGridView = new RecommendGridView(getContext());
                    recommendGridView.setShowData(queryTagList);
                    recommendGridView.setGameStartListener(new GameStartListener() {
                        @Override
                        public void onGameStart(String gameId) {
                            GameInfo info = GameDataCache.findGameById(gameId);
                            if (null != info) {
                                GameExitReport report = new GameExitReport();
                                report.reportGameExit((byte) 2, (byte) style, info.getName(), (byte) 1);
                            }
                            dismiss();
                            if (null != listener) {
                                listener.onGameStart(gameId);
                            }
                        }
                    });
                    recommendView = recommendGridView;

                    break;
            }
        } else {
            divider.setVisibility(View.GONE);
            recommendTip.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            // 说明没有推荐列表，调整下样式
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            // Without recommendations the button row gets 90/210/90/160 pixel margins.
            lp.setMargins(90, 210, 90, 160);
        }

        // Stays null for a style other than 1 or 2 with recommendations on. The layout is then
        // left empty while the divider and tip stay visible.
        if (recommendView != null) {
            recommendLayout.addView(recommendView);
        }
    }


    @Override
    public void show() {
        super.show();

        // Runs after super.show, which triggers onCreate on first display, so the window and its
        // content exist by then.
        adjustWindowSize();

        GameExitReport report = new GameExitReport();
        // The scene string goes where the game-start report puts a game name.
        report.reportGameExit((byte) 1, (byte) style, scene, (byte) 1);
    }

    private void adjustWindowSize() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (DeviceUtils.isPortrait(getContext())) {
                // Portrait width is 83% of the screen, e.g. a 1080 px screen gives (int) 896.4 =
                // 896 px. Landscape takes 63% and is centred, e.g. 2340 px gives 1474 px.
                params.width = (int) (DensityUtil.getWidthInPx(getContext()) * 0.83);
            } else {
                params.width = (int) (DensityUtil.getWidthInPx(getContext()) * 0.63);
                window.setGravity(Gravity.CENTER);
            }
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View view) {
        // Quit reports 3 and calls onQuit. Cancel reports 4 and calls onCancel. The close icon
        // calls onCancel without a report.
        if (view.getId() == R.id.cmgame_sdk_tv_quit_btn) {
            GameExitReport report = new GameExitReport();
            report.reportGameExit((byte) 3, (byte) style, this.scene, (byte) 1);
            if (null != listener) {
                listener.onQuit();
            }
        } else if (view.getId() == R.id.cmgame_sdk_tv_cancel_btn) {
            GameExitReport report = new GameExitReport();
            report.reportGameExit((byte) 4, (byte) style, this.scene, (byte) 1);
            if (null != listener) {
                listener.onCancel();
            }
        } else if (view.getId() == R.id.cmgame_sdk_iv_close_btn){
            if(null!=listener){
                listener.onCancel();
            }
        }

        // Reached for every click, including ids that match no branch, so every button closes the
        // dialog.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Covers all closing paths, including game starts and framework-initiated dismissal, so
        // the ad is released once per close.
        if (adShown) {
            AdManager.getInstance().release();
        }
        super.dismiss();
    }

    /**
     * Exactly one callback fires per button press or game start. Implementations can treat it as
     * the dialog's final event.
     */
    public interface QuitListener {
        void onQuit();

        void onGameStart(String gameId);

        void onCancel();
    }
}
