/*
 * A frame layout holding one draggable menu child that the user can move anywhere inside the
 * padded bounds. On release the menu settles against the left or right screen side, whichever its
 * center is nearer. A tap that moves less than the touch slop opens a popup beside it on the same
 * side. Every touch event is forwarded to a ViewDragHelper, and computeScroll keeps redrawing
 * while a settle animation runs. menuPosition holds the snapped spot so onLayout can put the menu
 * back after a relayout. The item listener is handed to each popup only when it is shown.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;
import androidx.customview.widget.ViewDragHelper;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.popup.MorePopupWindow;
import com.cmcm.cmgame.utils.DensityUtil;
import com.cmcm.cmgame.utils.DeviceUtils;

/**
 * Floating menu view.
 */
public class FloatMenuView extends FrameLayout {

    // Drag helper from Google Lib.
    private ViewDragHelper dragHelper;

    // Menu view to be dragged.
    private View menuView;

    // Store the position to restore view position after layout.
    private Point menuPosition = new Point();

    // Click listener for menu item.
    private MorePopupWindow.Listener itemClickListener;

    // Viewgroup touch slop.
    private int touchSlop;

    // Touch position on press.
    private float touchDownX;

    // Touch position on press.
    private float touchDownY;

    /**
     * Set at each ACTION_DOWN from the popup's visibility; showPopup returns early while it is
     * true, so a tap that starts while a popup is visible does not open a second one.
     */
    private boolean popupShowing = false;

    /**
     * Most recently shown popup; null until the first tap, then replaced by each showPopup call
     * that gets past the guard.
     */
    private MorePopupWindow popupWindow;

    /**
     * menuView is not set here; it is resolved in onFinishInflate, which runs after init has
     * inflated the menu layout into this container.
     */
    public FloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become direct children of this frame, which
        // the drag helper and onLayout then move.
        LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_float_menu, this, true);
        // Touch slop is in pixels and is the threshold onTouchEvent uses to tell a tap from a
        // drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setupDragHelper();
    }

    private void setupDragHelper() {
        dragHelper =
            ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(@NonNull View child, int pointerId) {
                    // Only the menu child can be captured, so drags that start on any other child
                    // do nothing.
                    return child == menuView;
                }

                @Override
                public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                    final int paddingLeftMin = getPaddingLeft();
                    final int paddingLeftMax = getWidth() - menuView.getWidth() - getPaddingRight();
                    // Keeps the menu fully inside the padding; for example, with width 1080, a
                    // 150-wide menu and no padding, left is held within 0 to 930.
                    return Math.min(Math.max(left, paddingLeftMin), paddingLeftMax);
                }

                @Override
                public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                    final int paddingTopMin = getPaddingTop();
                    final int paddingTopMax = getHeight() - menuView.getHeight() - getPaddingBottom();
                    // Same clamp on the vertical axis, using top and bottom padding and the menu
                    // height.
                    return Math.min(Math.max(top, paddingTopMin), paddingTopMax);
                }

                @Override
                public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                    if (releasedChild == menuView) {
                        snapToEdge(new EdgeSnapCallback() {
                            @Override
                            public void snapLeft() {
                                // A left snap uses x 0, which ignores left padding, and keeps the
                                // current vertical position.
                                menuPosition.x = 0;
                                menuPosition.y = (int) menuView.getY();
                            }

                            @Override
                            public void snapRight() {
                                // Measured from the screen width, not this view's width; for
                                // example, 1080 - 150 gives x 930.
                                menuPosition.x = DensityUtil.getScreenWidth(getContext()) - menuView.getWidth();
                                menuPosition.y = (int) menuView.getY();
                            }
                        });
                        // Starts the settle animation toward the stored spot; invalidate leads to
                        // computeScroll, which drives the remaining frames.
                        dragHelper.settleCapturedViewAt(menuPosition.x, menuPosition.y);
                        invalidate();
                    }
                }
            });
    }

    private void snapToEdge(EdgeSnapCallback callback) {
        // Compares the menu's center with half the screen width; for example, x 400 and width 150
        // give a center of 475, which is below 540, so the menu goes left.
        if ((menuView.getX() + (menuView.getWidth() / 2.0f)) > (DensityUtil.getScreenWidth(getContext()) / 2.0f)) {
            callback.snapRight();
        } else {
            callback.snapLeft();
        }
    }

    /**
     * Bounds are strict, so a touch exactly on the menu's edge counts as outside.
     */
    private boolean isTouchInMenu(float x, float y) {
        final float menuX = menuView.getX();
        final float menuY = menuView.getY();
        return x > menuX
            && x < menuX + menuView.getWidth()
            && y > menuY
            && y < menuY + menuView.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the event whenever it lands on the menu routes the gesture to this container's
        // onTouchEvent and the drag helper rather than to the menu's own children.
        return isTouchInMenu(ev.getX(), ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a DOWN inside the menu returns true; returning false on DOWN means the rest of that
        // gesture is not delivered here, so drags and taps need a press on the menu.
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            handled = isTouchInMenu(touchDownX, touchDownY);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupShowing = true;
            } else {
                popupShowing = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both axes must stay under the slop from the press point for the gesture to count as
            // a tap and not a drag.
            if (Math.abs(event.getX() - touchDownX) < touchSlop
                && Math.abs(event.getY() - touchDownY) < touchSlop) {
                onMenuTapped();
            }
        }
        // The drag helper sees every event, including those of a tap, so it can capture and track
        // drags.
        dragHelper.processTouchEvent(event);
        return handled;
    }

    private void onMenuTapped() {
        // The same center test as snapping picks the popup side: a menu on the left gets the
        // left-edge layout.
        snapToEdge(new EdgeSnapCallback() {
            @Override
            public void snapLeft() {
                showPopup(true);
            }

            @Override
            public void snapRight() {
                showPopup(false);
            }
        });
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle one step; invalidating asks for another frame until the
        // helper reports it is finished.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private void showPopup(boolean leftEdge) {
        if (popupShowing) {
            return;
        }
        // A new popup is built for each tap and measured before showing, so its size can feed the
        // offsets.
        popupWindow = new MorePopupWindow(getContext());
        popupWindow.measureContent();
        int contentHeight = popupWindow.getContentHeight();
        int menuHeight = menuView.getHeight();
        // A drop-down sits below the anchor, so this shifts it up to center on the menu; for
        // example, a menu height of 100 and content of 300 give (100 + 100) × -1 = -200.
        int yoff = (int) ((menuHeight + (contentHeight - menuHeight) / 2.0f) * -1.0f);
        int xoff;
        int dir;
        if (leftEdge) {
            xoff = 0;
            dir = 2;
        } else {
            int contentWidth = popupWindow.getContentWidth();
            // Shifts left by the menu and popup widths combined; for example, 150 + 400 gives an
            // xoff of -550.
            xoff = -1 * (menuView.getWidth() + contentWidth);
            dir = 1;
        }
        // The listener is attached when shown, so a later setClickItemListener affects only popups
        // opened afterward.
        popupWindow.setListener(itemClickListener);
        PopupWindowCompat.showAsDropDown(popupWindow, menuView, xoff, yoff, Gravity.END);
        popupWindow.slideIn(dir);
        
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        
        // Restores the snapped spot after super.onLayout has placed the children; a snap to
        // exactly (0, 0) cannot be told apart from never having been dragged.
        if (menuPosition.x > 0 || menuPosition.y > 0) {
            menuView
                .layout(menuPosition.x, menuPosition.y, menuPosition.x + menuView.getWidth(), menuPosition.y + menuView.getHeight());
        } else {
            if (!DeviceUtils.isPortrait(getContext())) {
                // In landscape, before any snap, the menu is moved left by the navigation bar size
                // from DeviceUtils.
                int barWidth = DeviceUtils.getNavigationBarHeight(getContext());
                menuView.layout(menuView.getLeft() - barWidth, menuView.getTop(), menuView.getRight() - barWidth, menuView.getBottom());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a view with this id; the drag callbacks and layout code all
        // dereference menuView.
        menuView = this.findViewById(R.id.menu_view);
    }

    public void setClickItemListener(MorePopupWindow.Listener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Lets snapToEdge's left-or-right decision be shared by drag release, which stores a position,
     * and tap, which picks the popup side.
     */
    private interface EdgeSnapCallback {
        void snapLeft();
        void snapRight();
    }

}
