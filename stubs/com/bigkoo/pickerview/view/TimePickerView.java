// Stand-in for PickerView's TimePickerView: a date/time picker on the caller's layout. The layout's
// wheels are the NumberPickers with the id names "year", "month", "day", "hour", "min", "second"
// (each one that setType turns on and the layout lacks is added to its "timepicker" group, or to
// its root). show() lays it over the activity's content (or in a Dialog when isDialog); returnData()
// hands the picked date, kept within the range, to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final String[] WHEEL_NAMES = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final View root;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        root = LayoutInflater.from(context).inflate(options.layoutRes, null);
        root.setBackgroundColor(options.bgColor);
        root.setClickable(true);
        if (options.outSideCancelable) {
            root.setOnClickListener(v -> dismiss());
        }
        ViewGroup group = findByName("timepicker") instanceof ViewGroup ? (ViewGroup) findByName("timepicker")
                : root instanceof ViewGroup ? (ViewGroup) root : null;
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < wheels.length; i++) {
            View found = findByName(WHEEL_NAMES[i]);
            NumberPicker wheel = found instanceof NumberPicker ? (NumberPicker) found : null;
            if (wheel == null && options.type[i] && group != null) {
                wheel = new NumberPicker(context);
                group.addView(wheel);
            }
            if (wheel == null) {
                continue;
            }
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheel.setTextColor(options.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSizeSp,
                    context.getResources().getDisplayMetrics()));
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            wheels[i] = wheel;
        }
        fitWheels(date);
        if (options.customListener != null) {
            options.customListener.customLayout(root);
        }
    }

    private View findByName(String name) {
        Context context = options.context;
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /** Sets the wheels' ranges and values to a date. */
    private void fitWheels(Calendar date) {
        int[][] ranges = {
                {options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900,
                        options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100},
                {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < wheels.length; i++) {
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            setRange(i, ranges[i][0], ranges[i][1]);
            if (wheels[i] != null) {
                wheels[i].setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], value)));
            }
        }
        fitDays();
    }

    /** Gives the day wheel as many days as the picked month has. */
    private void fitDays() {
        if (wheels[2] == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0] != null ? wheels[0].getValue() : month.get(Calendar.YEAR),
                wheels[1] != null ? wheels[1].getValue() - 1 : 0, 1);
        int day = wheels[2].getValue();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(2, 1, days);
        wheels[2].setValue(Math.min(day, days));
    }

    /** A wheel's range, each value shown with its label. */
    private void setRange(int wheel, int min, int max) {
        NumberPicker picker = wheels[wheel];
        if (picker == null) {
            return;
        }
        String[] shown = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            shown[v - min] = v + options.labels[wheel];
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(shown);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // A context that is not an Activity falls back to a Dialog in this stub; PickerView
        // instead adds the picker to the activity's decor view, taking the context as an Activity.
        if (options.isDialog || !(options.context instanceof Activity)) {
            dialog = new Dialog(options.context);
            dialog.setContentView(root);
            dialog.setCancelable(options.outSideCancelable);
            dialog.show();
        } else {
            ViewGroup content = ((Activity) options.context).findViewById(android.R.id.content);
            content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : root.getParent() != null;
    }

    /**
     * The overlay is removed at once here, while PickerView by default plays an exit animation
     * before removing it.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** Hands the picked date, kept within the range, to the listener. */
    public void returnData() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        Calendar base = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < wheels.length; i++) {
            int value = wheels[i] != null && options.type[i] ? wheels[i].getValue() - (i == 1 ? 1 : 0) : base.get(FIELDS[i]);
            picked.set(FIELDS[i], i == 2 ? 1 : value);
        }
        int day = wheels[2] != null && options.type[2] ? wheels[2].getValue() : base.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (options.startDate != null && picked.before(options.startDate)) {
            picked = (Calendar) options.startDate.clone();
        } else if (options.endDate != null && picked.after(options.endDate)) {
            picked = (Calendar) options.endDate.clone();
        }
        Date date = picked.getTime();
        if (options.timeSelectListener != null) {
            // The listener gets the picker's root view in this stub, where PickerView passes the
            // view given to show(View), an overload this stub does not have.
            options.timeSelectListener.onTimeSelect(date, root);
        }
    }
}
