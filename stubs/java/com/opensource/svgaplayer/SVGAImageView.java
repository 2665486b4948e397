// Stand-in for the SVGA player library's animated view (com.opensource.svgaplayer), which is not
// served on Maven Central. A plain ImageView that keeps the set animation, the loop count and
// whether it is playing; it draws no animation frames.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity videoItem;
    private int loops;
    private int frame;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        if (videoItem == null) {
            animating = false;
        }
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    /**
     * Moves to the given frame and starts playing from there when play is true.
     */
    public void a(int frame, boolean play) {
        this.frame = frame;
        animating = play && videoItem != null;
    }

    /**
     * Stops the animation.
     */
    public void c() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getFrame() {
        return frame;
    }
}
