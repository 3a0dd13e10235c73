/*
 * Opens a web page inside a FragmentWebView. Url, title and theme colour come from a PushObject
 * when the action is Const.INTENT_PUSH, otherwise from three string extras. The title and colour
 * style the action bar, while the url and colour reach the fragment in an EventData under
 * INTENT_EVENT_DATA. The up arrow acts as back.
 */
package com.mivono.appyvent.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.PushObject;

/**
 * A web page in a FragmentWebView: extras "web_url", "web_title" and the optional "event_color",
 * or, when opened from a push (action "push"), the push's url, title and colour.
 */
public class ActivityWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url, title, color;
        // A push intent carries all three values in the serialized PushObject, so the plain extras
        // are not read on that path.
        if (Const.INTENT_PUSH.equals(getIntent().getAction())) {
            PushObject push = (PushObject) getIntent().getSerializableExtra(Const.INTENT_PUSH);
            url = push.url;
            title = push.title;
            color = push.themeColor;
        } else {
            url = getIntent().getStringExtra(Const.INTENT_WEB_URL);
            title = getIntent().getStringExtra(Const.INTENT_WEB_TITLE);
            color = getIntent().getStringExtra(Const.INTENT_EVENT_COLOR);
        }

        setActionBar(title, color);

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it with its arguments, and adding it again would stack a second page.
        if (savedInstanceState == null) {
            EventData data = new EventData();
            data.defaultWebviewUrl = url;
            data.themeColor = color;

            Bundle args = new Bundle();
            args.putSerializable(Const.INTENT_EVENT_DATA, data);
            FragmentWebView fragment = new FragmentWebView();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Title and back arrow; the bar takes the colour when there is one.
     */
    private void setActionBar(String title, String color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
            // A colour must be a string that Color.parseColor accepts, such as "#3F51B5"; a null
            // or empty one leaves the default bar.
            if (!Utils.isEmpty(color)) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as back, so it returns to whatever screen opened the page.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
