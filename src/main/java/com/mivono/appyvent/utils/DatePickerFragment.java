package com.mivono.appyvent.utils;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mivono.appyvent.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Shows a date picker, writes the chosen date in the locale's long format into a TextView, and
 * reports a year-month-day string to the listener.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private OnDateSelectedListener mlistener;
    private TextView mTextView;
    private int mMaxDate;
    private boolean setMaxDate = false;

    /**
     * The TextView, listener and max-date settings exist only in fields, not in arguments, so an
     * instance built through this constructor has none of them and closes in onCreate.
     */
    public DatePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(TextView textView, int mMaxDate, OnDateSelectedListener listener) {
        mTextView = textView;
        this.mMaxDate = mMaxDate;
        mlistener = listener;
        setMaxDate = true;
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(TextView textView, OnDateSelectedListener listener) {
        mTextView = textView;
        mlistener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after a rotation) through the empty constructor, it has
        // no TextView or listener to hand a date to, so it closes; the field opens a new one.
        if (mTextView == null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
        // set max date
        if (setMaxDate) {
            Calendar maxDate = Calendar.getInstance();
            // mMaxDate counts years from today; for example -18 caps the picker at the same day
            // eighteen years ago.
            maxDate.add(Calendar.YEAR, mMaxDate);
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }

        return datePickerDialog;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mTextView.setText(getDateFormatToShow(year, month, day));
        mTextView.setError(null);
        // Calendar months are 0-based, so 5 March 2000 arrives as month 2 and is sent to the
        // server as "2000-3-5".
        if (mlistener != null)
            mlistener.onDateSelected(getDateFormatToServer(year, month + 1, day));
    }

    @NonNull
    private String getDateFormatToServer(int year, int month, int day) {
        // Not zero-padded: single-digit months and days stay one digit.
        return "" + year + "-" + month + "-" + day;
    }

    @NonNull
    private String getDateFormatToShow(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Receives the 0-based month unchanged, which is what Calendar.set expects.
        calendar.set(year, month, day);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(calendar.getTime());
    }
}
