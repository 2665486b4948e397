/*
 * Loads a native-info template ad through AdManager, renders the first ad returned and passes the
 * rendered view to a NativeAdListener and a NativeAdContainer. loadNativeAd returns the container
 * at once, and bindAdListeners fills in its view when the SDK reports a successful render. The
 * loaded ad is kept in a static field, so every container's destroy() acts on whichever ad was
 * loaded last, not on one tied to that container. NativeAdListener maps the generic render and
 * show callbacks onto onAdViewCreated and onImpression.
 */
package com.tordelia.pupolar.ad;

import com.tordelia.pupolar.AdHelper;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class NativeAdLoader {
    /**
     * Shared by all containers and overwritten by each successful load.
     */
    private static TTNativeExpressAd currentAd;

    public static class NativeAdContainer {

        private Context context;
        private String slotId;
        private View adView;

        NativeAdContainer(Context context, String slotId) {
            this.context = context;
            this.slotId = slotId;
        }

        public void setAdView(View adView) {
            this.adView = adView;
        }

        public String getSlotId() {
            return slotId;
        }

        /**
         * Returns the view stored at render success whatever nativeAdViews is passed. It is null
         * until then, which hasAdView reports.
         */
        public View getAdView(NativeAdViews nativeAdViews) {
            return adView;
        }

        public boolean hasAdView() {
            return adView != null;
        }

        /**
         * Destroys the static latest ad, so calling it on an older container also tears down the
         * ad of a newer one.
         */
        public void destroy() {
            if (currentAd != null)
                currentAd.destroy();
        }

    }

    public static class NativeAdListener extends AdManager.AdCallback {
        /**
         * Called once an ad object is in hand, before its listeners are bound and rendering
         * starts.
         */
        public void onNativeLoaded() {

        }

        /**
         * The rendered ad view, at the same moment as onRendered.
         */
        public void onAdViewCreated(View adView) {

        }

        /**
         * The ad was seen, at the same moment as onShown.
         */
        public void onImpression() {

        }

        /**
         * A subclass that overrides this without calling super stops onAdViewCreated from firing,
         * and the same holds for onShown and onImpression.
         */
        @Override
        public void onRendered(View view) {
            onAdViewCreated(view);
        }

        @Override
        public void onShown() {
            onImpression();
        }
    }

    /**
     * Only stores the root view passed to its constructor and the views passed to its setters.
     */
    public static class NativeAdViews {
        private View adView;

        private TextView titleView;
        private TextView descView;
        private ImageView imageView;
        private Button actionButton;

        public NativeAdViews(View adView) {
            this.adView = adView;
        }


        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setDescView(TextView descView) {
            this.descView = descView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setActionButton(Button actionButton) {
            this.actionButton = actionButton;
        }
    }

    //广告展示回调
    private static void bindAdListeners(TTNativeExpressAd ad, final NativeAdListener listener, final NativeAdContainer nativeAdContainer) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdManager.logDebug("NativeAD  onAdClicked = ");
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                //广告显示
                AdManager.logDebug("NativeAD  onAdShow = ");
                if (listener != null) {
                    listener.onShown();
                }
            }

            // A render failure is logged with its code and message but not forwarded, so the
            // listener hears nothing further and the container's view stays null.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                //模板渲染失败
                AdManager.logDebug("NativeAD  onRenderFail = " + "code " + code + " ; msg = " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("NativeAd", "NativeAD render success width = " + width + " height = " + height);
                // Set before the listener call, so a listener reacting to onRendered already sees
                // hasAdView() true.
                nativeAdContainer.setAdView(view);
                if (listener != null) {
                    listener.onRendered(view);
                }
            }
        });

    }

    //加载原生广告
    static NativeAdContainer loadNativeAd(Context context,String slotId, final NativeAdListener listener) {
        // The container's slot id comes from AdHelper.getUnitIdOne, and the request slot comes
        // from createNativeInfoSlot().
        NativeAdContainer nativeAdContainer = new NativeAdContainer(context,AdHelper.getUnitIdOne(context));

        AdManager.getInstance(context).getAdNative().loadNativeExpressAd(AdManager.getInstance(context).createNativeInfoSlot(), new TTAdNative.NativeExpressAdListener() {
            //单次error回调
            @Override
            public void onError(int errorCode, String message) {
                AdManager.logDebug("NativeAD onError " + " errorCode = " + errorCode + ", message = " + message);
                if (listener != null) {
                    listener.onFailed("error : " + errorCode);
                }
            }

            //单次成功回调,获取到广告素材内容后,就可以输入到页面中
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdManager.logDebug("NativeAD  onNativeExpressAdLoad = ");
                // A null or empty result ends the load without any listener call.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                if (ad == null) {
                    return;
                }
                // onNativeLoaded fires before currentAd is replaced and before render(), so the
                // container has no view yet at that point.
                if (listener != null) {
                    listener.onNativeLoaded();
                }
                currentAd = ad;
                //注册广告展示回调
                bindAdListeners(ad,listener, nativeAdContainer);

                ad.render();
            }
        });

        return nativeAdContainer;
    }
}
