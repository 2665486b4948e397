package com.qk.scratch.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One falling item of FallingView (a coin of the coin rain). The Builder sets the template;
 * FallingView makes one copy per item, each with its own random start, speed, size and wind.
 */
public class FallObject {

    private static final Random RANDOM = new Random();

    private final Builder mBuilder;
    private int mParentWidth;
    private int mParentHeight;
    private float mX;
    private float mY;
    private float mSpeed;
    private float mWind;
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;

    private FallObject(Builder builder) {
        mBuilder = builder;
    }

    /**
     * A copy of template for a parent of the given size, placed at random above the top.
     */
    FallObject(FallObject template, int parentWidth, int parentHeight) {
        mBuilder = template.mBuilder;
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
        mWidth = mBuilder.sizeRandom ? randomAround(mBuilder.width) : mBuilder.width;
        mHeight = mBuilder.sizeRandom ? mWidth * mBuilder.height / Math.max(1, mBuilder.width) : mBuilder.height;
        mBitmap = toBitmap(mBuilder.drawable, Math.max(1, mWidth), Math.max(1, mHeight));
        reset(true);
    }

    private static int randomAround(int value) {
        // 60 % to 100 % of the given value
        return Math.max(1, (int) (value * (0.6f + 0.4f * RANDOM.nextFloat())));
    }

    private static Bitmap toBitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void reset(boolean first) {
        mX = RANDOM.nextInt(Math.max(1, mParentWidth));
        mY = first ? -RANDOM.nextInt(Math.max(1, mParentHeight)) - mHeight : -mHeight;
        mSpeed = mBuilder.speedRandom ? randomAround(mBuilder.speed) : mBuilder.speed;
        mWind = mBuilder.windRandom ? (RANDOM.nextFloat() * 2 - 1) * mBuilder.wind : mBuilder.wind;
    }

    /**
     * Moves one frame and draws; an item that left the view starts again from the top.
     */
    void drawObject(Canvas canvas) {
        mY += mSpeed;
        mX += mWind;
        if (mBuilder.windChange && RANDOM.nextInt(20) == 0) {
            mWind = -mWind;
        }
        if (mY > mParentHeight || mX < -mWidth || mX > mParentWidth) {
            reset(false);
        }
        canvas.drawBitmap(mBitmap, mX, mY, null);
    }

    public static final class Builder {
        private final Drawable drawable;
        private int speed = 10;
        private boolean speedRandom;
        private int width = 50;
        private int height = 50;
        private boolean sizeRandom;
        private int wind;
        private boolean windRandom;
        private boolean windChange;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
        }

        /**
         * Pixels per frame; random picks each item's speed around it.
         */
        public Builder setSpeed(int speed, boolean isRandom) {
            this.speed = speed;
            this.speedRandom = isRandom;
            return this;
        }

        public Builder setSize(int width, int height, boolean isRandom) {
            this.width = width;
            this.height = height;
            this.sizeRandom = isRandom;
            return this;
        }

        /**
         * Sideways pixels per frame; random gives each item its own wind up to this level, change
         * lets the wind turn while falling.
         */
        public Builder setWind(int level, boolean isRandom, boolean isChange) {
            this.wind = level;
            this.windRandom = isRandom;
            this.windChange = isChange;
            return this;
        }

        public FallObject build() {
            return new FallObject(this);
        }
    }
}
