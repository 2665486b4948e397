/*
 * Draws a column of section labels along the right edge of a RecyclerView and scrolls the list
 * when that column is pressed or dragged. The host passes sizes through onSizeChanged, which
 * builds indexRect, and adapters through setAdapter, which takes the labels from a SectionIndexer.
 * Each touch updates selectedIndex through getSectionForY, asks for a redraw and jumps the list to
 * that section's first position; during a drag, draw also paints a large centered box with the
 * selected label.
 */
package com.tordelia.pupolar.app.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class SectionIndexBar {
    private int viewWidth;
    private int viewHeight;

    private float density;
    private float scaledDensity;

    private float indexWidth;
    private float indexPadding;
    private float cornerRadius;

    private RectF indexRect;

    /**
     * -1 means nothing selected yet; otherwise an index into sections.
     */
    private int selectedIndex = -1;
    private boolean isDragging = false;

    private RecyclerView recyclerView = null;

    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;

    public SectionIndexBar(Context context, RecyclerView recyclerView){
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.recyclerView = recyclerView;
        setAdapter(this.recyclerView.getAdapter());
        // Bar width, inner padding and corner radius are given in dp and multiplied by density to
        // get pixels.
        indexWidth = 20 * density;
        indexPadding = 10 * density;
        cornerRadius = 5 * density;
    }

    public void draw(Canvas c){
        Paint indexbarPaint = new Paint();
        indexbarPaint.setColor(Color.BLACK);
        indexbarPaint.setAlpha(0);
        indexbarPaint.setAntiAlias(true);
        // Alpha 0 makes the bar background fully transparent, so only the labels show.
        c.drawRoundRect(indexRect, 5 * density, 5 * density, indexbarPaint);
        if(sections != null && sections.length > 0){
            if(selectedIndex >= 0 && isDragging){
                Paint indicatorPaint = new Paint();
                indicatorPaint.setColor(Color.BLACK);
                indicatorPaint.setAlpha(96);
                indicatorPaint.setAntiAlias(true);
                indicatorPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint indicatorTextPaint = new Paint();
                indicatorTextPaint.setColor(Color.WHITE);
                indicatorTextPaint.setAntiAlias(true);
                indicatorTextPaint.setTextSize(50 * scaledDensity);
                float letterWidth = indicatorTextPaint.measureText(sections[selectedIndex]);
                // The box is square: twice the corner radius plus one 50sp text line height, with
                // descent minus ascent positive because ascent is negative.
                float indicatorSize = cornerRadius * 2 + indicatorTextPaint.descent() - indicatorTextPaint.ascent();
                //设定box的位置和大小，leftX, TopY, rightX, bottomY,参照X轴，Y轴
                RectF indicatorRect = new RectF((viewWidth - indicatorSize) / 2,
                                                (viewHeight - indicatorSize) / 2,
                                                (viewWidth - indicatorSize) / 2 + indicatorSize,
                                                (viewHeight - indicatorSize) / 2 + indicatorSize);
                c.drawRoundRect(indicatorRect, 5 * density, 5 * density, indicatorPaint);
                c.drawText(sections[selectedIndex],
                        indicatorRect.left + (indicatorSize - letterWidth) / 2 - 1,
                        indicatorRect.top + cornerRadius - indicatorTextPaint.ascent() + 1,
                        indicatorTextPaint);
            }

            Paint indexPaint = new Paint();
            indexPaint.setColor(Color.parseColor("#FF979797"));
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(ScreenUtil.dpToPx(AppContext.application, 10));
            // Each label gets an equal slice of the bar minus top and bottom padding; a 1020 px
            // bar with 30 px padding and 24 sections gives 40 px slices.
            float sectionHeight = (indexRect.height() - 2 * indexPadding) / sections.length;
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;//文字在每个分区内垂直居中的上边距

            for(int i = 0; i < sections.length; i++) {
                indexPaint.setColor(Color.parseColor("#FF979797"));
                if(i == selectedIndex) {
                    indexPaint.setColor(Color.parseColor("#FF979797"));
                }
                //measure 文字，并居中对齐
                float paddingLeft = (indexWidth - indexPaint.measureText(sections[i]))/2;
                //ascent为负值，减去它得到文字的基线位置
                c.drawText(sections[i],
                        indexRect.left + paddingLeft,
                        indexRect.top + indexPadding + i * sectionHeight + paddingTop - indexPaint.ascent(),
                        indexPaint);//实现文字在分区中居中对齐。
            }
        }
    }

    public boolean onTouch(MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A press inside the bar starts a drag and is consumed, so the list does not
                // scroll with it.
                if(isTouchInside(event.getX(), event.getY())){
                    isDragging = true;
                    selectedIndex = getSectionForY(event.getY());
                    recyclerView.invalidate();
                    scrollToSection();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isDragging){
                    // isTouchInside returns true while dragging, so every move updates the
                    // selection, and getSectionForY clamps points above or below the bar to the
                    // first or last section.
                    if(isTouchInside(event.getX(), event.getY())){
                        selectedIndex = getSectionForY(event.getY());
                        recyclerView.invalidate();
                        scrollToSection();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag hides the centered box but keeps a section selected; returning
                // false lets the RecyclerView finish its own handling of the gesture.
                if(isDragging){
                    isDragging = false;
                    selectedIndex = getSectionForY(event.getY());
                    recyclerView.invalidate();
                }
                break;
            default:
                return false;
        }
        return false;
    }

    private void scrollToSection() {
        if(sectionIndexer == null){
            return;
        }
        // The indexer maps the section to an adapter position and -1 is skipped; the cast needs a
        // LinearLayoutManager, and offset 0 puts that item at the top.
        int position = sectionIndexer.getPositionForSection(selectedIndex);
        if(position != -1){
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // The bar is inset from the right edge by the padding, so at width 1080 and density 3 it
        // spans x 990 to 1050; its top sits a further 100 dp-converted units below the padding.
        indexRect = new RectF(viewWidth - indexPadding - indexWidth, indexPadding + ScreenUtil.dpToPx(AppContext.application, 100), viewWidth - indexPadding, viewHeight - indexPadding);
    }
    public void setAdapter(RecyclerView.Adapter adapter) {
        if(adapter instanceof  SectionIndexer){
            sectionIndexer = (SectionIndexer)adapter;
            // getSections must return a real String[] or the cast throws; an adapter that is not a
            // SectionIndexer, null included, leaves the previous indexer and sections in place.
            sections = (String[])sectionIndexer.getSections();
        }
    }
    public boolean isTouchInside(float x, float y) {
        // An active drag counts as inside anywhere, keeping the gesture with the bar after the
        // finger leaves it.
        if(isDragging){
            return true;
        }
        // There is no right-hand bound, so the padding strip right of the bar also counts.
        if(x >= indexRect.left
                && y >= indexRect.top
                && y <= indexRect.top + indexRect.height()){
            return true;
        }
        return false;
    }

    private int getSectionForY(float y) {
        if(sections == null || sections.length == 0){
            return 0;
        }
        // Points in the top padding map to 0 and in the bottom padding to the last section;
        // otherwise the offset is divided by the slice height, so with top 330, padding 30 and 40
        // px slices, y 450 gives (450-330-30)/40, truncated to 2.
        if(y < indexRect.top + indexPadding){
            return 0;
        }else if (y >= indexRect.top + indexRect.height() - indexPadding){
            return sections.length - 1;
        }else{
            return (int)((y - indexRect.top - indexPadding) / ((indexRect.height() - 2 * indexPadding)/ sections.length));
        }
    }

}
