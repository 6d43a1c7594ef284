/*
 * Stand-in for the Android-PickerView library (not served): the time picker, with a column for each
 * of year, month, day, hour, minute and second that the builder's type shows. It starts at the
 * current date and time.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Time picker. Confirm calls the listener with the picked date; hidden fields keep the start value.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        super(context, null, 0xFFDDDDDD, 0xFF000000, 0);
        this.listener = listener;
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || (i < type.length && type[i])) {
                wheels[i] = addColumn(UNITS[i]);
                final int field = FIELDS[i];
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        readWheels();
                        if (field == Calendar.YEAR || field == Calendar.MONTH) {
                            updateWheels();
                        }
                    }
                });
            }
        }
        updateWheels();
    }

    private void readWheels() {
        // The day is clamped to the length of the picked month.
        int day = date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                int v = wheels[i].getValue();
                date.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? v - 1 : v);
            }
        }
        if (wheels[2] != null) {
            day = wheels[2].getValue();
        }
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void updateWheels() {
        int[] min = {1900, 1, 1, 0, 0, 0};
        int[] max = {2100, 12, date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                int v = date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                wheels[i].setMinValue(min[i]);
                wheels[i].setMaxValue(max[i]);
                wheels[i].setValue(v);
            }
        }
    }

    @Override
    protected void onConfirm() {
        readWheels();
        listener.onTimeSelect(date.getTime(), null);
    }
}
