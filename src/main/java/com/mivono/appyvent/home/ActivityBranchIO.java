/*
 * Shows an invitation popup whose layout is picked by the invite_popup extra: a login variant or
 * an event variant, with the event name from another extra. Closing finishes with no result, while
 * OK returns the event code from the invite_popup_event_code extra to the caller under event_id
 * with RESULT_OK.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;

public class ActivityBranchIO extends Activity {

    private TextView txt_msg, tv_dashboard_invited_popup_text;
    private LinearLayout ll_dashboard_invited_popup_event, ll_dashboard_invited_popup_login;
    private String eventName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_io);

        getViewsIds();
        setDataToViews();
    }

    private void setDataToViews() {
        String type = getIntent().getStringExtra("invite_popup");

        eventName = getIntent().getStringExtra("invite_popup_event_name");

        // Only the values login and event change the layout; any other value leaves both sections
        // as inflated, while the name below is still set.
        switch (type) {
            case "login":
                ll_dashboard_invited_popup_login.setVisibility(View.VISIBLE);
                ll_dashboard_invited_popup_event.setVisibility(View.GONE);
                tv_dashboard_invited_popup_text.setText(R.string.dashboard_invited_popup_msg_login);
                break;
            case "event":
                ll_dashboard_invited_popup_login.setVisibility(View.GONE);
                ll_dashboard_invited_popup_event.setVisibility(View.VISIBLE);
                tv_dashboard_invited_popup_text.setText(R.string.dashboard_invited_popup_msg);

                break;
        }

        txt_msg.setText(eventName);

    }

    private void getViewsIds() {

        ll_dashboard_invited_popup_event = (LinearLayout) findViewById(R.id.ll_dashboard_invited_popup_event);
        ll_dashboard_invited_popup_login = (LinearLayout) findViewById(R.id.ll_dashboard_invited_popup_login);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        tv_dashboard_invited_popup_text = (TextView) findViewById(R.id.tv_dashboard_invited_popup_text);


    }


    /**
     * Finishing without setResult gives the caller RESULT_CANCELED and no event code.
     */
    public void onClosePopup(View view) {
        finish();
    }


    public void onPopupOk(View view) {

        String eventCode = getIntent().getStringExtra("invite_popup_event_code");

        Intent returnIntent = new Intent();
        // ActivityScanCode returns its scanned code under the same event_id key, so a caller can
        // read either result the same way.
        returnIntent.putExtra("event_id", eventCode);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }
}
