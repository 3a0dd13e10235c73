/*
 * Collects the event name as one step of the create-event tabs: onCreateView binds the name field
 * and guide image, fills them from ActivityCreateEventTabs.sCreateEventReceived and sets the
 * host's background. isMandatoryFilled reads and trims the name into mEventName and rejects an
 * empty one with a toast. onSave then copies that stored value into the shared
 * sSendFinishCreateEvent post data, so isMandatoryFilled has to run before onSave.
 */
package com.mivono.appyvent.createEvent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivono.appyvent.R;
import com.mivono.appyvent.profile.FragmentBase;
import com.squareup.picasso.Picasso;

public class FragmentEventType extends FragmentBase {

    private EditText et_create_event_event_name;
    private ImageView iv_create_event_guide;

    /**
     * Assigned only in isMandatoryFilled and null until that has run.
     */
    private String mEventName;

    public FragmentEventType() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_event_type, container, false);
        getViewsIds(rootView);
        setDataToViews();
        handleClicks();
        return rootView;
    }

    @Override
    public boolean onSave() {
        // Writes the value captured by the last isMandatoryFilled call, not the field's current
        // text, so edits made after that check are not saved.
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.eventName = mEventName;
        return true;
    }

    @Override
    public boolean isMandatoryFilled() {
        boolean filled = true;

        mEventName = et_create_event_event_name.getText().toString().trim();

        if (mEventName.isEmpty()) {
            filled = false;
            // The TextInputLayout around the EditText (its inner frame in between) names the
            // missing field in the message.
            Toast.makeText(getActivity(), getString(R.string.required_field, ((TextInputLayout) et_create_event_event_name.getParent().getParent()).getHint().toString()), Toast.LENGTH_SHORT).show();
        }

        return filled;
    }

    private void handleClicks() {
    }

    private void getViewsIds(View v) {
        et_create_event_event_name = (EditText) v.findViewById(R.id.et_create_event_event_name);
        iv_create_event_guide = (ImageView) v.findViewById(R.id.iv_create_event_guide);
    }

    private void setDataToViews() {
        // The guide image is loaded from the defaultText value of the received data. The cast
        // below requires the host to be ActivityCreateEventTabs.
        Picasso.with(getActivity())
                .load(ActivityCreateEventTabs.sCreateEventReceived.data.createEvent.defaultText)
                .into(iv_create_event_guide);

        ((ActivityCreateEventTabs) getActivity()).changeBackground(ActivityCreateEventTabs.sCreateEventReceived.data.createEvent.defaultBg);
    }
}
