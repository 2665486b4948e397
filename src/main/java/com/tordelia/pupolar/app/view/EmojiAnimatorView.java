/*
 * Shows floating emoji over its own area: each showEmoji call adds a new ImageView at the given
 * point, plays a short pop-in and then a curved drift, and removes the view once the whole
 * animation ends. buildAnimatorSet chains the pop-in with the path animator from
 * createFloatAnimator, whose random control points come from the shared Random and the
 * screen-based distances. Calls are independent, so several emoji can be on screen at once.
 */
package com.tordelia.pupolar.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.app.base.AppContext;

import java.util.Random;

public class EmojiAnimatorView extends FrameLayout {

    /**
     * Shared by every float animation. riseDistance and spreadWidth below are read from AppContext
     * only once, when the view is built, so a zero screen size there makes the nextInt bounds in
     * createFloatAnimator zero and nextInt throws.
     */
    private Random random = new Random();

    // 弹出的emoji纵向飘动的距离
    private int riseDistance = AppContext.screenHeight / 3;

    // 弹出的emoji向左右扩散的宽度
    private int spreadWidth = AppContext.screenWidth / 2;


    public EmojiAnimatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 显示emoji
    public void showEmoji(int x, int y, Drawable drawable) {

        final ImageView view = new ImageView(getContext());

        view.setImageDrawable(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(params);
        addView(view);

        view.setX(x);
        view.setY(y);


        AnimatorSet set = buildAnimatorSet(view, x, y);

        // onAnimationEnd also fires after a cancel, so the view is removed either way and finished
        // emoji do not pile up in the container.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后将view从容器中移除
                removeView(view);
            }
        });
        set.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private AnimatorSet buildAnimatorSet(final ImageView view, int x, int y) {

        AnimatorSet set = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
        ObjectAnimator scalx = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 1f);
        ObjectAnimator scaly = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 1f);

        animatorSet.setDuration(300);
        animatorSet.playTogether(alpha, scalx, scaly);


        // The path animator starts only after the 300 ms pop-in ends, so each emoji lives about
        // 3.3 s.
        set.playSequentially(animatorSet, createFloatAnimator(view, x, y));

        return set;
    }

    // 贝塞尔曲线动画
    private ValueAnimator createFloatAnimator(final ImageView view, int x, int y) {
        PointF startPoint = new PointF(x, y);
        // With a 1080 px wide screen spreadWidth is 540, so this x falls in x-67..x+67, the next
        // in x-135..x+134 and the end in x-270..x+269, widening the spread as it moves; the end
        // always lies riseDistance below the start, since Android y grows downward.
        PointF controlPoint1 = new PointF(x - spreadWidth / 8 + random.nextInt(spreadWidth / 4), y + random.nextInt(riseDistance / 2));
        PointF controlPoint2 = new PointF(x - spreadWidth / 4 + random.nextInt(spreadWidth / 2), y + (riseDistance / 2) + random.nextInt(riseDistance / 4));
        PointF endPoint = new PointF(x - spreadWidth / 2 + random.nextInt(spreadWidth), y + riseDistance);

        ValueAnimator valueAnimator = ObjectAnimator.ofObject(new BezierEvaluator(controlPoint1, controlPoint2), startPoint, endPoint);
        valueAnimator.setInterpolator(new LinearInterpolator());//匀速
        valueAnimator.setDuration(3000);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 得到动画当前变化的点坐标
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setX(pointF.x);
                view.setY(pointF.y);
                //透明度
                float fraction = animation.getAnimatedFraction();
                // Alpha runs linearly from 1.2 down to 0.2, replacing the 1.0 left by the pop-in,
                // so the emoji is still faint when it is removed.
                view.setAlpha(1 - fraction + 0.2f);
            }
        });
        return valueAnimator;
    }
}
