/*
 * Shows a modal progress panel with a text message as a dialog fragment. The message sits in a
 * static field that newInstance and setMessage overwrite, so all instances share it and
 * onCreateView shows whichever value was set last. A setMessage call after the view exists does
 * not change the text already shown.
 */
package com.mivono.appyvent.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivono.appyvent.R;

public class FragmentProgressHUD extends DialogFragment {
    private View v;
    private static CharSequence _message;

    public static FragmentProgressHUD newInstance(CharSequence msg) {
        FragmentProgressHUD fragment = new FragmentProgressHUD();
        _message = msg;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With STYLE_NORMAL, only the panel theme changes the dialog's look.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_Panel);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the dialog fragment attaches the returned view itself.
        v = inflater.inflate(R.layout.progress_hud, container, false);
        TextView txt;
        txt = (TextView) v.findViewById(R.id.message);
        txt.setText(_message);

        return v;
    }

    public void setMessage(CharSequence msg) {
        _message = msg;
    }
}
