/*
 * Loading indicator that plays the asset loading_motion.json with Lottie beside a text line,
 * starting playback as soon as the view is built. showNoData and stopAnimation halt playback, and
 * setVisibility ties playback to visibility, restarting it together with the loading text when the
 * view is shown again.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tordelia.pupolar.R;

/**
 * Description: 加载中loading
 */
public class LoadingView extends RelativeLayout {

    private LottieAnimationView lottieView;
    private TextView loadingText;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.frame_loading, this);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_animation);
        loadingText = (TextView) findViewById(R.id.txt_loading);

        loadingText.setText(context.getString(R.string.gmbox_loading));
        lottieView.setAnimation("loading_motion.json");


        lottieView.playAnimation();

    }

    public void setLodingTextColor(int color) {
        if (loadingText != null) {
            loadingText.setTextColor(color);
        }
    }

    public void showNoData() {
        lottieView.cancelAnimation();
        // The animation stays stopped until setVisibility(VISIBLE) is called, which also puts the
        // loading text back.
        loadingText.setText(getContext().getString(R.string.no_data_tips));
    }

    public void stopAnimation() {
        lottieView.cancelAnimation();
    }

    /**
     * INVISIBLE leaves playback as it is, so the animation keeps running while hidden; only GONE
     * cancels it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            lottieView.cancelAnimation();
        } else if (visibility == VISIBLE) {
            lottieView.playAnimation();
            loadingText.setText(getContext().getString(R.string.gmbox_loading));
        }
    }
}
