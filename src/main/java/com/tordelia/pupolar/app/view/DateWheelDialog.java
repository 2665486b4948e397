/*
 * Bottom-anchored dialog with year, month and day wheels backed by a Calendar. The constructor
 * seeds the Calendar, inflates the layout, fills each wheel with zero-padded labels and moves the
 * wheels to the seeded date by looking up label indexes. Wheel values are indexes into those
 * labels. So each settled change reads the labels back, narrows the day wheel when year or month
 * moves, and rewrites the Calendar. Confirm reports the Calendar's date with a one-based month,
 * and both buttons close the dialog.
 */
package com.tordelia.pupolar.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;

import java.util.Calendar;

/**
 * Date picker dialog with year, month and day wheels
 */
public class DateWheelDialog extends AlertDialog implements View.OnClickListener, TimePicker.OnScrollingValueChangeListener,TimePicker.OnValueChangeListener {
    private TimePicker yearPicker, monthPicker, dayPicker;
    /**
     * Holds the current selection; it is written on each settled wheel change and read when
     * confirm is pressed.
     */
    private Calendar calendar = Calendar.getInstance();
    private Context context;
    private OnDateSetListener listener;

    public DateWheelDialog(Context context, OnDateSetListener dateSetListener, int defaultYear, int defaultMonth, int defaultDay) {
        super(context);
        this.context = context;
        listener = dateSetListener;
        // Calendar months are zero-based, so defaultMonth is read zero-based here, while the
        // listener later gets a one-based month.
        calendar.set(defaultYear, defaultMonth, defaultDay);
        setIcon(0);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_picker_layout, null, true);
        initPickers(view);
        setView(view);
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(). The width is the display width less
        // 16dp, and with bottom gravity y lifts the dialog 8dp off the bottom edge.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil.dp2px(context, 16);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = ScreenUtil.dp2px(context, 8);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.alertdialog_bottom_to_up);
    }

    private void initPickers(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        yearPicker = (TimePicker) view.findViewById(R.id.year);
        yearPicker.setOnWheelChangedListenerInScrolling(this);
        yearPicker.setOnWheelChangedListener(this);
        // Labels must be installed before the range calls below, because indexOfValue searches
        // getDisplayedValues(). Years run from 1900 to 2099, which is 200 entries.
        setPickerValues(yearPicker, buildRangeLabels(1900, 2099, 1), false);

        monthPicker = (TimePicker) view.findViewById(R.id.month);
        monthPicker.setOnWheelChangedListenerInScrolling(this);
        monthPicker.setOnWheelChangedListener(this);
        setPickerValues(monthPicker, buildRangeLabels(1, 13, 1), false);

        dayPicker = (TimePicker) view.findViewById(R.id.day);
        dayPicker.setOnWheelChangedListenerInScrolling(this);
        dayPicker.setOnWheelChangedListener(this);
        setPickerValues(dayPicker, buildRangeLabels(1, 32, 1), false);

        int dateYear = calendar.get(Calendar.YEAR);
        int dateMonth = calendar.get(Calendar.MONTH) + 1;
        int dateDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A year outside the labels is not found, so indexOfValue yields 0 and the wheel shows
        // 1900.
        setPickerRange(yearPicker, yearPicker.getMinValue(), yearPicker.getMaxValue(), indexOfValue(String.format("%02d", dateYear), yearPicker.getDisplayedValues()));
        setPickerRange(monthPicker, monthPicker.getMinValue(), monthPicker.getMaxValue(), indexOfValue(String.format("%02d", dateMonth), monthPicker.getDisplayedValues()));
        // The day maximum is an index, one less than the month length: a 29-day month gives index
        // 28.
        int maxDay = daysInMonth(dateYear, dateMonth) - 1;
        setPickerRange(dayPicker, dayPicker.getMinValue(), maxDay, indexOfValue(String.format("%02d", dateDay), dayPicker.getDisplayedValues()));
        monthPicker.setTextEllipsize("middle");
    }

    //设置picker的范围值
    private void setPickerRange(TimePicker picker, int minValue, int maxValue, int currentValue) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(currentValue);
    }

    /**
     * Every call in this class passes false, so only the non-animated branch runs.
     */
    private void setPickerValues(TimePicker picker, String[] values, boolean animLoop) {
        int currPos = picker.getValue();
        if (animLoop) {
            picker.updateDisplayedValuesAt(values, currPos, true);
        } else {
            picker.updateDisplayedValues(values);
        }
    }

    /**
     * @param start start
     * @param end   end
     * @param step  step
     */
    public String[] buildRangeLabels(int start, int end, int step) {
        // The end bound is exclusive: (1, 13, 1) gives ceil(12) = 12 labels, 01 to 12, and (1, 6,
        // 2) gives ceil(2.5) = 3 labels, 01, 03 and 05.
        String[] labels = new String[(int) Math.ceil((end - start) / (float) step)];
        int labelIndex = 0;
        while (start < end) {
            labels[labelIndex] = String.format("%02d", start);
            labelIndex += 1;
            start += step;
        }
        return labels;
    }

    public int indexOfValue(String str, String[] arr) {
        // Returns the first matching index, or 0 when nothing matches, which looks the same as a
        // match at position 0.
        int idx = 0, size = arr.length;
        for (int i = 0; i < size; i++) {
            if (str.equals(arr[i])) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Get the number of days in the given month
     */
    public int daysInMonth(int year, int month) {
        int days;
        // Gregorian leap rule with a one-based month: 1900 divides by 100 but not by 400, so its
        // February has 28 days, while 2000 has 29.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            // months with 31 days
            if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                    || month == 10 || month == 12) {
                days = 31;
            } else if (month == 2) {
                days = 29;
            } else {
                days = 30;
            }
        } else {
            // months with 31 days
            if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                    || month == 10 || month == 12) {
                days = 31;
            } else if (month == 2) {
                days = 28;
            } else {
                days = 30;
            }
        }
        return days;
    }

    /**
     * picker option change listener
     */
    @Override
    public void onValueChanged(TimePicker picker, int oldVal, int newVal) {
        int id = picker.getId();
        if (id == R.id.month || id == R.id.year) {
            int year = Integer.parseInt(yearPicker.getContentByCurrValue());
            // newVal is a wheel index of whichever wheel moved, so the month is read from its label.
            int month = Integer.parseInt(monthPicker.getContentByCurrValue());
            int maxDay = daysInMonth(year, month) - 1;
            // Clamps the day index to the new range: day 31 (index 30) becomes index 29, the 30th,
            // when the month changes to April.
            int currDay = Math.max(dayPicker.getMinValue(), Math.min(maxDay, dayPicker.getValue()));
            setPickerRange(dayPicker, dayPicker.getMinValue(), maxDay, currDay);
        }
        // Subtracting 1 turns the one-based month label into the Calendar's zero-based month.
        calendar.set(Integer.parseInt(yearPicker.getContentByCurrValue()),
                Integer.parseInt(monthPicker.getContentByCurrValue()) - 1,
                Integer.parseInt(dayPicker.getContentByCurrValue()));
    }

    /**
     * Mid-scroll updates are ignored; only settled changes through onValueChanged touch the
     * Calendar.
     */
    @Override
    public void onScrollChanged(TimePicker picker, int oldVal, int newVal) {
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons close the dialog before the listener is considered.
        dismiss();
        int id = v.getId();
        if (id != R.id.cancel && id == R.id.confirm) {
            if (listener != null) {
                // Adding 1 to Calendar's zero-based MONTH reports months from 1 to 12.
                listener.onDateSet(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    public interface OnDateSetListener {
        public void onDateSet(int year, int month, int day);
    }
}
