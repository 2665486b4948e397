package com.tordelia.pupolar.app.view;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Blends one channel value of two colors according to a fraction
     *
     * @param color1 the channel value of the first color
     * @param color2 the channel value of the second color
     * @param fraction the fraction between the two values, between 0 and 1.0f inclusive. 0 means return the first value
     *            (color1), 1 means return the second value (color2), and 0.5 means return a value about half-way
     *            between the two
     * @return a blended color value for one channel
     */

    private static int blendChannel( int color1, int color2, float fraction) {
        // Rounds to the nearest integer. Blending 0 and 255 at 0.5 gives 127.5, which rounds to
        // 128.
        return Math.round( color1 + (color2 - color1) * fraction);
    }
    /**
     * Calculates a blended color value from two colors according to a fraction
     *
     * @param color1
     * @param color2
     * @param fraction the fraction between the two colors, between 0f and 1.0f inclusive. 0 means return the first color
     *            (color1), 1 means return the second color (color2), and 0.5 means return a color about half-way
     *            between the two
     * @return a blended color value where each channel is a mix of the two channels given in the original colors
     */
    public static int blendColors( int color1, int color2, float fraction) {
        // The shortcuts return the exact input color at either end. The fraction is not clamped,
        // so callers must keep it within 0..1.
        if (color1 == color2) {
            return color2;
        } else if (fraction == 0F) {
            return color1;
        } else if (fraction == 1F) {
            return color2;
        }
        return Color.argb( blendChannel( Color.alpha( color1), Color.alpha( color2), fraction), blendChannel(
                Color.red( color1), Color.red( color2), fraction), blendChannel( Color.green( color1), Color.green(
                color2), fraction), blendChannel( Color.blue( color1), Color.blue( color2), fraction));
    }
}
