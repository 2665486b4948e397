/*
 * Works out how far to scale and shift a movie of a given width and height so that it draws inside
 * a view of a given size under an ImageView.ScaleType. A caller passes both sizes and the scale
 * type to calculate, then reads the offsets, the per-axis factors and whether the width ratio set
 * the scale through the getters. A calculate call with four nonzero sizes clears the earlier
 * result before it writes a new one. A call with any zero size returns at once and leaves the
 * earlier result in place, so the fields always match the last call that got past the zero checks.
 */
package com.opensource.svgaplayer.layout;

import android.widget.ImageView;

public final class ScaleHelper {

    private float offsetX;
    private float offsetY;
    /**
     * True when the factor came from the width ratio (imageViewWidth / movieParamsWidth) and false
     * when it came from the height ratio.
     */
    private boolean scaledByWidth;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Uniform factor picked by calculate. For FIT_XY it is the larger of the two axis factors.
     */
    private float scale = 1f;

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getScaleY() {
        return this.scaleY;
    }


    public final boolean isScaledByWidth() {
        return this.scaledByWidth;
    }

    /**
     * Puts every field back to identity: no offset, unit scale, height-driven.
     */
    private final void reset() {
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.scale = 1.0F;
        this.scaledByWidth = false;
    }

    public final void calculate(float imageViewWidth, float imageViewHeight,
                                float movieParamsWidth, float movieParamsHeight,
                                ImageView.ScaleType scaleType) {
        java.util.Objects.requireNonNull(scaleType, "scaleType");
        // These checks run before reset, so a zero size keeps the previous result. They also keep
        // the ratios below from dividing by zero.
        if (imageViewWidth == 0.0F) {
            return;
        }
        if (imageViewHeight == 0.0F) {
            return;
        }
        if (movieParamsWidth == 0.0F) {
            return;
        }
        if (movieParamsHeight == 0.0F) {
            return;
        }
        this.reset();
        // Centring offsets for the unscaled movie, negative when the movie is larger than the
        // view. Only CENTER and CENTER_INSIDE use them.
        float dx = (imageViewWidth - movieParamsWidth) / 2.0f;
        float dy = (imageViewHeight - movieParamsHeight) / 2.0f;
        // Aspect ratios decide which axis limits the fit. For example, a 200x100 view and a
        // 100x100 movie give imageRatio 1, containerRatio 2, multiplier 1 and widthMultiplier 2.
        float imageRatio = movieParamsWidth / movieParamsHeight;
        float containerRatio = imageViewWidth / imageViewHeight;
        float multiplier = imageViewHeight / movieParamsHeight;
        float widthMultiplier = imageViewWidth / movieParamsWidth;

        switch (scaleType) {
            case CENTER_CROP:
                // A movie wider in aspect than the view is scaled by height so that it covers the
                // view, and its overflowing width is centred. For a 100x100 view and a 200x100
                // movie, multiplier is 1 and offsetX = (100 - 200) / 2 = -50.
                if (imageRatio > containerRatio) {
                    this.scale = multiplier;
                    this.scaledByWidth = false;
                    this.scaleX = multiplier;
                    this.scaleY = multiplier;
                    this.offsetX = (imageViewWidth - movieParamsWidth * multiplier) / 2.0f;
                } else {
                    this.scale = widthMultiplier;
                    this.scaledByWidth = true;
                    this.scaleX = widthMultiplier;
                    this.scaleY = widthMultiplier;
                    this.offsetY = (imageViewHeight - movieParamsHeight * widthMultiplier) / 2.0f;
                }
                break;

            case FIT_CENTER:
                // This is the inverse of CENTER_CROP: a wider movie is scaled by width so that all
                // of it fits, and it is centred vertically. For a 100x100 view and a 200x100
                // movie, widthMultiplier is 0.5 and offsetY = (100 - 50) / 2 = 25.
                if (imageRatio > containerRatio) {
                    this.scale = widthMultiplier;
                    this.scaledByWidth = true;
                    this.scaleX = widthMultiplier;
                    this.scaleY = widthMultiplier;
                    this.offsetY = (imageViewHeight - movieParamsHeight * widthMultiplier) / 2.0f;
                } else {
                    this.scale = multiplier;
                    this.scaledByWidth = false;
                    this.scaleX = multiplier;
                    this.scaleY = multiplier;
                    this.offsetX = (imageViewWidth - movieParamsWidth * multiplier) / 2.0f;
                }
                break;

            case FIT_END:
                if (imageRatio > containerRatio) {
                    this.scale = widthMultiplier;
                    this.scaledByWidth = true;
                    this.scaleX = widthMultiplier;
                    this.scaleY = widthMultiplier;
                    // The whole leftover space goes into the offset, not half of it, which pushes
                    // the movie to the bottom or right edge.
                    this.offsetY = imageViewHeight - movieParamsHeight * widthMultiplier;
                } else {
                    this.scale = multiplier;
                    this.scaledByWidth = false;
                    this.scaleX = multiplier;
                    this.scaleY = multiplier;
                    this.offsetX = imageViewWidth - movieParamsWidth * multiplier;
                }
                break;

            // The offsets stay at zero from reset, which pins the movie to the top-left corner.
            case FIT_START:
                if (imageRatio > containerRatio) {
                    this.scale = widthMultiplier;
                    this.scaledByWidth = true;
                    this.scaleX = widthMultiplier;
                    this.scaleY = widthMultiplier;
                } else {
                    this.scale = multiplier;
                    this.scaledByWidth = false;
                    this.scaleX = multiplier;
                    this.scaleY = multiplier;
                }
                break;

            case FIT_XY: {
                // The axes stretch independently. For a 200x100 view and a 100x100 movie, scaleX
                // is 2, scaleY is 1, scale is 2 and scaledByWidth is true. Equal factors leave
                // scaledByWidth false.
                this.scale = Math.max(widthMultiplier, multiplier);
                this.scaledByWidth = widthMultiplier > multiplier;
                this.scaleX = widthMultiplier;
                this.scaleY = multiplier;
                break;
            }
            case CENTER_INSIDE: {
                // Only a movie strictly smaller on both axes is drawn at its natural size, centred
                // with scale 1. An equal dimension falls through to the fitting branches below.
                boolean widthSmaller = movieParamsWidth < imageViewWidth
                        && movieParamsHeight < imageViewHeight;
                if (widthSmaller) {
                    offsetX = dx;
                    offsetY = dy;
                    return;
                }
                if (imageRatio > containerRatio) {
                    this.scale = widthMultiplier;
                    this.scaledByWidth = true;
                    this.scaleX = widthMultiplier;
                    this.scaleY = widthMultiplier;
                    this.offsetY = (imageViewHeight - movieParamsHeight * widthMultiplier) / 2.0f;
                } else {
                    this.scale = multiplier;
                    this.scaledByWidth = false;
                    this.scaleX = multiplier;
                    this.scaleY = multiplier;
                    this.offsetX = (imageViewWidth - movieParamsWidth * multiplier) / 2.0f;
                }
                break;
            }
            case CENTER: {
                // No scaling; the movie is only centred, with a negative offset where it is larger
                // than the view.
                this.offsetX = dx;
                this.offsetY = dy;
                break;
            }
            // Among ScaleType's constants only MATRIX reaches this branch. It scales uniformly by
            // width with no offset.
            default: {
                this.scale = widthMultiplier;
                this.scaledByWidth = true;
                this.scaleX = widthMultiplier;
                this.scaleY = widthMultiplier;
                break;
            }
        }

    }
}
