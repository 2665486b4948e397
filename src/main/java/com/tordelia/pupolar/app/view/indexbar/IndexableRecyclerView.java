/*
 * A RecyclerView that carries a SectionIndexBar, drawing it over the list and giving it first
 * claim on touches. Intercepting a touch on the bar, or any touch while a drag is active, sends
 * the gesture to onTouchEvent, where the bar consumes it; other touches reach the list as usual.
 */
package com.tordelia.pupolar.app.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.util.Logger2;

public class IndexableRecyclerView extends RecyclerView {
    private SectionIndexBar indexBar = null;

    private GestureDetector gestureDetector = null;

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Built before any adapter is set; setAdapter below forwards later adapters so the bar can
        // read their sections.
        indexBar = new SectionIndexBar(getContext(), this);//会设置adapter

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the children so the bar sits on top, and only once more than one child is on
        // screen.
        if(indexBar != null && getChildCount() > 1){
            indexBar.draw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(indexBar != null && indexBar.onTouch(e)){
            return true;
        }
        Logger2.info("IndexableRecyclerView", "onTouchEvent...");
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(indexBar.isTouchInside(e.getX(), e.getY())){
            return true;
        }
        Logger2.info("IndexableRecyclerView", "onInterceptTouchEvent...");
        return super.onInterceptTouchEvent(e);
    }



    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if(indexBar != null){
            indexBar.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar's rectangle is created only from these sizes, so its drawing and hit testing
        // rely on a size having been reported first.
        if(indexBar != null){
            indexBar.onSizeChanged(w, h, oldw, oldh);
        }
    }


}
