// Stand-in for the ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative). Every load answers
// on the main thread a moment later: an empty unit id fails with onError, any other id gets the
// placeholder ad(s) the slot asks for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    private static int count(AdSlot slot) {
        return Math.max(1, Math.min(3, slot.getAdCount()));
    }

    /**
     * The timeout argument is ignored here and onTimeout is never called, while the SDK calls
     * onTimeout when no splash ad arrives within that time.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                // Only an empty unit id fails here; the SDK sends the request to its ad server,
                // which can also reject an id it does not know or have no ad to fill.
                if (PlaceholderAd.isEmptyId(slot)) {
                    listener.onError(PlaceholderAd.ERROR_CODE_EMPTY_ID, PlaceholderAd.ERROR_MSG_EMPTY_ID);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        });
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        loadSplashAd(slot, listener, 3000);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final boolean interaction) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (PlaceholderAd.isEmptyId(slot)) {
                    listener.onError(PlaceholderAd.ERROR_CODE_EMPTY_ID, PlaceholderAd.ERROR_MSG_EMPTY_ID);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < count(slot); i++) {
                    ads.add(new TTNativeExpressAd(context, slot, interaction));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (PlaceholderAd.isEmptyId(slot)) {
                    listener.onError(PlaceholderAd.ERROR_CODE_EMPTY_ID, PlaceholderAd.ERROR_MSG_EMPTY_ID);
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                PlaceholderAd.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                });
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (PlaceholderAd.isEmptyId(slot)) {
                    listener.onError(PlaceholderAd.ERROR_CODE_EMPTY_ID, PlaceholderAd.ERROR_MSG_EMPTY_ID);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                PlaceholderAd.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                    }
                });
            }
        });
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (PlaceholderAd.isEmptyId(slot)) {
                    listener.onError(PlaceholderAd.ERROR_CODE_EMPTY_ID, PlaceholderAd.ERROR_MSG_EMPTY_ID);
                    return;
                }
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count(slot); i++) {
                    ads.add(new TTNativeAd(context, slot));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }
}
