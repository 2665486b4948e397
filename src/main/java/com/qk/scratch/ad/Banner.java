/*
 * Loads one native banner through AdControl, inflates the custom_native_ad layout into a caller's
 * container, and binds the ad's title, description, image and icon to it. createNativeBannerAd
 * stores the listener and a weak reference to the context in fields that the SDK callbacks and
 * fillAdData read later, so each call replaces what an earlier call set. The SDK then reports
 * whole-area clicks, button clicks and impressions, which are forwarded to the stored
 * NativeBannerAdListener.
 */
package com.qk.scratch.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qk.scratch.R;
import com.qk.scratch.utils.CLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Banner {


    private static final String TAG = "Banner";

    /**
     * Replaced on each createNativeBannerAd call. Callbacks read it when they fire, so a late
     * callback from an earlier request reaches the newest listener.
     */
    private NativeBannerAdListener mListener;

    /**
     * Weak, so a pending ad request does not keep the context alive.
     */
    private WeakReference<Context> mContxtWr;
    /**
     * Button area in the inflated layout that the SDK treats as the creative view; it is reset
     * before each new banner is filled.
     */
    private RelativeLayout mCreativeButton;


    /**
     * Adds the creative-button click and the impression event to the no-op base listener.
     */
    public static class NativeBannerAdListener extends AdControl.AdListener {

        public void onAdButtonClicked() {

        }

        public void onAdShow(View adView) {

        }
    }

    public void createNativeBannerAd(final Context context, final LinearLayout adContainer, final NativeBannerAdListener adListener) {
        mListener = adListener;
        mContxtWr = new WeakReference<Context>(context);
        // If AdControl has no ad native yet, this returns at once and neither callback below runs.
        AdControl.getInstance().loadNativeAd(new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int errorCode, String s) {
                CLog.i(TAG, "Banner onFailedToLoad errorCode = " + errorCode + "  error message is : " + s);
                if (mListener != null) {
                    mListener.onAdFailedToLoad("error : " + errorCode);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                CLog.i(TAG, "onNativeAdLoad");
                // An empty result returns without telling the listener, so it hears neither a load
                // nor a failure.
                if (list == null || list.size() == 0) {
                    return;
                }
                if (mListener != null) {
                    // onAdLoaded receives null here; the shown view arrives later through
                    // onAdShow.
                    mListener.onAdLoaded(null);
                }
                // Inflated against adContainer without attaching, so it takes that parent's layout
                // params. The view is added below, after the old views are cleared.
                View nativeBanner = LayoutInflater.from(mContxtWr.get()).inflate(R.layout.custom_native_ad, adContainer, false);

                CLog.d(TAG, "bannerView : " + nativeBanner);

                if (nativeBanner == null) {
                    return;
                }
                if (mCreativeButton != null) {
                    mCreativeButton = null;
                }
                // With a null container, the banner is inflated but never attached or filled.
                if (adContainer != null) {
                    //清理之前的广告view
                    adContainer.removeAllViews();
                    //添加新的广告view
                    adContainer.addView(nativeBanner);
                    //填充数据
                    fillAdData(mContxtWr.get(), nativeBanner, list.get(0));
                }
            }
        });

    }

    /**
     * Uses only the first ad from the list. The main image is skipped when the image list is empty
     * or its first entry is invalid, and the icon is skipped when it is missing or invalid; both
     * load through Glide into the layout's image views.
     */
    private void fillAdData(Context context, final View nativeBanner, TTNativeAd ad) {
        TextView titleView = (TextView) nativeBanner.findViewById(R.id.tv_native_ad_title);
        titleView.setText(ad.getTitle());
        TextView descView = (TextView) nativeBanner.findViewById(R.id.tv_native_ad_desc);
        descView.setText(ad.getDescription());

        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                ImageView imageView = (ImageView) nativeBanner.findViewById(R.id.iv_native_image);
                Glide.with(context).load(image.getImageUrl()).into(imageView);
            }
        }
        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            ImageView iconView = (ImageView) nativeBanner.findViewById(R.id.iv_native_icon);
            Glide.with(context).load(icon.getImageUrl()).into(iconView);
        }


        //创建按钮类型视图
        mCreativeButton = (RelativeLayout) nativeBanner.findViewById(R.id.btn_native_creative);

        //可以被点击的view, 整个广告区域可被点击
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(nativeBanner);

        //触发创意广告的view
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(mCreativeButton);

        ad.registerViewForInteraction((ViewGroup) nativeBanner, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                CLog.i(TAG, "native  dialog ad onAdClicked");
                if (mListener != null) {
                    mListener.onAdClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                CLog.i(TAG, "native  dialog ad onAdCreativeClick");
                if (mListener != null) {
                    mListener.onAdButtonClicked();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                CLog.i(TAG, "native  dialog ad onAdShow");
                if (mListener != null) {
                    // The listener gets the layout's background image view, not the whole banner.
                    mListener.onAdShow(nativeBanner.findViewById(R.id.iv_native_image_background));
                }
            }
        });


    }

}
