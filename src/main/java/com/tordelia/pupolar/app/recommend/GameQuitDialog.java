/*
 * Shows an exit confirmation dialog that offers recommended games and an express ad before the
 * player leaves. The constructor does all the setup: it inflates the layout, starts the ad load,
 * fills a horizontal list from the repository's local banner games and records the open time.
 * showWithListener stores the QuitListener and shows the window. The close icon, cancel, quit and
 * launching a recommended game all end in dismiss, which reports how long the dialog was open.
 * Quitting and launching a game both send the same refresh broadcast, and the adapter reaches back
 * into the dialog through an inner callback.
 */
package com.tordelia.pupolar.app.recommend;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.ExpressAdLoader;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.view.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class GameQuitDialog extends Dialog implements View.OnClickListener  {

    private TextView cancelButton;
    private TextView quitButton;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private TextView tipText;
    private FrameLayout adContainer;

    /**
     * Set only by showWithListener; when it is null, quit still broadcasts and dismisses but
     * notifies nobody.
     */
    private QuitListener listener;
    private List<GameBean> recommendGames;
    private RecommandRecyclerAdapter adapter;
    /**
     * Set at the end of the constructor, not in show, so the reported duration also counts any
     * time between construction and show.
     */
    private long openTime;

    public GameQuitDialog(@NonNull FragmentActivity activity) {
        super(activity);
        this.activity = activity;

        // Inflated without a parent, then installed as the whole content view below.
        View view = LayoutInflater.from(activity).inflate(R.layout.game_dialog_quit, null);
        this.cancelButton = view.findViewById(R.id.cmgame_sdk_tv_cancel_btn);
        this.quitButton = view.findViewById(R.id.cmgame_sdk_tv_quit_btn);
        this.recyclerView = view.findViewById(R.id.recycle_view);
        this.tipText = view.findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip);
        this.adContainer = view.findViewById(R.id.cmgame_sdk_ad_container);

        // close button
        view.findViewById(R.id.cmgame_sdk_iv_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(view);

        // ad
        loadAd();

        // recommend games
        recommendGames = new ArrayList<>();
        // The repository's list goes to the adapter as it is; an empty list hides the tip line
        // below.
        recommendGames = GamesRepository.getInstance(activity).getLocalBannerGames();

        // Lets the adapter notify the listener and dismiss this dialog when a recommended game is
        // opened.
        RecommendExitCallback exitCallback = new RecommendExitCallback();

        this.adapter = new RecommandRecyclerAdapter(activity, recommendGames, exitCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

        this.cancelButton.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);

        // With no games the tip is hidden; otherwise its first three characters get the highlight
        // color, so the tip string needs at least three characters or setSpan throws.
        if (recommendGames.size() <= 0) {
            tipText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder recmmandSb = new SpannableStringBuilder(activity.getString(R.string.str_game_recommand_tip));
            recmmandSb.setSpan(new ForegroundColorSpan(activity.getColor(R.color.exit_remommand_tip_text)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(recmmandSb);
            tipText.setVisibility(View.VISIBLE);
        }

        openTime = System.currentTimeMillis();
    }

    /**
     * The listener is stored before showing so that clicks made while the dialog is up can reach
     * it.
     */
    public void showWithListener(QuitListener listener) {
        this.listener = listener;
        show();
    }

    // click listener

    @Override
    public void onClick(View v) {
        // Cancel only dismisses and calls no listener method; quit calls onConfirm, sends the
        // refresh broadcast and then dismisses.
        switch (v.getId()) {
            case R.id.cmgame_sdk_tv_cancel_btn:
                this.dismiss();
                break;
            case R.id.cmgame_sdk_tv_quit_btn:
                if (listener != null)
                    listener.onConfirm();

                if (activity != null) {
                    // Same action as the broadcast in RecommendExitCallback, so receivers
                    // registered for it are notified by both quitting and launching a game.
                    Intent intent =new Intent("com.refresh.my.game.receiver");
                    activity.sendBroadcast(intent);
                }

                this.dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show(). The width is fixed at 320 dp converted
        // to pixels, the height wraps the content, and the default dialog background is replaced
        // with a fully transparent color.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        int screenWidthPx = DimensionUtils.dpToPx(activity, 320f);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = screenWidthPx;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * The close icon, cancel, quit and the game-launch callback all end here, so one page view is
     * reported per dismiss call. The duration is in whole seconds by integer division: a dialog
     * opened 12,500 ms ago gives 12500 / 1000 = 12, sent as the string "12".
     */
    @Override
    public void dismiss() {
        // event
        EventReporter.reportPageView("game_exit_page", "" + (System.currentTimeMillis() - openTime) / 1000);

        super.dismiss();
    }

    /**
     * The request is logged first, then ExpressAdLoader is asked for an ad under the second unit
     * id. A rendered ad is placed in onRendered. If the call already returns a container that
     * holds a view, that view is shown at once. Both paths clear the container first, so it holds
     * a single ad view.
     */
    private void loadAd() {
        logAdEvent("native_express_request");

        ExpressAdLoader.ExpressAdContainer expressAdContainer = ExpressAdLoader.loadExpressAd(activity, AdConfig.getUnitIdTwo(activity), new ExpressAdLoader.ExpressAdListener() {

            @Override
            public void onRendered(View ad) {
                super.onRendered(ad);

                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView((ad));

                logAdEvent("native_express_load");
            }

            @Override
            public void onFailed(String error) {
                super.onFailed(error);

                // The failure reason goes in the bundle alongside the ad_id that
                // logAdEventWithData adds.
                Bundle adFailParams = new Bundle();
                adFailParams.putString("reason", error);
                logAdEventWithData("native_express_fail", adFailParams);
            }

            @Override
            public void onShown() {
                super.onShown();

                logAdEvent("native_express_show");
            }

            @Override
            public void onClicked() {
                super.onClicked();

                logAdEvent("native_express_click");
            }
        });

        if (expressAdContainer != null && expressAdContainer.getAdView() != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView(expressAdContainer.getAdView());
        }
    }

    private void logAdEvent(String event) {
        logAdEventWithData(event, null);
    }

    /**
     * Adds ad_id to every event. A null bundle is replaced with an empty one, so callers may pass
     * null.
     */
    private void logAdEventWithData(String event, @Nullable Bundle bundle) {
        if(bundle == null) bundle = new Bundle();
        String unitId = AdConfig.getUnitIdTwo(activity);
        bundle.putString("ad_id", unitId);
        AnalyticsUtil.logEvent(event, bundle);
    }

    /**
     * The adapter calls this before a recommended game is opened. It calls onCancel and then
     * onConfirm, sends the same refresh broadcast as quit, and dismisses the dialog.
     */
    private class RecommendExitCallback implements GamesRepositoryContract.VoidCallback {

        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onCancel();
                listener.onConfirm();
            }

            if (activity != null) {
                Intent intent =new Intent("com.refresh.my.game.receiver");
                activity.sendBroadcast(intent);
            }

            dismiss();
        }
    }
}
