/*
 * Stand-in for the Android-PickerView library (not served): the options picker, up to three linked
 * columns (e.g. province, its cities, the districts of the city).
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Options picker. The second list is indexed by the first column's choice, the third by the first
 * and second. Confirm calls the listener with the picked indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor,
                             int textColorCenter, int contentTextSize) {
        super(context, title, dividerColor, textColorCenter, contentTextSize);
        this.listener = listener;
    }

    /** Sets the items; options2 and options3 may be null for fewer columns. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        columns.removeAllViews();
        wheel1 = addColumn(null);
        wheel2 = options2 != null ? addColumn(null) : null;
        wheel3 = options2 != null && options3 != null ? addColumn(null) : null;
        fill(wheel1, labels(options1));
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refillSecond();
            }
        });
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refillThird();
                }
            });
        }
        refillSecond();
    }

    private void refillSecond() {
        if (wheel2 != null) {
            fill(wheel2, labels(get(options2, wheel1.getValue())));
        }
        refillThird();
    }

    private void refillThird() {
        if (wheel3 != null) {
            fill(wheel3, labels(get(get(options3, wheel1.getValue()), wheel2.getValue())));
        }
    }

    @Override
    protected void onConfirm() {
        if (options1 == null || options1.isEmpty()) {
            return;
        }
        listener.onOptionsSelect(wheel1.getValue(), wheel2 != null ? wheel2.getValue() : 0,
                wheel3 != null ? wheel3.getValue() : 0, null);
    }

    private static <E> List<E> get(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() ? lists.get(index) : null;
    }

    private static String[] labels(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] result = new String[items.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = label(items.get(i));
        }
        return result;
    }
}
