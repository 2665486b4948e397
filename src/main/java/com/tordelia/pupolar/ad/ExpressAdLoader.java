/*
 * Requests a template (express) ad through the shared AdManager, renders the first ad returned and
 * reports progress to an ExpressAdListener. loadExpressAd returns an ExpressAdContainer at once,
 * and the ad view arrives later, when the SDK calls onRenderSuccess and bindAdListeners stores it
 * in the container. The most recently loaded ad is kept in a static field shared by all callers,
 * so each successful load replaces it. Download-progress callbacks are attached only for ads whose
 * interaction type is download, and they only log.
 */
package com.tordelia.pupolar.ad;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ExpressAdLoader {

    /**
     * Holder handed back before the ad exists. adView stays null until rendering succeeds, so
     * callers must check it or wait for onRendered.
     */
    public static class ExpressAdContainer {
        private Context context;
        private String slotId;
        private View adView;

        ExpressAdContainer(Context context, String slotId) {
            this.context = context;
            this.slotId = slotId;
        }

        public void setAdView(View adView) {
            this.adView = adView;
        }

        public View getAdView() {
            return this.adView;
        }
    }

    /**
     * Adds nothing to AdManager.AdCallback. The hooks this loader calls are onFailed, onClicked,
     * onShown and onRendered.
     */
    public static class ExpressAdListener extends AdManager.AdCallback {

    }

    /**
     * Static, so it is shared across every load call and holds only the latest ad that reached
     * onNativeExpressAdLoad.
     */
    private static TTNativeExpressAd currentAd;

    //加载插屏广告
    public static ExpressAdContainer loadExpressAd(Context context, String slotId, final ExpressAdListener listener) {
        // Created before the request so the async callbacks can fill in its view, and the same
        // object is returned below.
        final ExpressAdContainer adContainer = new ExpressAdLoader.ExpressAdContainer(context, slotId);
        AdManager.getInstance(context).getAdNative().loadNativeExpressAd(AdManager.getInstance(context).createPopupSlot(slotId), new TTAdNative.NativeExpressAdListener() {
            //单次error回调
            @Override
            public void onError(int errorCode, String message) {
                AdManager.logTagged("NativeExpress", "onError " + " errorCode = " + errorCode + ", message = " + message);
                if (listener != null) {
                    listener.onFailed("error : " + errorCode);
                }
            }

            //单次成功回调,获取到广告素材内容后,就可以输入到页面中
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdManager.logTagged("NativeExpress", "onNativeExpressAdLoad");
                // A null or empty list ends the load silently, with no call to onFailed or any
                // other listener method.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used and any others in the list are dropped.
                TTNativeExpressAd ad = ads.get(0);
                if (ad == null) {
                    return;
                }
                currentAd = ad;
                //注册广告展示回调
                bindAdListeners(currentAd, adContainer, listener);
                // render() results come back through the interaction listener set in
                // bindAdListeners, which is why binding happens first.
                currentAd.render();
            }
        });

        return adContainer;
    }


    //广告展示回调
    private static void bindAdListeners(TTNativeExpressAd ad, final ExpressAdContainer adContainer, final ExpressAdListener listener) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdManager.logTagged("NativeExpress", "onAdClicked");
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                //广告显示
                AdManager.logTagged("NativeExpress", "onAdShow");
                if (listener != null) {
                    listener.onShown();
                }
            }

            // A render failure is only logged. The listener is not told, so its onRendered never
            // fires and the container keeps a null view.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                //模板渲染失败
                AdManager.logTagged("NativeExpress", "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //模板渲染成功
                AdManager.logTagged("NativeExpress", "onRenderSuccess");
                // Storing the view here is what makes getAdView on the returned container
                // non-null.
                adContainer.setAdView(view);
                if (listener != null) {
                    listener.onRendered(view);
                }
            }
        });
        // Ads of any other interaction type skip the download listener entirely.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                AdManager.logTagged("NativeExpress", "onIdle," + "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdManager.logTagged("NativeExpress", "onDownloadActive");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AdManager.logTagged("NativeExpress", "onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AdManager.logTagged("NativeExpress", "onDownloadFailed");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdManager.logTagged("NativeExpress", "onInstalled, appName = " + appName + ", fileName = " + fileName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdManager.logTagged("NativeExpress", "onDownloadFinished, appName = " + appName + ", fileName = " + fileName);
            }
        });
    }
}
