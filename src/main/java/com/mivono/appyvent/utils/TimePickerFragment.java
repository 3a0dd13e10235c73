package com.mivono.appyvent.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivono.appyvent.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a time picker and writes the chosen time as "HH:mm" (24 h) into a TextView; the create
 * screen sends that text after the date.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private TextView mTextView;

    /**
     * The TextView exists only in a field, so an instance built through this constructor has none.
     */
    public TimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default time in the picker
        final Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mTextView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        mTextView.setError(null);
    }
}
