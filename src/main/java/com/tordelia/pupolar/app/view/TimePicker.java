package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of text values: the value is an index between min and max into the displayed values;
 * the selected row sits in the middle, with the neighbours above and below. Dragging scrolls it
 * (onScrollChanged on each step), releasing settles it (onValueChanged when it moved).
 */
public class TimePicker extends View {
    private static final int VISIBLE_ROWS = 5;

    public interface OnScrollingValueChangeListener {
        void onScrollChanged(TimePicker picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListener {
        void onValueChanged(TimePicker picker, int oldVal, int newVal);
    }

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private String[] displayedValues = new String[0];
    private int minValue;
    private int maxValue;
    private int value;
    private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
    private OnScrollingValueChangeListener scrollingListener;
    private OnValueChangeListener valueListener;

    private float downY;
    private int valueAtDown;
    private float dragOffset;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setColor(Color.parseColor("#FF333333"));
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.parseColor("#FFAAAAAA"));
        normalPaint.setTextSize(15 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#FFE0E0E0"));
        setClickable(true);
    }

    public void setOnWheelChangedListenerInScrolling(OnScrollingValueChangeListener listener) {
        this.scrollingListener = listener;
    }

    public void setOnWheelChangedListener(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = Math.max(0, minValue);
        if (value < this.minValue) {
            value = this.minValue;
        }
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.min(displayedValues.length - 1, maxValue);
        if (value > this.maxValue) {
            value = Math.max(minValue, this.maxValue);
        }
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /** New labels; the range becomes all of them and the value is kept where it still fits. */
    public void updateDisplayedValues(String[] values) {
        displayedValues = values == null ? new String[0] : values;
        minValue = 0;
        maxValue = displayedValues.length - 1;
        setValue(value);
    }

    /** New labels with the value set to position; the change is not animated here. */
    public void updateDisplayedValuesAt(String[] values, int position, boolean animate) {
        updateDisplayedValues(values);
        setValue(position);
    }

    /** The label of the current value ("" when there is none). */
    public String getContentByCurrValue() {
        if (value < 0 || value >= displayedValues.length) {
            return "";
        }
        return displayedValues[value];
    }

    /** "start", "middle" or "end": where a label too wide for the wheel is shortened. */
    public void setTextEllipsize(String where) {
        if ("start".equals(where)) {
            ellipsize = TextUtils.TruncateAt.START;
        } else if ("middle".equals(where)) {
            ellipsize = TextUtils.TruncateAt.MIDDLE;
        } else {
            ellipsize = TextUtils.TruncateAt.END;
        }
        invalidate();
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (selectedPaint.getTextSize() * 2.2f * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rh = rowHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - rh / 2, getWidth(), centerY - rh / 2, linePaint);
        canvas.drawLine(0, centerY + rh / 2, getWidth(), centerY + rh / 2, linePaint);
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int idx = value + i;
            if (idx < minValue || idx > maxValue || idx >= displayedValues.length) {
                continue;
            }
            Paint p = i == 0 ? selectedPaint : normalPaint;
            float y = centerY + i * rh + dragOffset - (p.descent() + p.ascent()) / 2f;
            CharSequence text = TextUtils.ellipsize(displayedValues[idx], new android.text.TextPaint(p), getWidth(), ellipsize);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || displayedValues.length == 0) {
            return false;
        }
        float rh = Math.max(1f, rowHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                valueAtDown = value;
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - downY;
                int steps = (int) (-dy / rh);
                int target = Math.max(minValue, Math.min(maxValue, valueAtDown + steps));
                if (target != value) {
                    int old = value;
                    value = target;
                    if (scrollingListener != null) {
                        scrollingListener.onScrollChanged(this, old, value);
                    }
                }
                dragOffset = (target == valueAtDown + steps) ? dy + steps * rh : 0;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dy = event.getY() - downY;
                if (Math.abs(dy) < rh / 2 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle row moves one step that way.
                    float centerY = getHeight() / 2f;
                    int step = (int) Math.floor((event.getY() - centerY + rh / 2) / rh);
                    value = Math.max(minValue, Math.min(maxValue, valueAtDown + step));
                    performClick();
                } else {
                    int steps = Math.round(-dy / rh);
                    value = Math.max(minValue, Math.min(maxValue, valueAtDown + steps));
                }
                dragOffset = 0;
                invalidate();
                if (value != valueAtDown && valueListener != null) {
                    valueListener.onValueChanged(this, valueAtDown, value);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
