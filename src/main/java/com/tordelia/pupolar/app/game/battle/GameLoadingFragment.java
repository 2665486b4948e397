/*
 * Covers the screen while a battle game loads, showing its icon, title, progress tips from the
 * presenter and a native ad, and lets the player quit early. newInstance puts the BattleGameBean
 * in the arguments; both createPresenter and onCreateView read it, and onCreateView throws if it
 * is missing. Attach goes through bindHost, which requires the context to be a BattleActivity that
 * is also a BattleView and takes its battle session. presenter4 is assigned only through
 * setPresenter and must be set before the view is created. Every ad event is logged together with
 * the ad unit id.
 */
package com.tordelia.pupolar.app.game.battle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.ExpressAdLoader;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.game.battle.presenter.BattleDialogContract;
import com.tordelia.pupolar.app.game.battle.presenter.GameCardPresenter;
import com.tordelia.pupolar.app.recommend.GameQuitDialog;
import com.tordelia.pupolar.app.recommend.QuitListener;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.view.GameLoadingView;

public class GameLoadingFragment extends BaseFragment implements View.OnClickListener, BattleDialogContract.DialogView {
    private BattleParticipant battleInfo;
    private BattleView host;
    private Context context;

    private final String TAG = "GameLoadingFragment";
    private BattleDialogContract.DialogPresenter presenter4;
    private GameLoadingView loadingView;
    private BattleGameBean gameBean;

    public static GameLoadingFragment newInstance(BattleGameBean battleGameBean) {
        GameLoadingFragment fragment = new GameLoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("battle_game_bean", battleGameBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameBean = BundleUtils.getParcelable(bundle, "battle_game_bean");
        }
        // This is checked after the optional read, so a missing bundle and a bundle without the
        // key both end here with an exception.
        if (gameBean == null) {
            throw new RuntimeException("mBattleGameBean must not null");
        }
        return inflater.inflate(R.layout.fragment_battle_game_load, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loading_guard);
        view.findViewById(R.id.force_quit).setOnClickListener(this);
        // Only schedules the ad; the request itself starts a second later on the main thread.
        loadNativeAd();
        loadingView.setGameIcon(gameBean.getGameIcon());
        loadingView.setGameTitle(gameBean.getGameName());

        // Requires setPresenter to have run already, since presenter4 is set nowhere else.
        presenter4.registerListeners();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindHost(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and above, onAttach(Context) has already called bindHost, so this check keeps the
        // binding to one call per attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bindHost(activity);
        }
    }

    /**
     * Checks BattleView before BattleActivity, so a context failing the first check gets the
     * interface message, and a BattleView that is not a BattleActivity gets the second; context is
     * stored even when a check throws.
     */
    protected void bindHost(Context context) {
        this.context = context;
        if (!(context instanceof BattleView)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        host = (BattleView) context;
        if (!(context instanceof BattleActivity)) {
            throw new RuntimeException(context.toString() + " the fragment must be only in BattleActivity");
        }
        this.battleInfo = ((BattleActivity) context).getBattleSession();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Reads the bean here too, so gameBean is set when the presenter is built whether or not
        // onCreateView has run yet.
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameBean = BundleUtils.getParcelable(bundle, "battle_game_bean");
        }
        return new GameCardPresenter(getActivity(), this, gameBean);
    }

    @Override
    public void showCode(int code, String msg) {
        // For example, msg "Loading" with code 45 shows "Loading   45%", with three spaces between
        // them.
        loadingView.setLoadingTips(msg + "   " + code + "%");
    }

    @Override
    public void showMessage(String msg) {
        loadingView.setLoadingTips(msg);
    }

    @Override
    public void initView() {
        // Skipped once onDetach has cleared host.
        if (host != null) {
            host.onFragmentAction();
        }
    }

    @Override
    public void setPresenter(BattleDialogContract.DialogPresenter presenter) {
        this.presenter4 = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because setPresenter may never have been called; the presenter's onConfirm runs
        // after the fragment's own destroy work.
        if (presenter4 != null) {
            presenter4.onConfirm();
        }
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    private void showRecommend() {
        // The dialog is built and shown inside a task posted to the main-thread executor, and
        // recommendListener receives the player's choice.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new GameQuitDialog(getActivity()).showWithListener(recommendListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.force_quit) {
            showRecommend();
        }
    }

    /**
     * Confirm logs the give-up event and then reports a game end with "Battle" and "halfway";
     * cancel does nothing, so the loading screen stays.
     */
    QuitListener recommendListener = new QuitListener() {
        @Override
        public void onConfirm() {
            reportGiveUp();
            if (gameBean != null) {
                EventReporter.reportGameEnd("", gameBean.getGameName(), "Battle", "halfway", "0", "platform");
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // Returns on missing, empty or mismatched arrays, because the loop below indexes
            // grantResults by the permissions index.
            if (permissions == null || grantResults == null || grantResults.length <= 0 || grantResults.length != permissions.length) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Example: permissions {RECORD_AUDIO} with grants {DENIED} shows the
                        // voice-permission tip only if PermissionUtil says a rationale should be
                        // shown; a granted result or other permissions show nothing.
                        if (PermissionUtil.shouldShowRationale(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
                            PermissionUtil.showPermissionTips(getContext(), getContext().getString(R.string.pls_open_voice_permission));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports that the player gave up the battle.
     */
    private void reportGiveUp() {
        android.os.Bundle bundle = new android.os.Bundle();
        // Uses the bean read from the arguments; onCreateView has already thrown if it was null,
        // and this runs only after the view exists.
        bundle.putString("game_name", gameBean.getGameName());
        AnalyticsUtil.logEvent("battle_give_up", bundle);
    }


    @Override
    public boolean initPresenter() {
        return false;
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }

    private void trackEvent(String eventId) {
        trackEventWithExtras(eventId, null);
    }

    /**
     * A null extras gets a fresh Bundle, while a non-null one is changed in place by adding ad_id,
     * so every logged event carries the ad unit id for this context.
     */
    private void trackEventWithExtras(String eventId, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("ad_id", AdConfig.getUnitIdOne(context));
        AnalyticsUtil.logEvent(eventId, extras);
    }

    private void loadNativeAd() {
        // The delayed task runs on the main thread, which the container view changes below need.
        AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looked up once and captured as final so the listener callbacks can reach it
                    // later.
                    final ViewGroup adContainer = loadingView.getAdContainer();
                    trackEvent("native_express_request");
                    ExpressAdLoader.ExpressAdContainer expressAdContainer = ExpressAdLoader.loadExpressAd(context, AdConfig.getUnitIdOne(context),
                            new ExpressAdLoader.ExpressAdListener() {
                                @Override
                                public void onRendered(View view) {
                                    super.onRendered(view);
                                    // A rendered view replaces any earlier content, so the render
                                    // callback and the returned ad view below both leave the
                                    // container with one child.
                                    adContainer.setVisibility(View.VISIBLE);
                                    adContainer.removeAllViews();
                                    adContainer.addView(view);
                                    trackEvent("native_express_load");
                                }

                                @Override
                                public void onFailed(String errCode) {
                                    super.onFailed(errCode);
                                    Bundle extras = new Bundle();
                                    extras.putString("reason", errCode);
                                    trackEventWithExtras("native_express_fail", extras);
                                }

                                @Override
                                public void onShown() {
                                    super.onShown();
                                    trackEvent("native_express_show");
                                }

                                @Override
                                public void onClicked() {
                                    super.onClicked();
                                    trackEvent("native_express_click");
                                }
                            });
                    // With no returned view, the ad, if any, arrives through onRendered instead,
                    // and the container stays as it was.
                    if (expressAdContainer == null || expressAdContainer.getAdView() == null) {
                        return;
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                    adContainer.addView(expressAdContainer.getAdView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);//延迟一秒显示广告
    }

}
