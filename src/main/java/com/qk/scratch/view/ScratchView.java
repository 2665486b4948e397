/*
 * Keeps a grey mask bitmap the size of the view with a hint text on it. A paint in CLEAR mode
 * draws the finger's path onto the mask, which turns those pixels transparent so the card below
 * shows. Touch events build that path and, separately, mark the grid cells under a 30 dp stroke;
 * the percent passed to onProgress is computed from those cells. The flags let onStart and
 * onCompleted each fire at most once, and after clear() the view takes no more scratching.
 */
package com.qk.scratch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The scratch layer laid over the card's gift grid. Dragging a finger wipes the layer along the
 * path; the wiped share is tracked on a 20 x 20 grid of cells, and once COMPLETE_PERCENT of the
 * cells are wiped the listener hears onCompleted. While attached it also listens for the network
 * coming back and reports it through onNetAvailable.
 */
public class ScratchView extends View {

    public interface EraseStatusListener {
        void onNetAvailable();

        void onStart();

        void onProgress(int percent);

        void onCompleted();
    }

    /**
     * 400 cells, so each wiped cell adds a quarter percent before integer rounding.
     */
    private static final int GRID = 20;
    /**
     * Reached at 240 of the 400 cells.
     */
    private static final int COMPLETE_PERCENT = 60;
    private static final int MASK_COLOR = 0xFFC0C0C0;

    private EraseStatusListener mListener;
    private Bitmap mMaskBitmap;
    private Canvas mMaskCanvas;
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mErasePath = new Path();
    private final boolean[] mErasedCells = new boolean[GRID * GRID];
    /**
     * Number of true entries in mErasedCells; it rises only when a cell turns true, so a cell
     * wiped twice counts once.
     */
    private int mErasedCount;
    private float mStrokeWidth;
    private float mLastX, mLastY;
    private boolean mStarted;
    private boolean mCompleted;
    private boolean mCleared;
    /**
     * Guards against registering the receiver twice, and against unregistering one that is not
     * registered, which throws.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Connectivity changes arrive as a sticky broadcast, so registering delivers the
            // current state at once. That first delivery is skipped, which leaves only later
            // reconnects to report.
            if (info != null && info.isConnected() && mListener != null && !isInitialStickyBroadcast()) {
                mListener.onNetAvailable();
            }
        }
    };

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 30 dp in pixels, e.g. 90 px at density 3. It is used both for painting and for the cell
        // radius in eraseAlong.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeWidth(mStrokeWidth);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
    }

    public void setStateListener(EraseStatusListener listener) {
        mListener = listener;
    }

    /**
     * Removes the whole layer at once, showing everything under it.
     */
    public void clear() {
        mCleared = true;
        if (mMaskBitmap != null) {
            mMaskBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public int getErasedPercent() {
        // Integer division: 250 cells give 25000 / 400 = 62.
        return mErasedCount * 100 / (GRID * GRID);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A new mask for the new size. The path drawn so far is replayed on it, so earlier strokes
        // stay wiped unless clear() has run.
        mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskBitmap);
        if (!mCleared) {
            mMaskCanvas.drawColor(MASK_COLOR);
            mMaskCanvas.drawText("刮一刮", w / 2f, h / 2f, mTextPaint);
            mMaskCanvas.drawPath(mErasePath, mErasePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaskBitmap != null) {
            canvas.drawBitmap(mMaskBitmap, 0, 0, null);
        } else if (!mCleared) {
            canvas.drawColor(MASK_COLOR);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After clear() the view declines touches, so they fall to the views beneath.
        if (mCleared) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!mStarted) {
                    mStarted = true;
                    if (mListener != null) {
                        mListener.onStart();
                    }
                }
                mErasePath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                eraseAlong(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point is the control and the midpoint is the end, which smooths the
                // curve. The path trails the finger by half a segment, while eraseAlong counts
                // cells right up to the finger.
                mErasePath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                eraseAlong(mLastX, mLastY, x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Covers the last stretch, then reportProgress sends the final percent.
                eraseAlong(mLastX, mLastY, x, y);
                reportProgress();
                break;
            default:
                break;
        }
        if (mMaskCanvas != null) {
            // The whole path is redrawn on each event; clearing pixels that are already clear
            // changes nothing.
            mMaskCanvas.drawPath(mErasePath, mErasePaint);
        }
        invalidate();
        return true;
    }

    /**
     * Marks the cells the stroke from (x0, y0) to (x1, y1) passes over.
     */
    private void eraseAlong(float x0, float y0, float x1, float y1) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = mStrokeWidth / 2;
        float dist = (float) Math.hypot(x1 - x0, y1 - y0);
        // Samples every quarter stroke width so the circles overlap, e.g. radius 45 px over 100 px
        // gives 4 steps and 5 points 25 px apart. A tap has distance 0 and still gets one step.
        int steps = Math.max(1, (int) (dist / (radius / 2)));
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            // These are the cells covering the square around the circle, e.g. width 1080 (54 px
            // cells), px 500 and radius 45 give columns 8 to 10.
            int c0 = clamp((int) ((px - radius) * GRID / w));
            int c1 = clamp((int) ((px + radius) * GRID / w));
            int r0 = clamp((int) ((py - radius) * GRID / h));
            int r1 = clamp((int) ((py + radius) * GRID / h));
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    int index = r * GRID + c;
                    if (!mErasedCells[index]) {
                        mErasedCells[index] = true;
                        mErasedCount++;
                    }
                }
            }
        }
        reportProgress();
    }

    private int clamp(int cell) {
        // Points off the view, as when the finger leaves it, land on the edge cells instead of
        // outside the array.
        return Math.max(0, Math.min(GRID - 1, cell));
    }

    private void reportProgress() {
        int percent = getErasedPercent();
        if (mListener != null) {
            mListener.onProgress(percent);
        }
        // onProgress fires on every report, but onCompleted only the first time the threshold is
        // met.
        if (!mCompleted && percent >= COMPLETE_PERCENT) {
            mCompleted = true;
            if (mListener != null) {
                mListener.onCompleted();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReceiverRegistered) {
            getContext().registerReceiver(mNetReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mNetReceiver);
            mReceiverRegistered = false;
        }
    }
}
