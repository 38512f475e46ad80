/*
 * Opens the platform date dialog preset to today's date. When the user confirms, the chosen day is
 * passed to the listener as a Date at midnight in the default time zone.
 */
package app.core.net.widget;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择：系统 DatePickerDialog，选中后回调 java.util.Date（当天 0 点）
 */
public class DatePicker {
    public enum Mode {
        YEAR_MONTH_DAY
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private Activity activity;
    private OnDateSelectedListener listener;

    public DatePicker(Activity activity, Mode mode) {
        this.activity = activity;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Clearing first removes the time of day that getInstance filled in, so only the
                // picked date remains. The month is zero-based in both the dialog and Calendar, so
                // it passes through unchanged.
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                // With no listener set, the selection is dropped.
                if (listener != null) {
                    listener.onDateSelected(calendar.getTime());
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
