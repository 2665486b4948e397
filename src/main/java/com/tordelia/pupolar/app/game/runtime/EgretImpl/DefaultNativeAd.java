/*
 * Keeps a native ad view inside the game container in step with an egret Banner2 slot. onShow
 * makes the view visible and reports the show once. onSizeChanged and onPositionChanged copy the
 * banner's size and its left and top into the view's FrameLayout params. onHide removes the view
 * from layout, and onRefresh detaches it and runs onDestroy. onDestroy logs a "destroy" failure
 * when responded is false and destroys the container.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.NativeAdLoader;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;

public final class DefaultNativeAd implements LifecycleObserver, org.egret.api.ad2.Banner2.BannerListener {
    private NativeAdLoader.NativeAdContainer nativeAd;
    private View nativeView;
    private org.egret.api.Bridge gameHost;
    private boolean responded;
    private GameInfo2 gameInfo;
    private boolean shown;

    private void trackEvent(String trackName) {
        trackEventWithData(trackName, null);
    }

    private void trackEventWithData(String trackName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        // The slot id serves as ad_id; it is empty once the container has been destroyed.
        data.putString("ad_id", nativeAd != null ? nativeAd.getSlotId() : "");
        DefaultAdListener.trackEvent(trackName, data, gameInfo);
    }

    @Override
    public void onShow(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultNativeAd", "onShow " + nativeView);
        // Acts only on a hidden view, and the shown flag limits the report to one.
        if (nativeView != null && nativeView.getVisibility() != View.VISIBLE) {
            nativeView.setVisibility(View.VISIBLE);
            if (!shown) {
                shown = true;
                trackEvent("native_ad_show");
                ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), nativeAd != null ? nativeAd.getSlotId() : "");
            }
        }
    }

    @Override
    public void onSizeChanged(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultNativeAd", "onResize " + nativeView + "[" + banner.getWidth() + "," + banner.getHeight() + "]");
        if (nativeView != null) {
            // The cast requires the view to sit in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nativeView.getLayoutParams();
            int width = banner.getWidth();
            int height = banner.getHeight();
            // A negative size means fill the parent. For example, width -1 becomes MATCH_PARENT,
            // and 320 stays 320 pixels.
            params.width = width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
            params.height = height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
            nativeView.setLayoutParams(params);
        }
    }

    @Override
    public void onPositionChanged(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultNativeAd", "onMove " + nativeView + "[" + banner.getLeft() + "," + banner.getTop() + "]");
        if (nativeView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nativeView.getLayoutParams();
            // Position is set only through the top and left margins.
            params.leftMargin = banner.getLeft();
            params.topMargin = banner.getTop();
            nativeView.setLayoutParams(params);
        }
    }

    @Override
    public void onHide(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultNativeAd", "onHide " + nativeView);
        if (nativeView != null) {
            // GONE drops the view from layout; onShow treats it as not visible and shows it again.
            nativeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultNativeAd", "onDestroy " + nativeView);
        if (nativeView != null) {
            // The view is detached first, then the usual teardown runs.
            gameHost.getContainer().removeView(nativeView);
            nativeView = null;
        }
        onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!responded) {
            //没有回调，回收
            Bundle data = new Bundle();
            data.putString("reason", "destroy");
            trackEventWithData("native_ad_fail", data);

            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), nativeAd != null ? nativeAd.getSlotId() : "");
        }
        if (nativeAd != null) {
            // After this, reports carry an empty ad_id.
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
