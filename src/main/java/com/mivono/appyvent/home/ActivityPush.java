/*
 * Shows a received push message as a dialog and plays the default notification sound. The
 * PushObject from the push extra supplies the text and a push_type, which NotificationReceiver
 * maps to a screen class. Opening starts that screen with all incoming extras and closes the
 * dialog; cancel just closes it.
 */
package com.mivono.appyvent.home;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.PushObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.peoples.FragmentTabsPeoples;
import com.mivono.appyvent.utils.NotificationReceiver;

public class ActivityPush extends Activity {

    private TextView tv_push_message;
    private PushObject pushObject;
    private Class mClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push);

        // The intent must carry a PushObject under push; its alert and push_type drive the rest of
        // the screen.
        pushObject = (PushObject) getIntent().getSerializableExtra("push");

        // Null when the type has no mapped screen; the open button then just closes the dialog.
        mClass = NotificationReceiver.getPushClassName(pushObject.push_type);

        getViewsID();
        setDataToViews();
        setPushSound();
    }

    public void onCancel(View v) {
        finish();
    }


    public void onPushOpen(View v) {
        if (mClass == null) {
            finish();
        } else {
            Intent intent = new Intent(this, mClass);
            intent.setAction("push");
            //--- for app dashboard ---
            switch (pushObject.push_type) {
                // Both people types ask the opened screen for the peoples tab through the fragment
                // extra.
                case "people":
                case "peopleMain":
                    intent.putExtra("fragment", FragmentTabsPeoples.class.getName());
                    break;
            }

            // All of this activity's extras, including push, are copied after the fragment extra,
            // so an incoming fragment extra would replace the one set above.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }

    }

    private void setDataToViews() {

        tv_push_message.setText(pushObject.alert);

    }


    private void getViewsID() {

        tv_push_message = (TextView) findViewById(R.id.tv_push_message);
    }


    /**
     * Failures looking up or playing the default notification sound are caught and printed, so the
     * dialog still shows.
     */
    private void setPushSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
