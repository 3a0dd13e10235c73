/*
 * Shows an event's web page inside a fragment. It reads EventData from its arguments, tints a
 * refresh spinner with the event's theme color and loads the event's default URL into a WebView. A
 * WebViewClient counts pending loads to keep the spinner on while pages load. A gesture detector
 * shows or hides the back, reload and forward buttons by scroll direction, and canScrollVertically
 * reports the WebView's own scroll state to the scrollable host.
 */
package com.mivono.appyvent.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.parse.ParseInstallation;

public class FragmentWebView extends FragmentCanVerticallyScroll {

    private WebView webview;
    private SwipeRefreshLayout srl_refresh;
    private RelativeLayout rl_webview_buttons_holder;
    private ImageButton ib_webview_back, ib_webview_reload, ib_webview_forward;
    private EventData mEventData;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.activity_webview, container, false);

        // Requires arguments holding a serializable EventData under INTENT_EVENT_DATA;
        // setDataToViews reads its fields.
        mEventData = (EventData) getArguments().getSerializable(Const.INTENT_EVENT_DATA);

        // Views must be found first, because setDataToViews and handleClicks use these fields.
        getViewsIds(v);
        setDataToViews();
        handleClicks();

        return v;
    }

    private void handleClicks() {
        // click on back button
        ib_webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            }
        });

        // click on reload button
        ib_webview_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LOAD_NO_CACHE stays set on the settings after this reload, so later loads in
                // this WebView also bypass the cache.
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webview.reload();
            }
        });

        // click on forward button
        ib_webview_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview.canGoForward()) {
                    webview.goForward();
                }
            }
        });
    }

    private void getViewsIds(View v) {
        webview = v.findViewById(R.id.webview);
        srl_refresh = v.findViewById(R.id.srl_refresh);
        rl_webview_buttons_holder = v.findViewById(R.id.rl_webview_buttons_holder);
        ib_webview_back = v.findViewById(R.id.ib_webview_back);
        ib_webview_reload = v.findViewById(R.id.ib_webview_reload);
        ib_webview_forward = v.findViewById(R.id.ib_webview_forward);
    }

    private void setDataToViews() {
        int color;
        try {
            // A null or malformed themeColor makes parseColor throw, and the user's app color is
            // used instead.
            color = Color.parseColor(mEventData.themeColor);
        } catch (Exception e) {
            color = Color.parseColor(NDUser.getInstance(getActivity()).getAppColorString());
        }

        // Disabled so the pull gesture does nothing; the layout only serves as a load spinner
        // driven by the WebViewClient below.
        srl_refresh.setEnabled(false);
        srl_refresh.setColorSchemeColors(color, color, color);
        // Loading, settings, client and touch handling all live in openWebView. A null default URL
        // therefore leaves the WebView blank, with no spinner and no swipe toggling of the
        // buttons.
        openWebView(mEventData.defaultWebviewUrl);
    }

    private void openWebView(String url) {

        if (url != null) {
            if (url.endsWith(".pdf")) {
                // PDF links are opened in an embedded online document viewer, with the file URL
                // appended as a query value, because WebView does not render PDF itself.
                webview.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
            } else {
                // replace the user id placeholder with the installation id
                if (url.contains("{USER_ID}")) {
                    // Every occurrence is replaced: "a/{USER_ID}/b" becomes "a/" + installation id
                    // + "/b".
                    String url_final = url.replace("{USER_ID}", ParseInstallation.getCurrentInstallation().getInstallationId());
                    webview.loadUrl(url_final);
                } else {
                    webview.loadUrl(url);
                }
            }
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setDisplayZoomControls(false);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.requestFocus(View.FOCUS_DOWN);
            webview.requestFocusFromTouch();
            webview.clearCache(true);


            webview.setWebViewClient(new WebViewClient() {

                // Number of loads still pending; the spinner stops only when it returns to zero.
                private int running = 0;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each link followed inside the page is counted and loaded in this same
                    // WebView.
                    running++;
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The first load from loadUrl does not pass through shouldOverrideUrlLoading,
                    // so the count is raised to 1 here; a followed link already at 1 stays at 1.
                    running = Math.max(running, 1); // First request move it to 1
                    srl_refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            srl_refresh.setRefreshing(true);
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Trace: a link tap raises running to 1, the start keeps it at 1, and the
                    // finish drops it to 0 and hides the spinner. A redirect before that finish
                    // raises it to 2, so the first finish leaves 1 and the spinner stays on.
                    if (--running == 0) {
                        srl_refresh.setRefreshing(false);
                    }
                }
            });

            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new FragmentWebView.MyGestureListener());
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    // MyGestureListener's onScroll returns false on every path, so scrolls are not
                    // consumed here and the WebView still scrolls itself.
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }
    }

    private void onSwipeDown() {
        //If scroll down show the buttons
        rl_webview_buttons_holder.setVisibility(View.VISIBLE);
    }

    private void onSwipeUp() {
        //If scroll up hide the buttons
        rl_webview_buttons_holder.setVisibility(View.GONE);
    }

    private final class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum change in pixels between two scroll events before the direction is acted on.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 10;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous y minus the current y, so it is positive when the finger
            // moves up: 15 hides the buttons, -12 shows them, and 5 is ignored.
            float distance = Math.abs(distanceY);

            if (distance < SWIPE_DISTANCE_THRESHOLD) {
                return false;
            } else if (distanceY > 0) {
                onSwipeUp();
            } else {
                onSwipeDown();
            }
            return false;
        }
    }


    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the scrollable host ask whether the web content can still scroll in the given
        // direction, where a negative direction means up.
        return webview.canScrollVertically(direction);
    }

}
