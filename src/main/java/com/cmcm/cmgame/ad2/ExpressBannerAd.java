/*
 * Loads a template banner through the TTAdNative SDK and places its rendered view into a container
 * that the host supplies. Callers set the container, call loadAd to request and render an ad, then
 * call tryShow to display it. A successful render stores the view in adView, and loadState links
 * the two paths, so a show asked for before the view is ready happens as soon as rendering
 * finishes. Each successful show requests the next ad with the last code id, game id and report
 * key, so a fresh view is normally kept ready.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

public class ExpressBannerAd {

    private static final String TAG = "gamesdk_ExpressBanner";

    /**
     * Created on the first loadAd from the activity and reused by later calls; release sets it
     * back to null.
     */
    private TTAdNative adNative;

    /**
     * Built once on the first bind and shared by every loaded ad, so its callbacks read the
     * current reportKey, gameId, adCodeId and loadState when they fire, not the values from load
     * time.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener;

    private Activity activity;

    /**
     * The rendered banner waiting to be placed; only onRenderSuccess assigns it, so a shown view
     * stays here until the next render replaces it.
     */
    private View adView;
    private AdSlot adSlot;
    private String adCodeId;
    private String gameId;
    /**
     * IDLE means no show is pending. PREPARE means tryShow found no view, so the next render
     * should be shown at once. LOADED means a view was just placed, so later renders are only
     * cached.
     */
    private int loadState = AD_SLOT_STATE_IDLE;//广告位加载状态
    private static final int AD_SLOT_STATE_IDLE = 3;//闲置状态
    private static final int AD_SLOT_STATE_PREPARE = 2;//等待填充
    private static final int AD_SLOT_STATE_LOADED = 1;//已填充

    private ViewGroup bannerContainer;

    private String reportKey;

    public ExpressBannerAd(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.bannerContainer = container;
    }

    /**
     * Repeats the last request with the stored parameters; used to preload after a show and to
     * fetch when a show finds nothing ready.
     */
    private void reloadAd() {
        loadAd(adCodeId, gameId, reportKey);
    }

    public void loadAd(String codeId, String gameId, String reportKey) {
        if (TextUtils.isEmpty(codeId)) {
            LogFacade.debug(TAG, "loadBannerAd codeId is empty");
            return;
        }
        LogFacade.debug(TAG, "loadBannerAd ADId:" + codeId);
        // The defaults of 320 wide and 0 high apply only when AdIdConfig supplies no banner size.
        int width = 320;
        int height = 0;
        if (AdIdConfig.getExpressBannerSize()!=null){
            width = AdIdConfig.getExpressBannerSize().getWidth();
            height = AdIdConfig.getExpressBannerSize().getHeight();
        }

        // On the first call adSlot is null, so equals never runs on the still-null adCodeId. Later
        // calls rebuild the slot only when the code id changes, so a new configured size alone
        // does not replace an existing slot.
        if (adSlot == null || !adCodeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId).setExpressViewAcceptedSize(width, height)
                    // 设置图片宽度和高度
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        adCodeId = codeId;
        this.gameId = gameId;
        this.reportKey = reportKey;
        // If creation throws or returns null, the error is reported and this request is dropped;
        // the next loadAd tries to create the loader again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-模板banner", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.debug(TAG, "loadExpressBannerAd  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5ErrorReport.reportError("onError-模板banner", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty list ends the load with nothing stored, and adView keeps whatever it
                // held.
                if (ads.isEmpty()) {
                    return;
                }
                LogFacade.debug(TAG, "load success express : " + ads.size());
                // Listeners are attached before render so that onRenderSuccess, which delivers the
                // view, reaches this class.
                bindAdListeners(ads);

                //render express ad
                ads.get(0).render();
                ads.remove(0);
            }
        });

    }


    /**
     * Attaches the shared interaction listener and a fresh dislike callback to the first ad of the
     * loaded list only.
     */
    private void bindAdListeners(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogFacade.debug(TAG, "express dislike:" + value);
                //用户选择不喜欢原因后，移除广告展示
                bannerContainer.removeAllViews();

            }

            @Override
            public void onCancel() {
            }
        };
        if (ads.size() > 0) {
            ads.get(0).setExpressInteractionListener(interactionListener);
            ads.get(0).setDislikeCallback(activity, dislikeInteractionCallback);
        }
    }

    /**
     * 模板banner互动
     */
    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(reportKey, 7, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(reportKey, 7, 1);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                LogFacade.debug(TAG, "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The view is stored first so showLoadedAd can use it. It is displayed right away
                // only when a show is pending (PREPARE); otherwise it waits for tryShow.
                adView = view;
                if (loadState == AD_SLOT_STATE_PREPARE) {
                    showLoadedAd();
                }
            }

        };
    }

    /**
     * Does nothing without a container. Otherwise it also drops a pending show, so a render that
     * arrives after hide stays cached instead of appearing.
     */
    public void hide() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
            loadState = AD_SLOT_STATE_IDLE;
        }
    }

    /**
     * Returns false with no container. Otherwise it returns true only when a rendered view was
     * placed, and false when a load was started instead.
     */
    public boolean tryShow() {
        if (bannerContainer == null) {
            return false;
        }

        return showLoadedAd();
    }

    /**
     * 尝试显示已经load完毕的广告
     *
     * @return 是否显示成功
     */
    private boolean showLoadedAd() {
        if (bannerContainer == null) {
            // 现在不是展示Banner的环境
            loadState = AD_SLOT_STATE_IDLE;
            return false;
        }

        // Example: tryShow before any render sets PREPARE and starts a load. When onRenderSuccess
        // fires, it sees PREPARE and calls back here, now with adView set.
        if (adView == null) {
            // 当前没有可以展示的banner广告
            // 要求立刻加载广告位
            loadState = AD_SLOT_STATE_PREPARE;

            reloadAd();
            return false;
        }

        try {
            // 重置广告位的状态改为立刻可以展示
            loadState = AD_SLOT_STATE_LOADED;
            // Removing existing children first keeps a single banner in the container. If addView
            // throws, the catch returns false.
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
            bannerContainer.setVisibility(View.VISIBLE);

            // 预加载下一个广告
            reloadAd();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Drops the activity, listener and loader; the container, adView and slot are kept.
     */
    public void release() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    /**
     * gameId fills both the first and sixth report fields, and adCodeId is read at report time.
     */
    private void reportEvent(byte event) {
        AdActionReport report = new AdActionReport();
        report.reportAdAction(gameId, adCodeId, "", event,
                "模板banner", gameId, "模板banner", "穿山甲");
    }
}
