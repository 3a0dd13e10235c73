/*
 * Runs the profile settings screen: a language picker, the app version, links for terms, about,
 * logout, rating and support, and per-event notification switches. onCreateView finds the views,
 * fills them from the shared ActivityTabsProfile.sProfileSettingsReceived, attaches listeners and
 * then records the starting language. Each step uses the fields set by the one before. Picking
 * another language applies it at once through LocaleHelper and sets the shared
 * ActivityTabsProfile.sLanguageChanged flag, which didDataChanged reports. onSave copies the
 * current language, event id and switch states into the shared
 * ActivityTabsProfile.sProfileSettingsSave for the caller.
 */
package com.mivono.appyvent.profile;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.LocaleHelper;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

import io.intercom.android.sdk.Intercom;

/**
 * The settings fragment.
 */
public class FragmentSettings extends FragmentBase {

    /**
     * Holds language display names; their order must match the positions chosen in setDataToViews
     * and the names matched in the selection listener.
     */
    private Spinner sp_settings_general_language;

    private TextView tv_settings_general_version;
    private TextView bt_settings_general_terms;
    private TextView bt_settings_general_about;
    private TextView bt_settings_general_logout;
    private TextView bt_settings_general_rate;
    private TextView bt_settings_support;

    private Switch sw_settings_event_notifications_cheers;
    private Switch sw_settings_event_notifications_comments;
    private Switch sw_settings_event_notifications_host_message;
    private Switch sw_settings_event_notifications_admin_rsvp;
    private Switch sw_settings_event_notifications_admin_photo;
    private Switch sw_settings_event_notifications_admin_join;

    private LinearLayout ll_settings_event_admin;
    private LinearLayout ll_settings_event;

    /**
     * Language key read from LocaleHelper when the view is built. Each later spinner pick is
     * compared against it, so picking the starting language again clears the changed flag.
     */
    private String oldLanguage;

    /**
     * True until the spinner's first selection callback. That callback reports the initial
     * selection made in setDataToViews rather than a user pick, so it is skipped so that the
     * locale is not applied again and no change is flagged.
     */
    private Boolean languageSpinnerFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment's container adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The fields must be found before setDataToViews and handleClicks use them. setDataToViews
        // also sets the spinner selection before handleClicks attaches the listener that reacts to
        // selections.
        getViewsIds(rootView);
        setDataToViews();
        handleClicks();
        // Captured after setup, so it holds the language that was active when the screen opened,
        // before any user pick.
        this.oldLanguage = LocaleHelper.getLanguage(getActivity());

        return rootView;
    }

    @Override
    public boolean onSave() {
        // Fills the shared save object in place, so sProfileSettingsSave and its settings and
        // eventSettings must already be non-null. The language comes from LocaleHelper, which the
        // spinner listener has already updated on each pick.
        ActivityTabsProfile.sProfileSettingsSave.settings.language = LocaleHelper.getLanguage(getActivity());
        // The event id comes from the hosting activity's intent and is null when no extra was
        // passed. The switches below are read even when the event section is hidden; in that case
        // they keep their inflated state.
        ActivityTabsProfile.sProfileSettingsSave.eventKey = getActivity().getIntent().getStringExtra("event_id");
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsCheers = sw_settings_event_notifications_cheers.isChecked();
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsComments = sw_settings_event_notifications_comments.isChecked();
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsHostMessage = sw_settings_event_notifications_host_message.isChecked();
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsAdminJoin = sw_settings_event_notifications_admin_join.isChecked();
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsAdminPhoto = sw_settings_event_notifications_admin_photo.isChecked();
        ActivityTabsProfile.sProfileSettingsSave.settings.eventSettings.notificationsAdminRsvp = sw_settings_event_notifications_admin_rsvp.isChecked();

        // Always reports success.
        return true;
    }

    @Override
    public boolean didDataChanged() {
        // Only a language change counts here; toggling a notification switch does not set this
        // flag.
        return ActivityTabsProfile.sLanguageChanged;
    }

    //handle click events
    private void handleClicks() {
        //display terms and conditions web dialog
        bt_settings_general_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openWebDialog(getActivity(), getString(R.string.settings_terms), getString(R.string.settings_terms_url));
            }
        });

        //display about us web dialog
        bt_settings_general_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openWebDialog(getActivity(), getString(R.string.settings_about_us), getString(R.string.settings_about_url));
            }
        });

        //log the user out
        bt_settings_general_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handed wholly to Utils with the hosting activity; nothing in this
                // fragment is reset first.
                Utils.logoutUser(getActivity());
            }
        });

        //open the app's store page so the user can rate it
        bt_settings_general_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store address is built from this app's own package name, so it follows
                // whatever package the build is installed under.
                Utils.openURL(getActivity(), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }
        });

        //display the intercom conversations list
        bt_settings_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only when setDataToViews left this button visible, which requires
                // NDUser to report Intercom for the user.
                Intercom.client().displayConversationsList();
            }
        });

        //on language spinner item selected
        sp_settings_general_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first call after the listener is attached is swallowed; every later
                // call applies the picked language.
                if (languageSpinnerFirstTime) {
                    languageSpinnerFirstTime = false;
                } else {
                    // The adapter items must be Strings that hold the display names matched below,
                    // or this cast throws.
                    String languageSelected = (String) parent.getItemAtPosition(position);
                    // A name outside the three cases leaves this empty, and it is still compared
                    // and passed to setLocale below.
                    String languageKey = "";
                    //save the language symbol according to the language chosen by the user
                    switch (languageSelected) {
                        case "English":
                            languageKey = "en";
                            break;
                        case "Hebrew":
                            // Hebrew is stored as "iw"; setDataToViews accepts both "he" and "iw"
                            // for the same spinner entry.
                            languageKey = "iw";
                            break;
                        case "Deutsch":
                            languageKey = "de";
                            break;
                    }
                    //if the language changed
                    if (!languageKey.equals(oldLanguage)) {
                        // Example: the screen opened in "en" and the user picks Deutsch, so the
                        // flag becomes true. Picking English afterwards sets it back to false,
                        // because the comparison is always against the starting language, not the
                        // previous pick.
                        ActivityTabsProfile.sLanguageChanged = true;
                    } else {
                        ActivityTabsProfile.sLanguageChanged = false;
                    }
                    //apply the selected language
                    LocaleHelper.setLocale(getActivity(), languageKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // set all of the activity data to the views
    private void setDataToViews() {

        //display the current version name of the application
        tv_settings_general_version.setText(getString(R.string.settings_version, Utils.getAppVersion(getActivity())));
        //select the current language in the spinner according to the current locale
        String languageKey = LocaleHelper.getLanguage(getActivity());
        // The selection positions must follow the order of the spinner entries: 0 is English, 1
        // is Hebrew and 2 is Deutsch.
        switch (languageKey) {
            // A key outside these cases calls no setSelection, so the spinner keeps its default
            // entry.
            case "en":
                sp_settings_general_language.setSelection(0);
                break;
            case "he":
            case "iw":
                sp_settings_general_language.setSelection(1);
                break;
            case "de":
                sp_settings_general_language.setSelection(2);
                break;
        }

        // The support button appears only when NDUser reports Intercom for this user.
        if (NDUser.getInstance(getActivity()).getHasIntercom()) {
            bt_settings_support.setVisibility(View.VISIBLE);
        } else {
            bt_settings_support.setVisibility(View.GONE);
        }

        // Without received settings the method stops here. The general section above is already
        // filled, while the event section stays as laid out and the switches keep their inflated
        // state.
        if (ActivityTabsProfile.sProfileSettingsReceived == null || ActivityTabsProfile.sProfileSettingsReceived.data == null || ActivityTabsProfile.sProfileSettingsReceived.data.settings == null) {
            return;
        }

        // The event section is hidden when the data has no event settings or the activity was
        // opened without an event_id extra. onSave stores that same extra as the event key.
        if (ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings == null || getActivity().getIntent().getStringExtra("event_id") == null) {
            ll_settings_event.setVisibility(View.GONE);
        } else {
            sw_settings_event_notifications_cheers.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsCheers);
            sw_settings_event_notifications_comments.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsComments);
            sw_settings_event_notifications_host_message.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsHostMessage);

            // Only the visibility of the admin block depends on isAdmin. Its switches are still
            // filled below, so onSave passes the received admin values back unchanged when the
            // block is hidden.
            if (!ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.isAdmin) {
                ll_settings_event_admin.setVisibility(View.GONE);
            } else {
                ll_settings_event_admin.setVisibility(View.VISIBLE);
            }

            // These setChecked calls run before setThumbColor, so its first tint matches the
            // received states, and the listeners it attaches do not fire for them.
            sw_settings_event_notifications_admin_rsvp.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsAdminRsvp);
            sw_settings_event_notifications_admin_photo.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsAdminPhoto);
            sw_settings_event_notifications_admin_join.setChecked(ActivityTabsProfile.sProfileSettingsReceived.data.settings.eventSettings.notificationsAdminJoin);
            //color the thumbs of all switches with the app color
            setThumbColor();
        }
    }

    //color the thumbs of all switches with the app color
    private void setThumbColor() {

        // Each switch gets the same two steps: tint its thumb now from its current state, then
        // attach a listener that tints it again on every toggle. MULTIPLY with white leaves the
        // thumb drawable's own colours as they are, while a checked switch has them multiplied by
        // ActivityTabsProfile.mColor.
        sw_settings_event_notifications_cheers.getThumbDrawable().setColorFilter(sw_settings_event_notifications_cheers.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_cheers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tint on toggle runs only on JELLY_BEAN or newer; below that, the thumb keeps
                // the tint it got when the listener was attached.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_cheers.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_settings_event_notifications_comments.getThumbDrawable().setColorFilter(sw_settings_event_notifications_comments.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_comments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_comments.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_settings_event_notifications_host_message.getThumbDrawable().setColorFilter(sw_settings_event_notifications_host_message.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_host_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_host_message.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_settings_event_notifications_admin_rsvp.getThumbDrawable().setColorFilter(sw_settings_event_notifications_admin_rsvp.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_admin_rsvp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_admin_rsvp.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_settings_event_notifications_admin_photo.getThumbDrawable().setColorFilter(sw_settings_event_notifications_admin_photo.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_admin_photo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_admin_photo.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_settings_event_notifications_admin_join.getThumbDrawable().setColorFilter(sw_settings_event_notifications_admin_join.isChecked() ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_settings_event_notifications_admin_join.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_settings_event_notifications_admin_join.getThumbDrawable().setColorFilter(isChecked ? ActivityTabsProfile.mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });
    }

    //get the views ids
    private void getViewsIds(View v) {
        // Each id must exist in fragment_settings with the cast type. A missing id leaves the
        // field null, and the setup calls that follow then throw.
        sp_settings_general_language = (Spinner) v.findViewById(R.id.sp_settings_general_language);
        bt_settings_general_terms = (TextView) v.findViewById(R.id.bt_settings_general_terms);
        bt_settings_general_about = (TextView) v.findViewById(R.id.bt_settings_general_about);
        bt_settings_general_logout = (TextView) v.findViewById(R.id.bt_settings_general_logout);
        bt_settings_general_rate = (TextView) v.findViewById(R.id.bt_settings_general_rate);
        bt_settings_support = (TextView) v.findViewById(R.id.bt_settings_support);
        tv_settings_general_version = (TextView) v.findViewById(R.id.tv_settings_general_version);
        ll_settings_event = (LinearLayout) v.findViewById(R.id.ll_settings_event);
        sw_settings_event_notifications_cheers = (Switch) v.findViewById(R.id.sw_settings_event_notifications_cheers);
        sw_settings_event_notifications_comments = (Switch) v.findViewById(R.id.sw_settings_event_notifications_comments);
        sw_settings_event_notifications_host_message = (Switch) v.findViewById(R.id.sw_settings_event_notifications_host_message);
        ll_settings_event_admin = (LinearLayout) v.findViewById(R.id.ll_settings_event_admin);
        sw_settings_event_notifications_admin_rsvp = (Switch) v.findViewById(R.id.sw_settings_event_notifications_admin_rsvp);
        sw_settings_event_notifications_admin_photo = (Switch) v.findViewById(R.id.sw_settings_event_notifications_admin_photo);
        sw_settings_event_notifications_admin_join = (Switch) v.findViewById(R.id.sw_settings_event_notifications_admin_join);
    }
}
