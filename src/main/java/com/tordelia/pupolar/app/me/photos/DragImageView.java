package com.tordelia.pupolar.app.me.photos;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.tordelia.pupolar.R;

/**
 * One photo slot of DragSquareView. Every item is laid out at the large slot's size; in a small
 * slot it is scaled down by the parent's scale rate around its centre. The status is the slot the
 * item stands in. An item holds an image path (a local crop or an uploaded URL); it is pending
 * while its image is being uploaded.
 */
public class DragImageView extends AppCompatImageView {

    private static final float DRAG_SCALE = 1.1f;
    private static final float DRAG_ALPHA = 0.8f;
    private static final long MOVE_DURATION = 200L;

    private int status;
    private DragSquareView parentView;
    private String imagePath;
    private boolean hasImage;
    private boolean pending;
    private boolean dragging;
    private float scaleRate = 1f;
    private int touchDownX;
    private int touchDownY;
    /**
     * The target of the current load. DragSquareView keeps the slot number in the view's own tag,
     * so the load must not go through a view target that stores its request there.
     */
    private ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> imageTarget;

    public DragImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showEmpty();
    }

    public void setStatus(int status) {
        this.status = status;
        applyScale();
    }

    public int getStatus() {
        return status;
    }

    public void setParentView(DragSquareView parentView) {
        this.parentView = parentView;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Marks the slot as uploading: its image stays, but it has no usable path until setImagePath.
     */
    public void reset() {
        pending = true;
    }

    /**
     * Stores the uploaded path. An empty path clears the slot.
     */
    public void setImagePath(String path) {
        pending = false;
        if (TextUtils.isEmpty(path)) {
            removeImage();
            return;
        }
        imagePath = path;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Shows the image at path (a URL, file or content Uri string) and keeps path as the slot's
     * image path.
     */
    public void loadImage(String path, boolean avatar) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        imagePath = path;
        hasImage = true;
        pending = false;
        int placeholder = avatar ? R.drawable.avatar_male : R.drawable.profile_photo_empty;
        if (imageTarget != null) {
            Glide.clear(imageTarget);
        }
        imageTarget = new ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(this) {
            private com.bumptech.glide.request.Request request;

            @Override
            protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                view.setImageDrawable(resource);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {
                this.request = request;
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return request;
            }
        };
        Glide.with(getContext()).load(path).centerCrop().placeholder(placeholder).error(placeholder).into(imageTarget);
    }

    public void removeImage() {
        imagePath = null;
        hasImage = false;
        pending = false;
        if (imageTarget != null) {
            Glide.clear(imageTarget);
            imageTarget = null;
        }
        showEmpty();
    }

    private void showEmpty() {
        setImageResource(R.drawable.profile_photo_add);
    }

    /**
     * Moves the item to another slot: it glides to the slot's position, then the parent lays it
     * out there.
     */
    public void moveTo(int slot) {
        setStatus(slot);
        if (parentView == null) {
            return;
        }
        Point target = parentView.getSlotPoint(slot);
        if (dragging) {
            return;
        }
        animate().translationX(target.x - getLeft()).translationY(target.y - getTop())
                .setDuration(MOVE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setTranslationX(0f);
                        setTranslationY(0f);
                        if (parentView != null) {
                            parentView.requestLayout();
                        }
                    }
                }).start();
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
        applyScale();
    }

    private void applyScale() {
        float scale = status == 0 ? 1f : scaleRate;
        if (dragging) {
            scale *= DRAG_SCALE;
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Lifts the item for dragging: slightly larger and translucent.
     */
    public void activateDrag() {
        if (dragging) {
            return;
        }
        dragging = true;
        setAlpha(DRAG_ALPHA);
        applyScale();
    }

    /**
     * Drops the item into its (possibly new) slot.
     */
    public void releaseDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        setAlpha(1f);
        applyScale();
        if (parentView != null) {
            parentView.requestLayout();
        }
    }

    public void onTouchDown(int x, int y) {
        touchDownX = x;
        touchDownY = y;
    }

    /**
     * The new left edge for a horizontal step dx, kept so the scaled item stays inside the parent.
     */
    public int clampHorizontal(int dx) {
        View parent = (View) getParent();
        int newLeft = getLeft() + dx;
        if (parent == null) {
            return newLeft;
        }
        int margin = (int) (getWidth() * (1f - getScaleX()) / 2f);
        int min = -margin;
        int max = parent.getWidth() - getWidth() + margin;
        return Math.max(min, Math.min(max, newLeft));
    }

    /**
     * The new top edge for a vertical step dy, kept so the scaled item stays inside the parent.
     */
    public int clampVertical(int dy) {
        View parent = (View) getParent();
        int newTop = getTop() + dy;
        if (parent == null) {
            return newTop;
        }
        int margin = (int) (getHeight() * (1f - getScaleY()) / 2f);
        int min = -margin;
        int max = parent.getHeight() - getHeight() + margin;
        return Math.max(min, Math.min(max, newTop));
    }
}
