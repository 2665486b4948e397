/*
 * Custom ViewGroup that shows five DragImageView children, one large slot on the left and four
 * small ones in a two-by-two grid on the right, and lets the user drag filled items between slots.
 * Each child's status is its current slot, and getItemView finds children by status because
 * bringChildToFront reorders the child list. onMeasure derives item sizes from the width, and
 * onLayout places each child by status and records each slot's corner. A touch down picks the slot
 * under the finger and starts a 200 ms long-press timer; a long press or a scroll past the touch
 * slop activates the drag, ViewDragHelper moves the view, and each move reshuffles the other
 * items.
 */
package com.tordelia.pupolar.app.me.photos;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.customview.widget.ViewDragHelper;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DragSquareView extends ViewGroup {

    /**
     * Slot numbers, used both as each child's status and as the index into slotPoints; the large
     * slot is 0, the top row of the grid is 1 and 2, and the bottom row is 4 then 3 from left to
     * right.
     */
    private static final int IMAGE_SLOT_LARGE0 = 0;
    private static final int IMAGE_SLOT_SQUARE0 = 1;
    private static final int IMAGE_SLOT_SQUARE1 = 2;
    private static final int IMAGE_SLOT_SQUARE2 = 3;
    private static final int IMAGE_SLOT_SQUARE3 = 4;

    private final int[] slotIndexes = {IMAGE_SLOT_LARGE0, IMAGE_SLOT_SQUARE0, IMAGE_SLOT_SQUARE1, IMAGE_SLOT_SQUARE2, IMAGE_SLOT_SQUARE3};
    /**
     * Top-left corner of each slot, indexed by slot number; the points are zero until the first
     * layout pass fills them.
     */
    private List<Point> slotPoints = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private int itemSize;
    private int itemWidth;
    private int interval;
    /**
     * Set by tryCaptureView to the child the drag helper tries to capture, and cleared on finger
     * up or cancel.
     */
    private DragImageView draggingView;
    private int touchDownX;
    private int touchDownY;
    /**
     * Time of the last ACTION_DOWN; onInterceptTouchEvent intercepts every event that arrives more
     * than 200 ms after it.
     */
    private long touchDownTime = 0;
    private int touchSlop;
    private GestureDetectorCompat gestureDetector;
    private Handler longPressHandler;
    private DragItemClickListener dragItemClickListener;


    public DragSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The drag helper's sensitivity is 10f, and its callback reshuffles items as the captured
        // view moves.
        dragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
        gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener());
        // The detector's own long press is turned off because longPressHandler supplies a 200 ms
        // one.
        gestureDetector.setIsLongpressEnabled(false);
        interval = (int)getResources().getDimension(R.dimen.drag_square_interval);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Created with the no-argument constructor, so it uses the looper of the thread that
        // builds the view; its message activates dragging on the current draggingView.
        longPressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(null != draggingView){
                    draggingView.activateDrag();
                }
            }
        };
    }

    public DragSquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger2.info(TAG, "onFinishInflate");
        // Creates one child per slot, in slot order, so child i starts with status i and
        // slotPoints grows in step with the children.
        for (int i = 0, size=slotIndexes.length; i < size; i++) {
            addDragImageView(slotIndexes[i]);
        }
    }

    private void addDragImageView(int status) {
        DragImageView imageView = new DragImageView(getContext());
        imageView.setStatus(status);
        imageView.setParentView(this);
        // The tag is fixed at the starting slot, while the status changes as items move.
        imageView.setTag(status);
        slotPoints.add(new Point());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view instanceof DragImageView){
                    Logger2.info(TAG, "addDragImageView onClick");
                    DragImageView dragImageView = ((DragImageView)view);
                    int status = dragImageView.getStatus();
                    boolean hasContent = dragImageView.hasImage();
                    if(dragItemClickListener != null){
                        dragItemClickListener.onItemClick(status, hasContent);
                    }
                }
            }
        });
        addView(imageView);
    }

    public Point getSlotPoint(int slotIndex){
        // Valid only after a layout pass; before that the point is (0, 0).
        return slotPoints.get(slotIndex);
    }

    public void resetItem(int slotIndex){
        getItemView(slotIndex).reset();
    }

    public void setImagePath(int slotIndex, String path){
        getItemView(slotIndex).setImagePath(path);
    }

    public void clearItem(int slotIndex){
        setImagePath(slotIndex, null);
    }



    /**
     * With bPrefer and a child in slot indexInSet, loads there and replaces what it holds.
     * Otherwise loads into the first slot that has neither an image nor a pending load, and
     * returns that slot, or indexInSet if every slot is taken.
     */
    public int addImage(int indexInSet, String path, boolean bPrefer, boolean bAvatar) {
        int slotIndex = indexInSet;
        if(bPrefer){
            DragImageView oldItemView = getItemView(slotIndex);
            if(oldItemView != null){
                oldItemView.loadImage(path, bAvatar);
                return slotIndex;
            }
        }

        for(int i=0;i < slotIndexes.length;i++){
            DragImageView itemView = getItemView(i);
            if(itemView != null && !itemView.hasImage() && !itemView.isPending()){
                itemView.loadImage(path, bAvatar);
                slotIndex = i;
                break;
            }
        }
        return slotIndex;
    }

    /**
     * Empties the slot, shifts each later filled or pending item back by one, then moves the
     * emptied view to the last shifted slot, keeping filled slots at the front. Example: slots 0
     * to 3 filled, removing 1 moves 2 to 1 and 3 to 2, and the empty view goes to 3. With no later
     * item, firstEmptySlot stays -1 and the view stays put.
     */
    public void removeImage(int slotIndex) {
        DragImageView imageView = getItemView(slotIndex);
        imageView.removeImage();
        int firstEmptySlot = -1;
        for(int i = slotIndex + 1; i < slotIndexes.length; i++){
            DragImageView anotherImageView = getItemView(i);
            if(anotherImageView.hasImage() || anotherImageView.isPending()) {
                anotherImageView.moveTo(i - 1);
                firstEmptySlot = i;
            }
        }
        if(firstEmptySlot > 0){
            imageView.moveTo(firstEmptySlot);
        }
    }

    private static final String TAG = "DragSquareView";
    private Object lock = new Object();
    /**
     * Picks a target slot from the centre of the dragged view and its current slot, using a
     * quarter of the width as the grid line; -1 means no move. Example: width 1080 gives splitLine
     * 270, and an item in slot 3 whose centre reaches x 500 targets slot 0.
     */
    private void adjustDraggedPosition(DragImageView draggingView) {
        int draggingX = draggingView.getLeft() + itemSize/2;
        int draggingY = draggingView.getTop() + itemSize/2;

        int splitLine = getMeasuredWidth()/4;
        int position = -1;
        int a = draggingView.getStatus();
        switch (draggingView.getStatus()){
            case IMAGE_SLOT_LARGE0:
                if(draggingX > splitLine * 3) {
                    if (draggingY < splitLine) {
                        position = 2;
                    } else {
                        position = 3;
                    }
                }else if(draggingX > splitLine * 2){
                    if(draggingY < splitLine){
                        position = 1;
                    }else{
                        position = 4;
                    }
                }else {
                    position = 0;
                }
                // The large item moves only onto a filled slot; it then shifts slots 1 up to the
                // target back by one. Example: target 2 moves 1 to 0 and 2 to 1, and the large
                // item takes slot 2.
                if(!getItemView(position).hasImage()) {
                    return;
                }
                synchronized (this){
                    for(int i = 1; i <= position; i++){
                        moveItemTo(i, i - 1);
                    }
                    draggingView.setStatus(position);
                }

                return;
            case IMAGE_SLOT_SQUARE0:
                if(draggingX < splitLine * 2){
                    position = 0;
                }else if(draggingX > splitLine * 3){
                    position = 2;
                }else if(draggingY > splitLine){
                    position = 4;
                }
                break;
            case IMAGE_SLOT_SQUARE1:
                if(draggingX < splitLine * 3){
                    position = 1;
                }else if(draggingY > splitLine){
                    position = 3;
                }
                break;
            case IMAGE_SLOT_SQUARE2:
                if(draggingX < splitLine * 2){
                    position = 0;
                }else if(draggingX < splitLine * 3){
                    if(draggingY < splitLine){
                        position = 1;
                    }else{
                        position = 4;
                    }
                }else if(draggingY < splitLine){
                    position = 2;
                }
                break;
            case IMAGE_SLOT_SQUARE3:
                if(draggingX < splitLine * 2){
                    position = 0;
                }else if(draggingX > splitLine * 3){
                    position = 3;
                }else if(draggingY < splitLine){
                    position = 1;
                }
                break;
        }
        synchronized (lock) {
            if(position > 0){
                // A small item swaps with the target only if the target holds an image; otherwise
                // it keeps its slot.
                if(moveItemTo(position, a)) {
                    draggingView.setStatus(position);
                }
            }else if(position == 0){
                // Moving into the large slot shifts every slot before the old one forward by one.
                // Example: from slot 3, items in 2, 1 and 0 move to 3, 2 and 1, and the dragged
                // item takes 0.
                for(int i=a-1;i>=0;i--){
                    moveItemTo(i, i+1);
                }
                draggingView.setStatus(position);
            }
        }

    }

    /**
     * 将position位置的item移动到transPosition位置
     * @param position
     * @param transPosition
     * @return 是否移动成功
     */
    private boolean moveItemTo(int position, int transPosition){
        DragImageView imageView = getItemView(position);
        if(imageView.hasImage()) {
            imageView.moveTo(transPosition);
            return true;
        }
        return false;
    }
    /**
     * Searches by status rather than child index, because bringChildToFront changes child order;
     * returns null when no child holds the slot.
     */
    private DragImageView getItemView(int position) {
        for(int i=0,n=getChildCount();i<n;i++){
            DragImageView child = (DragImageView) getChildAt(i);
            if (child.getStatus() == position) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger2.info(TAG, "onLayout");
        int halfSize = itemSize/2;
        // Slot centres. Example: width 1080 and interval 20 give itemWidth 245 and itemSize 510;
        // middle column 672, right column 937, top row 142 and bottom row 407.
        int middleColumn = interval + itemSize + interval + itemWidth/2;
        int rightColumn = interval + itemSize + interval + itemWidth + interval + itemWidth/2;
        int topRow = itemWidth/2 + interval;
        int bottomRow = interval*2 + itemWidth*3/2;
        // Every child is laid out at the large item's size around its slot centre; this ratio,
        // about 0.48 in the example, is passed to each child along with that size.
        float scaleRate = (float) itemWidth/itemSize;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for(int i = 0, n = getChildCount();i < n;i++){
            DragImageView childView  = (DragImageView) getChildAt(i);
            childView.setScaleRate(scaleRate);
            //set item view position
            switch (childView.getStatus()){
                case IMAGE_SLOT_LARGE0: {
                    // the large item is a square on the left, so its center is the same on both axes
                    int largeCenter = itemWidth + interval + interval/2;
                    left = largeCenter - halfSize;
                    top = left;
                    right = largeCenter + halfSize;
                    bottom = right;
                    break;
                }
                case IMAGE_SLOT_SQUARE0:
                    left = middleColumn - halfSize;
                    top = topRow - halfSize;
                    right = middleColumn + halfSize;
                    bottom = topRow + halfSize;
                    break;
                case IMAGE_SLOT_SQUARE1:
                    left = rightColumn - halfSize;
                    top = topRow - halfSize;
                    right = rightColumn + halfSize;
                    bottom = topRow + halfSize;
                    break;
                case IMAGE_SLOT_SQUARE2:
                    left = rightColumn - halfSize;
                    top = bottomRow - halfSize;
                    right = rightColumn + halfSize;
                    bottom = bottomRow + halfSize;
                    break;
                case IMAGE_SLOT_SQUARE3:
                    left = middleColumn - halfSize;
                    top = bottomRow - halfSize;
                    right = middleColumn + halfSize;
                    bottom = bottomRow + halfSize;
                    break;
            }
            //set item layout params
            LayoutParams params = childView.getLayoutParams();
            params.width = params.height = itemSize;

            childView.setLayoutParams(params);

            // Records this child's corner for the slot given by its current status, so
            // getSlotPoint follows the layout.
            Point slotPoint = slotPoints.get(childView.getStatus());
            slotPoint.x = left;
            slotPoint.y = top;
            childView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.info(TAG, "onMeasure");
        measureChildren(widthMeasureSpec, widthMeasureSpec);
        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = resolveSizeAndState(originWidth, widthMeasureSpec, 0);
        int width2 = resolveSizeAndState(originWidth, widthMeasureSpec, 1);

        Logger2.info(TAG, "onMeasure width = " + width + " getMeasuredWidth " + getMeasuredWidth() + " width2 = " + width2);
        // Four small columns and five gaps share the width. The large slot spans two small ones
        // plus the gap between them, and the view is one large slot tall plus a gap above and below.
        itemWidth = (width - interval*5)/4;
        // Example: width 1080 and interval 20 give itemWidth (1080 - 100) / 4 = 245, itemSize 510
        // and a measured height of 550.
        itemSize = itemWidth * 2 + interval;
        setMeasuredDimension(width, itemSize + interval*2);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger2.info(TAG, "dispatchTouchEvent ev action = " + ev.getAction());
        // Records where and when the finger went down, before the intercept check reads
        // touchDownTime.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            touchDownTime = System.currentTimeMillis();
            startDragAt(touchDownX, touchDownY);
        }else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            // Lifting the finger or cancelling the gesture cancels a pending long press and ends any drag.
            longPressHandler.removeMessages(0);
            if(draggingView != null){
                draggingView.releaseDrag();
            }
            draggingView = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Brings the touched child to the front so it draws above the others while dragged; empty
     * slots start no long-press timer.
     */
    private void startDragAt(int x, int y) {
        DragImageView dragItemView = getItemView(slotAt(x, y));
        if(indexOfChild(dragItemView) != getChildCount() - 1){
            bringChildToFront(dragItemView);
        }
        if(!dragItemView.hasImage()){
            return;
        }
        dragItemView.onTouchDown(x, y);
        longPressHandler.sendEmptyMessageDelayed(0 , 200);
    }

    /**
     * Maps a point to a slot using quarters of the measured width. Example: width 1080 gives
     * splitLine 270, so (700, 300) is in the middle column's lower half, slot 3.
     */
    private int slotAt(int x, int y) {
        int splitLine = getMeasuredWidth()/4;
        if(x < splitLine * 2){
            return IMAGE_SLOT_LARGE0;
        }
        if(x < splitLine * 3){
            if(y < splitLine){
                return IMAGE_SLOT_SQUARE0;
            }else{
                return IMAGE_SLOT_SQUARE3;
            }
        }

        if(y < splitLine){
            return IMAGE_SLOT_SQUARE1;
        }
        return IMAGE_SLOT_SQUARE2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger2.info(TAG, "onInterceptTouchEvent ev action = " + ev.getAction());
        // Once the finger has been down for more than 200 ms, every event is intercepted so
        // onTouchEvent can feed it to the drag helper.
        if(touchDownTime > 0 && System.currentTimeMillis() - touchDownTime > 200){
            Logger2.info(TAG, "onInterceptTouchEvent ev action = " + ev.getAction() + " 111 return true.");
            return true;
        }
        final boolean b = dragHelper.shouldInterceptTouchEvent(ev);
        // The down event is fed to the drag helper here because onTouchEvent only sees events
        // after interception, and a later capture needs the starting point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) dragHelper.processTouchEvent(ev);
        boolean gd = gestureDetector.onTouchEvent(ev);

        // A scroll past the slop ends the long-press wait and activates the drag right away.
        if(gd) {
            longPressHandler.removeMessages(0);
            if (null != draggingView && draggingView.hasImage()) {
                draggingView.activateDrag();
            }
        }
        // Intercepts early only when the drag helper and the scroll check both agree.
        boolean r = b && gd;
        Logger2.info(TAG, "onInterceptTouchEvent ev action = " + ev.getAction() + " 222 return " + r);
        return r;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            dragHelper.processTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning true keeps this view receiving the rest of the gesture; exceptions from the
        // drag helper are printed and ignored.
        return true;
    }



    private class DragCallback extends ViewDragHelper.Callback{
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if(changedView == draggingView){
                DragImageView dragImageView = (DragImageView) changedView;
                adjustDraggedPosition(dragImageView);
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any touched child becomes draggingView, but only one with an image is captured, and
            // then the parent is asked not to intercept the gesture.
            draggingView = (DragImageView) child;
            if(draggingView.hasImage()){
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return draggingView.hasImage();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            DragImageView dragImageView = (DragImageView) releasedChild;
            dragImageView.releaseDrag();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The child clamps from the movement delta dx rather than the proposed left position.
            return ((DragImageView)child).clampHorizontal(dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return ((DragImageView)child).clampVertical(dy);
        }



    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compares the distance moved since the previous scroll event, summed over both axes,
            // with the touch slop. Example: slop 24 with distances 10 and 15 gives 25, so it
            // counts as a scroll.
            return Math.abs(distanceX) + Math.abs(distanceY) > touchSlop;
        }
    }

    /**
     * Returns null if any slot still has a pending load; otherwise returns the non-empty paths in
     * slot order, which can hold fewer than five entries.
     */
    public List<String> getImageUrls(){
        List<String> result = new ArrayList<>();
        for(int index : slotIndexes){//控件上面存的数据
            DragImageView dragImageView = getItemView(index);
            if(dragImageView.isPending()){
                return null;
            }
            String imageUrl = dragImageView.getImagePath();
            if(!TextUtils.isEmpty(imageUrl)) {
                result.add(imageUrl);
            }
        }
        return result;
    }

    public int getImageSetSize(){
        return slotIndexes.length;
    }

    public void setOnDragItemClickListener(DragItemClickListener dragItemClickListener){
        this.dragItemClickListener = dragItemClickListener;
    }

    public interface DragItemClickListener{
        void onItemClick(int status, boolean hasContent);
    }


}
