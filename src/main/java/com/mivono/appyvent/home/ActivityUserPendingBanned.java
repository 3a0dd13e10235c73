/*
 * Blocking screen for an account that is pending or logged out, driven by the ReceiveObject in the
 * settings extra. Its errorType picks the default message and whether the welcome image shows, and
 * a non-empty server message replaces the default. The back key is ignored, so the user either
 * requests access by email, built from the stored user's name and username, or logs out after a
 * confirmation dialog.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.ReceiveObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

public class ActivityUserPendingBanned extends Activity {

    private TextView tv_user_pending_banned_message;
    private ImageView iv_welcome_pending;
    private Button bt_user_request_access;
    private ReceiveObject receiveObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pending_banned);

        getViewsIds();
        setDataToViews();
    }

    public void onRequestAccess(View view) {

        // The format arguments fill the message in order: the stored user's name, then username,
        // then the app name.
        String message = String.format(getString(R.string.user_banned_email_message), NDUser.getInstance(getActivity()).getName(), NDUser.getInstance(getActivity()).getUsername(), getString(R.string.app_name));

        // Uses receiveObject as stored by setDataToViews from the settings extra.
        Utils.sendEmail(getActivity(), receiveObject.action, getString(R.string.user_banned_email_title), message, "");

    }

    /**
     * Returns this so the dialog listeners, where this refers to the listener, can reach the
     * activity.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Does not call super, so the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // nothing to do
    }

    private void setDataToViews() {

        // When the extra is missing, the message and visibilities stay as the layout defines them.
        receiveObject = (ReceiveObject) getIntent().getSerializableExtra("settings");

        if (receiveObject != null) {

            // pending also shows the welcome image while logout hides it; both show the
            // request-access button, and any other value changes nothing.
            switch (receiveObject.errorType) {
                case "pending":
                    tv_user_pending_banned_message.setText(TextUtils.isEmpty(receiveObject.message) ? getString(R.string.user_pending_message) : receiveObject.message);
                    bt_user_request_access.setVisibility(View.VISIBLE);
                    iv_welcome_pending.setVisibility(View.VISIBLE);
                    break;
                case "logout":
                    tv_user_pending_banned_message.setText(TextUtils.isEmpty(receiveObject.message) ? getString(R.string.user_logout_message) : receiveObject.message);
                    bt_user_request_access.setVisibility(View.VISIBLE);
                    iv_welcome_pending.setVisibility(View.GONE);
                    break;

            }
        }
    }

    public void onLogout(View view) {

        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setCancelable(false)
                .setMessage(getString(R.string.logout_question))
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Cancel.
                    }
                })
                .setPositiveButton(R.string.general_logout, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.logoutUser(ActivityUserPendingBanned.this.getActivity());
                    }
                })
                .create()
                .show();

    }

    private void getViewsIds() {

        tv_user_pending_banned_message = (TextView) findViewById(R.id.tv_user_pending_banned_message);
        bt_user_request_access = (Button) findViewById(R.id.bt_user_request_access);
        iv_welcome_pending = (ImageView) findViewById(R.id.iv_welcome_pending);
    }

}
