package com.tordelia.pupolar.app.welfare.view.fallingview;

import android.graphics.drawable.Drawable;

/**
 * Settings of one kind of falling object (the coin of the coin rain): its picture, fall speed,
 * size, sideways wind, rotation and how many small copies accompany each object. Each flag says
 * whether the value is randomised per object.
 */
public class FallingCoinConfig {

    final Drawable drawable;
    final int speed;
    final boolean randomSpeed;
    final int width;
    final int height;
    final boolean randomSize;
    final int wind;
    final boolean randomWind;
    final boolean windChange;
    final int count;
    final boolean randomCount;
    final int rotation;
    final boolean randomRotation;
    final boolean rotationChange;

    private FallingCoinConfig(FallingCoinConfigBuilder b) {
        drawable = b.drawable;
        speed = b.speed;
        randomSpeed = b.randomSpeed;
        width = b.width;
        height = b.height;
        randomSize = b.randomSize;
        wind = b.wind;
        randomWind = b.randomWind;
        windChange = b.windChange;
        count = b.count;
        randomCount = b.randomCount;
        rotation = b.rotation;
        randomRotation = b.randomRotation;
        rotationChange = b.rotationChange;
    }

    public static class FallingCoinConfigBuilder {
        private final Drawable drawable;
        private int speed = 10;
        private boolean randomSpeed;
        private int width;
        private int height;
        private boolean randomSize;
        private int wind;
        private boolean randomWind;
        private boolean windChange;
        private int count = 1;
        private boolean randomCount;
        private int rotation;
        private boolean randomRotation;
        private boolean rotationChange;

        public FallingCoinConfigBuilder(Drawable drawable) {
            this.drawable = drawable;
            if (drawable != null) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
        }

        /**
         * Pixels per frame; a random speed lies between half and the full value.
         */
        public FallingCoinConfigBuilder setSpeed(int speed, boolean random) {
            this.speed = speed;
            this.randomSpeed = random;
            return this;
        }

        /**
         * Size in pixels; a random size lies between half and the full value.
         */
        public FallingCoinConfigBuilder setSize(int width, int height, boolean random) {
            this.width = width;
            this.height = height;
            this.randomSize = random;
            return this;
        }

        /**
         * Sideways drift in pixels per frame; random picks a value in [-wind, wind], change lets
         * it vary while falling.
         */
        public FallingCoinConfigBuilder setWind(int wind, boolean random, boolean change) {
            this.wind = wind;
            this.randomWind = random;
            this.windChange = change;
            return this;
        }

        /**
         * How many objects fall together per object slot; random picks 1..count.
         */
        public FallingCoinConfigBuilder setCount(int count, boolean random) {
            this.count = count;
            this.randomCount = random;
            return this;
        }

        /**
         * Degrees turned per frame; random picks a value in [-rotation, rotation], change lets it
         * vary while falling.
         */
        public FallingCoinConfigBuilder setRotation(int rotation, boolean random, boolean change) {
            this.rotation = rotation;
            this.randomRotation = random;
            this.rotationChange = change;
            return this;
        }

        public FallingCoinConfig build() {
            return new FallingCoinConfig(this);
        }
    }
}
